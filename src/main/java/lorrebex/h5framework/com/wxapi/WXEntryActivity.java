/*
 * Receives the intents WeChat sends back and passes each one to WXUtil with itself as handler,
 * then finishes at once, so it never shows a screen. Login answers and pay answers go to their
 * waiting callbacks in WXUtil; requests from WeChat are ignored.
 */
package lorrebex.h5framework.com.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调: the app's wxapi.WXEntryActivity extends this; WXPayEntryActivity shares it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXUtil.handleIntent(this, getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent.
        setIntent(intent);
        WXUtil.handleIntent(this, intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Response types other than login and pay are dropped.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            WXUtil.onLoginResp(resp);
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WXUtil.onPayResp(resp);
        }
    }
}
