/*
 * Runs an Alipay payment for the web page. pay reads pay_info from the order JSON, calls
 * PayTask.payV2 on a new thread and posts the order together with the raw result map to mHandler.
 * The handler reduces the map to a status string and returns it to the order's callback id.
 */
package lorrebex.h5framework.com.javascript;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import lorrebex.h5framework.com.helper.alipay.PayResult;
import lorrebex.h5framework.com.view.Webview;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.json.JSONObject;

public class Alipay extends Javascript {

    public Alipay(Webview webview)
    {
        super(webview);
    }

    /**
     * Tags pay results so handleMessage can tell them from any other message.
     */
    private final int SDK_PAY_FLAG = 1;

    @android.webkit.JavascriptInterface
    public void pay(String payData)
    {
        // A payData that is not JSON or has no pay_info ends here, with no payment started and no
        // callback made.
        try{
            final JSONObject order = new JSONObject(payData);
            final String pay_info = order.getString("pay_info");
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask((Activity) getWebview().getContext());
                    Map<String, String> result = alipay.payV2(pay_info, true);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    // The order travels with its result, so each answer reaches its own callback.
                    msg.obj = Pair.create(order, result);
                    mHandler.sendMessage(msg);
                }
            };
            // payV2 blocks until the payment ends, so it runs on a thread of its own.
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
        catch (Exception e)
        {
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    Pair<JSONObject, Map<String, String>> answer = (Pair<JSONObject, Map<String, String>>) msg.obj;
                    PayResult payResult = new PayResult(answer.second);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    try
                    {
                        // The callback key is optional; for example, order
                        // {"pay_info":"...","callback":"c1"} ends with
                        // __fjsdk_callback__("c1",<status>).
                        if(answer.first.has("callback")) {
                            returnString(answer.first.getString("callback"),resultStatus);
                        }
                    }
                    catch (Exception e)
                    {}

                    break;
                }
            }

        }
    };
}
