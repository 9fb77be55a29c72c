/*
 * Webview opened above the main one that keeps a reference to it and adds the js_webview bridge
 * after the base set. Its back button, wired in the parent constructor, removes it through
 * MainActivity.
 */
package lorrebex.h5framework.com.view;

import android.annotation.SuppressLint;
import android.content.Context;

public class SubWebview extends Webview{

    protected MainWebview mainWebview;

    public SubWebview(String webviewId,Context context, MainWebview mainWebview) {
        super(webviewId,context);
        this.mainWebview = mainWebview;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void addJavascriptInterface() {
        super.addJavascriptInterface();
        getWebView().addJavascriptInterface(new lorrebex.h5framework.com.javascript.Webview(this), "js_webview");

    }

    public MainWebview getMainWebview() {
        return mainWebview;
    }
}
