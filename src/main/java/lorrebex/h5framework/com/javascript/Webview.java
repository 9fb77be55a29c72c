/*
 * Native side of the js_webview bridge, which lets a page open, close and script other webviews
 * held by MainActivity and query its shared state. Bridge calls arrive off the UI thread, so view
 * work is posted with runOnUiThread, and getScale blocks on a latch until the UI thread answers.
 * Results go back through returnJson and returnString under callback names that the page passes
 * in. Each method that needs MainActivity casts the host webview's context to it.
 */
package lorrebex.h5framework.com.javascript;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import lorrebex.h5framework.com.MainActivity;
import lorrebex.h5framework.com.helper.MyUtil;
import lorrebex.h5framework.com.view.SubWebview;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class Webview extends Javascript {


    public Webview(lorrebex.h5framework.com.view.Webview webview) {
        super(webview);
    }

    /**
     * Parses options as JSON, has MainActivity build a sub webview from it and returns the new id;
     * invalid JSON or a failure while creating returns an empty string. The options may name
     * callbacks under onPageStarted, onPageFinished and onPostMessage, and a missing key means
     * that event is not reported. The cast to MainActivity comes before the try, so a context of
     * another type is not caught here.
     */
    @JavascriptInterface
    public String open(final String options)
    {
        MainActivity mainActivity = ((MainActivity) getWebview().getContext());
        try {
            final JSONObject jsonObject = new JSONObject(options);
            SubWebview subWebview = mainActivity.createSubWebview(jsonObject);
            // These Events call returnJson on this bridge, so events from the new sub webview
            // reach the page that called open, not the sub webview's own page.
            subWebview.setEvents(new lorrebex.h5framework.com.view.Webview.Events(){
                @Override
                public void onPageFinished (lorrebex.h5framework.com.view.Webview view, String url){
                    super.onPageFinished(view, url);
                    // The payload is the sub webview id and the URL; errors while reporting are
                    // dropped.
                    Map<String,Object> map = new HashMap<>();
                    if(jsonObject.has("onPageFinished"))
                    {
                        try {
                            map.put("id",subWebview.getWebviewId());
                            map.put("url",url);
                            returnJson(jsonObject.getString("onPageFinished"),map);
                        } catch (Exception e) {

                        }
                    }
                }
                @Override
                public void onPageStarted(lorrebex.h5framework.com.view.Webview view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    Map<String,Object> map = new HashMap<>();
                    if(jsonObject.has("onPageStarted"))
                    {
                        try {
                            map.put("id",subWebview.getWebviewId());
                            map.put("url",url);
                            returnJson(jsonObject.getString("onPageStarted"),map);
                        } catch (Exception e) {
                        }
                    }
                }
                @Override
                public void onPostMessage(lorrebex.h5framework.com.view.Webview view, String message)
                {
                    // Arrives when a page inside the sub webview calls postMessage on its own
                    // bridge; the raw string is passed on unchanged.
                    super.onPostMessage(view,message);
                    if(jsonObject.has("onPostMessage"))
                    {
                        try {
                            returnJson(jsonObject.getString("onPostMessage"),message);
                        } catch (Exception e) {
                        }
                    }
                }
            });
            return subWebview.getWebviewId();
        }
        catch (Exception e)
        {
        }
        return "";
    }

    @JavascriptInterface
    public String component(final String id,final String options)
    {
        return "";
    }

    /**
     * Removal runs on the UI thread. A null id closes the calling webview only when it is a
     * SubWebview, so the main webview ignores it; an id with no matching sub webview is ignored
     * too.
     */
    @JavascriptInterface
    public void close(String webviewId)
    {
        MainActivity mainActivity = ((MainActivity) getWebview().getContext());
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(webviewId == null)
                {
                    if (getWebview() instanceof SubWebview)
                    {
                        mainActivity.removeSubWebview((SubWebview) getWebview());
                    }
                }else{
                    SubWebview subWebview = mainActivity.findSubWebview(webviewId);
                    if(subWebview!= null)
                    {
                        mainActivity.removeSubWebview(subWebview);
                    }
                }
            }
        });
    }

    /**
     * Hands the message to the Events set on the calling webview; for a sub webview these are the
     * ones open installed, so the message reaches the opener's onPostMessage callback. With no
     * Events set, the message is dropped.
     */
    @JavascriptInterface
    public void postMessage(String message)
    {
        lorrebex.h5framework.com.view.Webview.Events events = getWebview().getEvents();
        if(events != null)
        {
            events.onPostMessage(getWebview(),message);
        }
    }

    /**
     * Runs jsCode in the webview with the given id and sends its result string to callbackId once
     * evaluation finishes on the UI thread. An unknown id answers at once, on the calling thread,
     * with a fixed code string instead of a result.
     */
    @JavascriptInterface
    public void evalJs(String id,String jsCode,final String callbackId)
    {
        MainActivity mainActivity = ((MainActivity) getWebview().getContext());
        lorrebex.h5framework.com.view.Webview webview = mainActivity.findWebview(id);
        if(webview != null)
        {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webview.getWebView().evaluateJavascript(jsCode,new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            returnString(callbackId,s);
                        }
                    });
                }
            });
        }
        else{
            returnString(callbackId,"0x0001");
        }
    }

    @JavascriptInterface
    public String getWebviewId()
    {
        return getWebview().getWebviewId();
    }

    @JavascriptInterface
    public String getTopWebviewId()
    {
        MainActivity mainActivity = ((MainActivity) getWebview().getContext());
        return mainActivity.getTopWebview().getWebviewId();
    }

    /**
     * Returns an empty string when MainActivity holds no checked file info, otherwise its map form
     * serialised by MyUtil.getJson.
     */
    @JavascriptInterface
    public String getCheckedFileInfo()
    {
        MainActivity mainActivity = ((MainActivity) getWebview().getContext());
        if(mainActivity.getCheckedFileInfo() == null)
        {
            return "";
        }
        return MyUtil.getJson(mainActivity.getCheckedFileInfo().toMap());
    }

    @JavascriptInterface
    public void openUri(String uri)
    {
        Intent browser_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        getWebview().getContext().startActivity(browser_intent);
    }

    /**
     * Registers the callback name with MainActivity under this webview's id; unKeyDown removes it
     * by the same id.
     */
    @JavascriptInterface
    public void onKeyDown(String callback)
    {
        MainActivity mainActivity = ((MainActivity) getWebview().getContext());
        mainActivity.setOnKeyDownListen(getWebview().getWebviewId(),callback);
    }

    @JavascriptInterface
    public void unKeyDown()
    {
        MainActivity mainActivity = ((MainActivity) getWebview().getContext());
        mainActivity.unSetOnKeyDownListen(getWebview().getWebviewId());
    }

    /**
     * WebView must be read on the UI thread, so the read is posted there and this bridge thread
     * waits on the latch. Calling this from the UI thread would block the very thread that has to
     * run the posted read. If the wait is interrupted, the value so far is returned, which is 1
     * unless the read already ran.
     */
    @JavascriptInterface
    public double getScale()
    {
        final CountDownLatch signal = new CountDownLatch(1);
        final Double [] scale = new Double [1];
        scale[0] = new Double(1);
        ((Activity) getWebview().getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Going through the string form keeps the float's short decimal: 1.1f becomes 1.1,
                // where widening would give 1.100000023841858.
                scale[0] = Double.parseDouble(getWebview().getWebView().getScale()+"");
                signal.countDown();
            }
        });
        try {
            signal.await();
        } catch (Exception e)
        {

        }
        return scale[0];
    }
}
