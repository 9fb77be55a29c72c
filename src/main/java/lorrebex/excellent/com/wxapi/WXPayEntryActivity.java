/*
 * Subclasses the framework's WXPayEntryActivity unchanged, so that class runs under this package.
 */
package lorrebex.excellent.com.wxapi;

public class WXPayEntryActivity extends lorrebex.h5framework.com.wxapi.WXPayEntryActivity {

}
