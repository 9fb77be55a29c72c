package lorrebex.h5framework.com.wxapi;

/**
 * 微信支付回调: the app's wxapi.WXPayEntryActivity extends this. WXEntryActivity hands the pay
 * result to the waiting callback.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
