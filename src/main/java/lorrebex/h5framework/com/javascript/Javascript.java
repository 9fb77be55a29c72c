/*
 * Base class for objects the web page calls into. It keeps the hosting Webview and sends results
 * back by evaluating a call to the page's __fjsdk_callback__ function with a quoted callback id
 * and a value. Every result helper funnels into evalJs, which moves to the UI thread before
 * running the script.
 */
package lorrebex.h5framework.com.javascript;

import android.app.Activity;
import android.webkit.ValueCallback;

import lorrebex.h5framework.com.helper.MyUtil;
import lorrebex.h5framework.com.view.Webview;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class Javascript {
    private Webview webview;

    public Javascript(Webview view){
        webview = view;
    }

    /**
     * JavaScript interface methods are called on a background thread and WebView scripts must run
     * on the UI thread, so the work is posted there; callback may be null.
     */
    public final void evalJs(final String jsCode,final ValueCallback<String> callback)
    {
        ((Activity)webview.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webview.getWebView().evaluateJavascript(jsCode,new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if(callback!=null) {
                            callback.onReceiveValue(value);
                        }
                    }
                });
            }
        });
    }

    public final void evalJs(String code)
    {
        evalJs(code,null);
    }

    public final void returnBool(String callid, boolean result)
    {
        if(result)
        {
            // Example: returnBool("c1", true) runs __fjsdk_callback__("c1",true).
            evalJs("__fjsdk_callback__(" + quote(callid) + ",true)");
        }
        else
        {
            evalJs("__fjsdk_callback__(" + quote(callid) + ",false)");
        }
    }

    public final void returnNumber(String callid, Integer number)
    {
        // The number is concatenated as is, so a null Integer sends the JavaScript value null.
        evalJs("__fjsdk_callback__(" + quote(callid) + "," + number + ")");
    }

    public final void returnNumber(String callid, Double number)
    {
        evalJs("__fjsdk_callback__(" + quote(callid) + "," + number + ")");
    }

    public final void returnString(String callid, String str)
    {
        evalJs("__fjsdk_callback__(" + quote(callid) + "," + quote(str) + ")");
    }

    public final void returnJson(String callid, List<Object> json)
    {
        returnJson(callid,MyUtil.getJson(json));
    }

    public final void returnJson(String callid,Map<String,Object> json)
    {
        returnJson(callid,MyUtil.getJson(json));
    }

    public final void returnJson(String callid,String json)
    {
        // json is inserted unquoted, so it must already be a valid JavaScript expression.
        evalJs("__fjsdk_callback__(" + quote(callid) + "," + json + ")");
    }

    public final void evalCallId(String callid)
    {
        evalJs("__fjsdk_callback__(" + quote(callid) + ",{})");
    }

    private static String quote(String value)
    {
        // String.valueOf turns a null id into the text null, which JSONObject.quote then escapes
        // and wraps in double quotes.
        return JSONObject.quote(String.valueOf(value));
    }

    protected final Webview getWebview()
    {
        return webview;
    }

}
