/*
 * Reusable view that wraps an Android WebView under an optional title bar with a back button and
 * connects it to the app's native bridges. After construction, settingWebview configures the
 * WebView, installs clients that forward to the protected hooks here and registers the bridges;
 * setSettings then sets the title and loads the URL. Bridges added after a page has loaded appear
 * in it only on the next load, so settingWebview should come first. Page start and finish go to an
 * optional Events object, and two URL forms are answered from local files instead of the network.
 */
package lorrebex.h5framework.com.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorrebex.h5framework.com.MainActivity;
import lorrebex.h5framework.com.R;
import lorrebex.h5framework.com.helper.DownloadFile;
import lorrebex.h5framework.com.javascript.Ad;
import lorrebex.h5framework.com.javascript.Alipay;
import lorrebex.h5framework.com.javascript.FilePicker;
import lorrebex.h5framework.com.javascript.Permission;
import lorrebex.h5framework.com.javascript.Video;
import lorrebex.h5framework.com.javascript.Wechat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Webview extends LinearLayout {

    private WebView webView;
    private TextView titleView;
    private FrameLayout titlePlan;
    private View backView;
    private Settings settings;
    private String webviewId;
    /**
     * Set by callers such as the js_webview bridge; while null, page events are not reported.
     */
    protected Events events;
    /**
     * Stays null until addJavascriptInterface runs, and while it is null console messages go
     * nowhere.
     */
    protected lorrebex.h5framework.com.javascript.System systemJs;
    /**
     * The WebView's layout params as inflated; setSettings puts them back on the WebView when a
     * title is shown.
     */
    ViewGroup.MarginLayoutParams marginLayoutParams;


    public WebView getWebView() {
        return webView;
    }


    /**
     * Subclasses may override these hooks; the defaults pass the event on with this view, not the
     * inner WebView, as its source.
     */
    protected void onPageFinished(WebView view, String url) {
        if(events != null)
        {
            events.onPageFinished(this,url);
        }
    }

    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
        if(events != null)
        {
            events.onPageStarted(this,url,favicon);
        }
    }

    protected boolean onConsoleMessage(ConsoleMessage cm)
    {
        if(systemJs != null)
        {
            String msg = cm.message() + " -- From line "
                    + cm.lineNumber() + " of "
                    + cm.sourceId();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    systemJs.console_log(msg);
                }
            }).start();
        }
        return true;
    }

    /**
     * A null URL returns false so the WebView handles it. With no settings URL, home is null while
     * every http or https link has a host, so all such links open outside.
     */
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) return false;

        try {
            // Links to other sites open outside the app too, so that their pages never reach the
            // native bridges; links within the site of this webview's URL stay here.
            String home = settings == null || settings.getUrl() == null ? null : Uri.parse(settings.getUrl()).getHost();
            // && binds tighter than ||, so a link leaves when it is neither http nor https, such
            // as tel:, or when its host differs from home.
            if (!url.startsWith("https://") && !url.startsWith("http://") || !Objects.equals(home, Uri.parse(url).getHost())) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getContext().startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            // If parsing or starting the intent throws, for instance when no app handles the link,
            // returning false lets the WebView load it itself.
            return false;
        }

        // A same-site link loads in this WebView, and returning true stops a second default load.
        view.loadUrl(url);
        return true;
    }

    protected boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The alert is not shown; it is confirmed so that the page's script goes on.
        result.confirm();
        return true;
    }

    /**
     * Registers the base bridges under js_ names; subclasses call super first and then add
     * js_webview. Only js_system is kept in a field, for console forwarding.
     */
    @SuppressLint("JavascriptInterface")
    protected void addJavascriptInterface()
    {
        systemJs = new lorrebex.h5framework.com.javascript.System(this);
        webView.addJavascriptInterface(systemJs, "js_system");
        webView.addJavascriptInterface(new Wechat(this), "js_wechat");
        webView.addJavascriptInterface(new Alipay(this), "js_alipay");
        webView.addJavascriptInterface(new Permission(this), "js_permission");
        webView.addJavascriptInterface(new FilePicker(this), "js_filepicker");
        webView.addJavascriptInterface(new Video(this), "js_video");
        webView.addJavascriptInterface(new Ad(this), "js_ad");
    }

    /**
     * Inflates the shared layout and finds its title bar, title, WebView and back button. The
     * instanceof check sees the runtime class even during a subclass's super call, so a
     * SubWebview's back button removes it from MainActivity while any other Webview's finishes the
     * activity. The context must therefore be MainActivity for a sub webview and an Activity
     * otherwise.
     */
    public Webview(String webviewId, Context context) {
        super(context);
        this.webviewId = webviewId;
        View view = LayoutInflater.from(context).inflate(R.layout.webview, null);
        addView(view);

        titleView = findViewById(R.id.titleView);
        titlePlan = findViewById(R.id.titlePlan);
        webView = findViewById(R.id.webvw);
        backView = findViewById(R.id.back);
        if (this instanceof SubWebview) {
            backView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).removeSubWebview((SubWebview) Webview.this);
                }
            });
        } else {
            backView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                }
            });
        }
        marginLayoutParams = ((ViewGroup.MarginLayoutParams) webView.getLayoutParams());
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void setEvents(Events events) {
        this.events = events;
    }

    public Events getEvents() {
        return events;
    }

    public Settings getSettings() {
        return settings;
    }

    public String getWebviewId() {
        return webviewId;
    }

    /**
     * settings must not be null. A null title hides the bar and zeroes the WebView's top margin so
     * it fills the space, creating MATCH_PARENT params if none exist; a title shows the bar and
     * reapplies the inflated params. A null URL leaves the current page in place.
     */
    public void setSettings(Settings settings) {
        this.settings = settings;

        if (settings.getTitle() == null) {
            titlePlan.setVisibility(GONE);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
            if (marginLayoutParams == null) {
                marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            marginLayoutParams.topMargin = 0;
            webView.setLayoutParams(marginLayoutParams);
        } else {
            titlePlan.setVisibility(VISIBLE);
            titleView.setText(settings.getTitle());
            webView.setLayoutParams(marginLayoutParams);
        }

        if (settings.getUrl() != null) {
            webView.loadUrl(settings.getUrl());
        }
    }

    // Checks that the resolved path lies inside the app cache directory
    public boolean isInCacheDir(String path) {
        try {
            String cacheDir = getContext().getCacheDir().getCanonicalPath();
            // Canonical paths resolve .. and symbolic links, so a path that climbs out is compared
            // where it really points. The added separator keeps a sibling such as cache2 from
            // matching the prefix and rejects the cache directory itself.
            return new File(path).getCanonicalPath().startsWith(cacheDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    /**
     * Each call clears the WebView's cache, history and form data, enables JavaScript, DOM storage
     * and file and content access, and installs both clients. JavaScript is enabled whatever the
     * flag says; the flag only decides whether the bridges are registered, and without them
     * systemJs stays null.
     */
    public void settingWebview(boolean withJavascriptInterface) {
        WebSettings webSettings = webView.getSettings();
        // This plain client is replaced below, and only the later one stays in effect.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.clearView();
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Webview.this.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Webview.this.onPageStarted(view, url, favicon);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return Webview.this.shouldOverrideUrlLoading(view, url);
            }

            // "http://blob/<path>" serves a file from the cache directory,
            // "file://<path>" serves a file from the "web" assets folder
            @Deprecated
            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.startsWith("http://blob/")) {
                    String downloadPath = URLDecoder.decode(url.substring(11));
                    if (isInCacheDir(downloadPath)) {
                        String mimeType = DownloadFile.getMimeType(downloadPath);
                        try {

                            WebResourceResponse webResourceResponse = new WebResourceResponse(mimeType, "utf-8", new FileInputStream(downloadPath));
                            Map<String, String> map = new HashMap<>();
                            // Lets pages of any origin read the file with fetch or XHR.
                            map.put("Access-Control-Allow-Origin", "*");
                            webResourceResponse.setResponseHeaders(map);
                            return webResourceResponse;
                        } catch (FileNotFoundException e) {
                            // A missing file falls back to the default handling of the URL.
                            return super.shouldInterceptRequest(view, url);
                        }
                    }
                } else if (url.startsWith("file://")) {
                    String assetPath = "web" + url.substring(7);
                    String mimeType = DownloadFile.getMimeType(assetPath);
                    try {

                        AssetManager assetManager = getContext().getAssets();
                        return new WebResourceResponse(mimeType, "utf-8", assetManager.open(assetPath));
                    } catch (FileNotFoundException e) {
                        return super.shouldInterceptRequest(view, url);
                    } catch (IOException e) {
                        return super.shouldInterceptRequest(view, url);
                    }

                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Same mapping as the string-based overload above, for the callback that passes a
                // WebResourceRequest.
                if (url.startsWith("http://blob/")) {
                    String downloadPath = URLDecoder.decode(url.substring(11));
                    if (isInCacheDir(downloadPath)) {
                        String mimeType = DownloadFile.getMimeType(downloadPath);
                        try {
                            WebResourceResponse webResourceResponse = new WebResourceResponse(mimeType, "utf-8", new FileInputStream(downloadPath));
                            Map<String, String> map = new HashMap<>();
                            map.put("Access-Control-Allow-Origin", "*");
                            webResourceResponse.setResponseHeaders(map);
                            return webResourceResponse;
                        } catch (FileNotFoundException e) {
                            return super.shouldInterceptRequest(view, request);
                        }
                    }
                } else if (url.startsWith("file://")) {
                    String assetPath = "web" + url.substring(7);
                    String mimeType = DownloadFile.getMimeType(assetPath);
                    try {

                        AssetManager assetManager = getContext().getAssets();
                        return new WebResourceResponse(mimeType, "utf-8", assetManager.open(assetPath));
                    } catch (FileNotFoundException e) {
                        return super.shouldInterceptRequest(view, request);
                    } catch (IOException e) {
                        return super.shouldInterceptRequest(view, request);
                    }

                }
                return super.shouldInterceptRequest(view, request);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return Webview.this.onJsAlert(view, url, message, result);
            }
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm)
            {
                return Webview.this.onConsoleMessage(cm);
            }

          // MainActivity handles file input dialogs, and its return value tells the WebView
          // whether the callback will be used.
          @Override
          public boolean onShowFileChooser(WebView webView,ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
          {
              MainActivity mainActivity = (MainActivity) getContext();
              return mainActivity.onShowFileChooser(webView,filePathCallback,fileChooserParams);
          }
        });
        if (withJavascriptInterface) {
            addJavascriptInterface();
        }
    }

    /**
     * Every method is an empty default, so a subclass overrides only the events it needs; the
     * js_webview bridge's open overrides all three.
     */
    public static abstract class Events {
        public void onPageStarted(Webview webview, String url, Bitmap favicon) {
        }

        public void onPageFinished(Webview webview, String url) {
        }

        public void onPostMessage(Webview webview, String message) {
        }
    }
}
