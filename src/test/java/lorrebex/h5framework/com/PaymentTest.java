/*
 * Tests the payment and login bridges. When WeChat is absent, login fails with an error object and
 * pay answers at once. When a package posing as WeChat is installed, SDK responses are delivered
 * through the app's WXEntryActivity and WXPayEntryActivity and reach the page's callbacks. The
 * Alipay bridge answers a status string.
 */
package lorrebex.h5framework.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lorrebex.h5framework.com.javascript.Alipay;
import lorrebex.h5framework.com.javascript.Wechat;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5.RecordingWebView.class)
public class PaymentTest {
    /**
     * A pay request with its closing part left open: pay_info holds the order as an escaped JSON
     * string, and the text stops inside the callback value. For example, ORDER + "paid\"}"
     * completes it with the callback id "paid".
     */
    private static final String ORDER = "{\"pay_info\":\"{\\\"appid\\\":\\\"wx1\\\",\\\"partnerid\\\":\\\"p\\\","
            + "\\\"prepayid\\\":\\\"pp\\\",\\\"package\\\":\\\"Sign=WXPay\\\",\\\"noncestr\\\":\\\"n\\\","
            + "\\\"timestamp\\\":\\\"1\\\",\\\"sign\\\":\\\"s\\\"}\",\"callback\":\"";
    /**
     * The WeChat app id given to the engine matches the appid inside ORDER.
     */
    private final MainActivity screen = H5.render((Engine.Builder) H5.builder().setUrl("http://127.0.0.1/").setWcchatAppId("wx1"));
    private final Wechat wechat = H5.bridge(screen, "js_wechat");

    @Test
    public void withoutWeChatLoginFailsAndPayAnswersAnError() throws Exception {
        wechat.login("{\"success\":\"s\",\"fail\":\"f\"}");
        // Robolectric's package manager starts with no WeChat package, so login answers this error
        // on fail.
        assertEquals("{\"error\":\"WeChat is not installed\"}", H5.answer("f"));
        wechat.pay(ORDER + "paid\"}");
        // Without WeChat, pay answers the SDK's ERR_UNSUPPORT code instead of starting a payment.
        assertEquals(String.valueOf(BaseResp.ErrCode.ERR_UNSUPPORT), H5.answer("paid"));
        wechat.pay("{\"pay_info\":\"\",\"callback\":\"unreadable\"}");
        // An empty pay_info answers -100 on the callback.
        assertEquals("-100", H5.answer("unreadable"));
    }

    @Test
    public void weChatAnswersLoginAndPayThroughTheCallbackActivities() throws Exception {
        // Installs a package under WeChat's name with a pay entry class in its meta-data, so the
        // WeChat SDK treats the app as present.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
        shadowOf(screen.getPackageManager()).installPackage(weChat);

        wechat.login("{\"success\":\"s\",\"fail\":\"f\"}");
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "abc";
        answerFromWeChat(auth, lorrebex.excellent.com.wxapi.WXEntryActivity.class);
        // The auth code from the SendAuth response is answered to the page as {"code": ...}.
        assertEquals("{\"code\":\"abc\"}", H5.answer("s"));

        wechat.pay(ORDER + "paid\"}");
        PayResp paid = new PayResp();
        paid.errCode = 0;
        answerFromWeChat(paid, lorrebex.excellent.com.wxapi.WXPayEntryActivity.class);
        // The PayResp error code is answered to the page as a bare number.
        assertEquals("0", H5.answer("paid"));
    }

    @Test
    public void alipayAnswersTheStatusOfThePayment() {
        Alipay alipay = H5.bridge(screen, "js_alipay");
        alipay.pay("{\"pay_info\":\"x\",\"callback\":\"c\"}");
        // The status reaches the page as a JSON string.
        assertEquals("\"4000\"", H5.answer("c"));
    }

    /** WeChat starts the app's callback activity with the answer, as its SDK hands it. */
    private void answerFromWeChat(BaseResp resp, Class<? extends Activity> entry) {
        // Puts the response's fields into a bundle, together with the token key the SDK expects,
        // as it arrives from WeChat.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = screen.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        // Sends the bundle to this app's entry class, which starts that activity through the
        // application.
        assertTrue(MMessageActV2.send(screen, args));
        Intent intent;
        do {
            // Other activities may have been started first, so Intents are skipped until one
            // targets the entry class.
            intent = shadowOf(screen.getApplication()).getNextStartedActivity();
        } while (!entry.getName().equals(intent.getComponent().getClassName()));
        // The entry activity hands the response on during create and finishes itself at once.
        assertTrue(Robolectric.buildActivity(entry, intent).create().get().isFinishing());
    }
}
