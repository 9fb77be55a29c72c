package lorrebex.excellent.com.wxapi;

/**
 * 微信客户端回调activity示例
 */
public class WXEntryActivity extends lorrebex.h5framework.com.wxapi.WXEntryActivity {

}
