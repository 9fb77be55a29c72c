/*
 * Wraps the WeChat SDK for login and app payment. regToWx must run before login or payOrder, which
 * use the shared api without checking it; handleIntent registers on demand. Each request stores
 * its callback in a static field, and the matching response handler takes the callback out and
 * clears the field before calling it. So each callback runs at most once, and a newer request
 * replaces an older one's callback.
 */
package lorrebex.h5framework.com.wxapi;

import android.content.Context;
import android.content.Intent;

import com.google.gson.annotations.SerializedName;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import lorrebex.h5framework.com.constant.SnsConstants;

/**
 * 微信登录与支付. Requests go to WeChat through its SDK; WeChat answers by starting the app's
 * wxapi.WXEntryActivity (login) or wxapi.WXPayEntryActivity (pay), which hand the answer to the
 * callback that is waiting here.
 */
public class WXUtil {
    /**
     * Shared by every call; null until regToWx or handleIntent first runs.
     */
    private static IWXAPI api;
    /**
     * The pending login callback, or null when no login is waiting.
     */
    private static WxLoginBack loginBack;
    private static WxPayBack payBack;

    public interface WxLoginBack {
        void callBack(String code);

        void callError(String code);
    }

    public interface WxPayBack {
        void callBack(Integer code);
    }

    /**
     * 支付参数, as the server gives them for WeChat's app pay.
     */
    public static class OrderBeanInfo {
        public String appid;
        public String partnerid;
        public String prepayid;
        /**
         * WeChat calls this field "package", which is a Java keyword, so Gson maps it through
         * SerializedName.
         */
        @SerializedName("package")
        public String packageValue;
        public String noncestr;
        public String timestamp;
        public String sign;
    }

    /**
     * 注册到微信, with the app id that the engine stored.
     */
    public static void regToWx(Context context) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), SnsConstants.WECHART_APP_ID, false);
        api.registerApp(SnsConstants.WECHART_APP_ID);
    }

    public static void login(WxLoginBack back) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "h5framework";
        loginBack = back;
        // When WeChat is missing or the request cannot be sent, the callback is cleared before it
        // is told, so a late answer finds no callback.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            loginBack = null;
            back.callError("WeChat is not installed");
        }
    }

    public static void payOrder(OrderBeanInfo order, WxPayBack back) {
        PayReq req = new PayReq();
        req.appId = order.appid;
        req.partnerId = order.partnerid;
        req.prepayId = order.prepayid;
        req.packageValue = order.packageValue;
        req.nonceStr = order.noncestr;
        req.timeStamp = order.timestamp;
        req.sign = order.sign;
        payBack = back;
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            payBack = null;
            // This path reports ERR_UNSUPPORT. Real pay outcomes arrive later through onPayResp as
            // the answer's errCode.
            back.callBack(BaseResp.ErrCode.ERR_UNSUPPORT);
        }
    }

    /**
     * Hands an intent that WeChat started a callback activity with to the SDK.
     */
    static void handleIntent(Context context, Intent intent, IWXAPIEventHandler handler) {
        // WeChat can start the callback activity in a process where regToWx has not yet run.
        if (api == null) {
            regToWx(context);
        }
        api.handleIntent(intent, handler);
    }

    static void onLoginResp(BaseResp resp) {
        // Reading and clearing the callback before the null check makes a second answer do
        // nothing.
        WxLoginBack back = loginBack;
        loginBack = null;
        if (back == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The cast holds because WXEntryActivity sends only COMMAND_SENDAUTH answers here.
            back.callBack(((SendAuth.Resp) resp).code);
        } else {
            // The error code is passed as decimal text, so -2 becomes "-2".
            back.callError(String.valueOf(resp.errCode));
        }
    }

    static void onPayResp(BaseResp resp) {
        WxPayBack back = payBack;
        payBack = null;
        if (back != null) {
            back.callBack(resp.errCode);
        }
    }
}
