/*
 * Main webview, fixed to the id "main", that adds the js_webview bridge on top of the base set the
 * parent class registers.
 */
package lorrebex.h5framework.com.view;

import android.annotation.SuppressLint;
import android.content.Context;

public class MainWebview extends Webview {

    public MainWebview(Context context) {
        super("main",context);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void addJavascriptInterface() {
        super.addJavascriptInterface();
        getWebView().addJavascriptInterface(new lorrebex.h5framework.com.javascript.Webview(this), "js_webview");

    }
}
