/*
 * Bridge for login and payment through WXUtil that answers the page through callback names taken
 * from a JSON options string. login starts WXUtil.login on the UI thread and reports either a code
 * or an error; pay decodes an order with Gson and reports an integer result code. Errors while
 * building or sending a reply are swallowed, so a failed call may produce no callback.
 */
package lorrebex.h5framework.com.javascript;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import lorrebex.h5framework.com.wxapi.WXUtil;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class Wechat extends Javascript {
    public Wechat(lorrebex.h5framework.com.view.Webview webview) {
        super(webview);
    }

    /**
     * Invalid JSON throws JSONException back to the caller before any UI work starts. On success
     * the success callback gets {"code": code}, and on failure the fail callback gets {"error":
     * code}; if the matching key is absent, nothing is sent.
     */
    @JavascriptInterface
    public void login(String options) throws JSONException {
        final JSONObject op = new JSONObject(options);
        ((Activity) (getWebview().getContext())).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WXUtil.login(new WXUtil.WxLoginBack() {
                    @Override
                    public void callBack(String code) {
                        try {
                            if (op.has("success")) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("code", code);
                                returnJson(op.getString("success"), jsonObject.toString());
                            }
                        } catch (Exception e) {

                        }
                    }
                    @Override
                    public void callError(String code)
                    {
                        try {

                            if (op.has("fail")) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("error", code);
                                returnJson(op.getString("fail"), jsonObject.toString());
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        });

    }

    /**
     * The options must hold pay_info, itself a JSON string that Gson maps to OrderBeanInfo. A null
     * result reports -100 to callback, and otherwise the code from WXUtil.payOrder is passed on. A
     * missing pay_info or invalid JSON is only printed, and no callback fires.
     */
    @JavascriptInterface
    public void pay(String options) {
        try {
            final JSONObject jsonObject = new JSONObject(options);
            String pay_info = jsonObject.getString("pay_info");
            WXUtil.OrderBeanInfo orderBeanInfo = new Gson().fromJson(pay_info, WXUtil.OrderBeanInfo.class);
            if (orderBeanInfo == null) {
                if (jsonObject.has("callback")) {
                    returnNumber(jsonObject.getString("callback"), -100);
                }
            } else {
                WXUtil.payOrder(orderBeanInfo, new WXUtil.WxPayBack() {
                    @Override
                    public void callBack(Integer code) {
                        try {
                            if (jsonObject.has("callback")) {
                                returnNumber(jsonObject.getString("callback"), code);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
