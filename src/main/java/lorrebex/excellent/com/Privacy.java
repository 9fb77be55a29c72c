/*
 * Shows the privacy policy from a bundled HTML asset in a WebView inside a dialog, and passes the
 * user's agree or disagree choice to the static listener. onCreate sets the layout and calls
 * showPrivacyDialog, which fills the webView and dialog fields. The click handlers later pass that
 * dialog on. The listener receives this activity, the dialog and the clicked view, so it decides
 * what to dismiss and finish.
 */
package lorrebex.excellent.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class Privacy extends AppCompatActivity {
    public static interface PrivacyListener{
        void onAgree(Activity activity, Dialog dialog, View view);
        void onDisagree(Activity activity,Dialog dialog,View view);
    }
    WebView webView;
    Dialog dialog;
    /**
     * Static, so one listener is shared by all instances and stays set until replaced or cleared.
     * When it is null, the agree and disagree handlers do nothing.
     */
    static PrivacyListener listener;

    public static void setListener(PrivacyListener listener) {
        Privacy.listener = listener;
    }

    /**
     * Clears the cache, history and form data, so the page loads fresh each time. It enables
     * JavaScript and DOM storage and allows content and file access, including access from file
     * URLs.
     */
    public void configureWebView(WebView webView){
        WebSettings settings =  webView.getSettings();
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.clearView();
        //清理缓存图片
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        settings.setMediaPlaybackRequiresUserGesture(false);//音频自动播放
        settings.setSupportZoom(true);
        // The initial scale is a percentage, so 250 starts the page at two and a half times its
        // size.
        webView.setInitialScale(250);
        WebSettings.ZoomDensity defaultZoom;
        int densityDpi = this.getResources().getDisplayMetrics().densityDpi;
        // Only 240 and 120 dpi get their own zoom; 160 and every other density, such as 480, fall
        // back to MEDIUM.
        switch (densityDpi) {
            case 160:
            default:
                defaultZoom = WebSettings.ZoomDensity.MEDIUM;
                break;
            case 240:
                defaultZoom = WebSettings.ZoomDensity.FAR;
                break;
            case 120:
                defaultZoom = WebSettings.ZoomDensity.CLOSE;
                break;
        }
        settings.setDefaultZoom(defaultZoom);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

    }
    public void showPrivacyDialog(){
        // The view is inflated with a null parent because AlertDialog.Builder.setView attaches it
        // to the dialog.
        View v = LayoutInflater.from(this).inflate(R$layout.dialog_privacy_show,null);
        webView = v.findViewById(R$id.tv_content);
        configureWebView(webView);
        webView.loadUrl("file:///android_asset/web/privacy.html");
        // The size and background below are set after show(), on the window of the dialog already
        // displayed.
        dialog = new AlertDialog.Builder(this)
                .setView(v)
                .show();
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog takes four fifths of the screen width and half its height; a 1080 by 2400
        // screen gives 864 by 1200 pixels.
        params.width = dm.widthPixels * 4 / 5;
        params.height = dm.heightPixels * 1 / 2;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Returning true consumes every key, so back never dismisses the dialog and only steps
        // back through WebView history, one page per press (on key down, not again on key up).
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()){
                    webView.goBack();
                }
                return true;
            }
        });
    }

    /**
     * Passes this activity and the dialog made in showPrivacyDialog, so the listener can dismiss
     * and finish them.
     */
    public void  onClickAgree(View v) {
        if(listener != null)
            listener.onAgree(this,dialog,v);

    }
    public void onClickDisagree(View v) {
        if(listener != null)
            listener.onDisagree(this,dialog,v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R$layout.activity_privacy);
        // The dialog is built right after the layout is set, so dialog and webView are ready
        // before any button press.
        showPrivacyDialog();

    }

}
