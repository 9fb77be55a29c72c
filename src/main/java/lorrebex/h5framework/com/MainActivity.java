/*
 * Hosts a main web view and a stack of sub web views laid over it, and routes key presses, file
 * choosing, permission results and activity results for them. Each instance registers itself in a
 * static map under the id from its launching intent and runs any EventCallback bound under that
 * id; Engine.render uses this to hand over settings. createSubWebview builds sub views on the UI
 * thread and keeps them in subWvList with the newest last. They are removed by back presses, by
 * removeSubWebview, or all at once when the main page starts loading. A back press goes first to a
 * script listener for the top view or the main view. Failing that, it pops a sub view, or
 * navigates the main view back, or asks whether to quit.
 */
package lorrebex.h5framework.com;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import lorrebex.h5framework.com.helper.filepicker.FileInfo;
import lorrebex.h5framework.com.helper.filepicker.FileUtils;
import lorrebex.h5framework.com.javascript.Javascript;
import lorrebex.h5framework.com.view.MainWebview;
import lorrebex.h5framework.com.view.Settings;
import lorrebex.h5framework.com.view.SubWebview;
import lorrebex.h5framework.com.view.Webview;
import lorrebex.h5framework.com.wxapi.WXUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    //相册权限

    public final static int REQUEST_CODE_FILEPICKER = 10002;    //加载相册允许的权限请求数值
    //权限申请的实例
    public final static int REQUEST_CODE_PERMISSION = 10001;
    /**
     * Static, so entries are shared by every screen; onCreate adds an entry under the intent id,
     * and onDestroy removes it only while it still maps to that same instance.
     */
    protected static HashMap<Long, MainActivity> instances = new HashMap();
    /**
     * Callbacks bound by id before the activity is created; this class never removes them, so a
     * callback stays registered after it has run.
     */
    protected static HashMap<Long, EventCallback> eventBindList = new HashMap<>();
    /**
     * OpenDocument launcher registered in onCreate; onShowFileChooser launches it with the
     * accepted MIME types.
     */
    private ActivityResultLauncher<String[]> explorer;
    protected FrameLayout viewFrameLayoutPlan;
    /**
     * Handlers keyed by request code; binding the same code again replaces the earlier handler.
     */
    protected Map<Integer, onCallback> requestPermissionsResultBinds = new HashMap<>();
    protected Map<Integer, onCallback> requestActivityResultBinds = new HashMap<>();
    protected ViewGroup views;
    protected Webview webview;
    protected View viewPlanBg;
    /**
     * Sub views in creation order; the last entry is the topmost one, and getTopWebview and back
     * presses act on it.
     */
    protected List<SubWv> subWvList = new ArrayList();
    /**
     * Maps a web view id ("main" for the main view) to the script callback id that receives key
     * codes.
     */
    protected Map<String, String> onKeyDownListen = new HashMap<>();

    /**
     * Id read from the launching intent; it is 0 when the intent has none, and then the instance
     * is not registered.
     */
    protected Long instanceId;

    /**
     * 定义活动接口
     */
    public interface EventCallback {
        void onCreate(MainActivity mainActivity);
    }

    //移除所有子视图并清空列表
    protected void clearSubWebview() {
        // Detaches each sub view from the container, then replaces the list with a new empty one.
        if (this.subWvList.size() > 0) {
            for (int i = 0; i < this.subWvList.size(); i++) {
                this.views.removeView(this.subWvList.get(i).getSubWebview());
            }
            subWvList = new ArrayList();
        }
    }

    /**
     * Pairs the generated id string with its view, so findSubWebview can look the view up by id.
     */
    protected class SubWv {
        public SubWv(String id, SubWebview subWebview) {
            this.id = id;
            this.subWebview = subWebview;
        }

        protected String id;
        protected SubWebview subWebview;

        public String getId() {
            return id;
        }

        public SubWebview getSubWebview() {
            return subWebview;
        }
    }

    /**
     * 绑定推送活动
     */
    public static abstract class onCallback {
        /**
         * Both hooks do nothing by default, so a subclass overrides only the one its request
         * needs.
         */
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        }

        /**
         * 活动结果回调
         */
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        }
    }

    /**
     * Binding the same id a second time replaces the first callback.
     */
    public static void BindEvents(Long id, EventCallback eventBind) {
        eventBindList.put(id, eventBind);
    }

    /**
     * Returns null when no instance is registered under the id, which includes after that instance
     * has been destroyed.
     */
    public static MainActivity getInstance(Long id) {
        if (instances.containsKey(id)) {
            return instances.get(id);
        }
        return null;
    }

    /**
     * 绑定活动结果回调
     */
    public void bindRequestActivityResultBinds(int requestCode, onCallback callback) {
        this.requestActivityResultBinds.put(requestCode, callback);
    }

    /**
     * 绑定权限申请结果回调
     */
    public void bindRequestPermissionsResult(int requestCode, onCallback callback) {
        this.requestPermissionsResultBinds.put(requestCode, callback);
    }

    /**
     * 关闭启动活动视图
     */
    public void closeLaunchSplash() {
        // The splash is removed at most once, because clearing the field makes later calls do
        // nothing; if removal throws (for example when the view has no parent), the error is
        // ignored and the field stays set.
        if (viewPlanBg != null) {
            try {
                ((ViewGroup) viewPlanBg.getParent()).removeView(viewPlanBg);
                viewPlanBg = null;
            } catch (Exception ignored) {
            }
        }
    }

    public FrameLayout getViewFrameLayoutPlan() {
        return viewFrameLayoutPlan;
    }

    /**
     * 创建子视图
     */
    public SubWebview createSubWebview(JSONObject options) {
        // The nanoTime string becomes the id that findSubWebview and findWebview match later.
        String id = ("") + System.nanoTime();
        /**
         * 等待UI线程创建完成
         */
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // One-element array, so the runnable on the UI thread can hand the created view back to
        // the calling thread.
        final SubWebview[] webviews = new SubWebview[]{null};
        // The view must be built on the UI thread; called from the UI thread, runOnUiThread runs
        // the block at once, so the await below does not block.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webviews[0] = new SubWebview(id, MainActivity.this, (MainWebview) webview);
                Settings settings = new Settings();
                try {
                    // Missing keys fall back: url to an empty string and title to null; a null
                    // title later makes a back press close this view instead of navigating back in
                    // it.
                    settings.setUrl(options.has("url") ? options.getString("url") : "");
                    settings.setTitle(options.has("title") ? options.getString("title") : null);
                    // The sub view takes the main view's log_url rather than one from options.
                    settings.setLog_url(webview.getSettings().getLog_url());
                    webviews[0].setSettings(settings);
                    // Pushed onto the stack before being attached, so it becomes the new top view.
                    subWvList.add(new SubWv(id, webviews[0]));
                    // The script interface is off unless options sets addJavascriptInterface to
                    // true.
                    webviews[0].settingWebview(options.has("addJavascriptInterface") ? options.getBoolean("addJavascriptInterface") : false);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webviews[0].getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    }
                    // Width and height default to MATCH_PARENT, and the top and left margins to 0.
                    // For example, {"width":300,"top":50} gives a view 300 px wide, full height,
                    // 50 px from the top.
                    layoutParams.width = options.has("width") ? options.getInt("width") : FrameLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.height = options.has("height") ? options.getInt("height") : FrameLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.topMargin = options.has("top") ? options.getInt("top") : 0;
                    layoutParams.leftMargin = options.has("left") ? options.getInt("left") : 0;
                    if (options.has("backgroundColor")) {
                        // Only the exact string "transparent" is matched here; any other value
                        // goes through Color.parseColor, which accepts forms such as "#RRGGBB".
                        if (options.getString("backgroundColor").equals("transparent")) {
                            webviews[0].setBackgroundColor(Color.TRANSPARENT);
                            webviews[0].getWebView().setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            try {
                                webviews[0].setBackgroundColor(Color.parseColor(options.getString("backgroundColor")));
                                webviews[0].getWebView().setBackgroundColor(Color.parseColor(options.getString("backgroundColor")));
                            } catch (IllegalArgumentException e) {
                                // A colour that Color.parseColor cannot read keeps the default.
                            }
                        }
                    }
                    webviews[0].setLayoutParams(layoutParams);
                    views.addView(webviews[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                // The latch is released only after the view has been added to the container, so
                // the caller gets a view that is already in the layout.
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (Exception exception) {

        }

        // Returns the view set on the UI thread, or null if the wait ended before it was set.
        return webviews[0];
    }

    /**
     * 找到子视图并使用它
     */
    public SubWebview findSubWebview(String id) {
        // Linear search by id that returns the first match, or null when nothing matches.
        for (int i = 0; i < subWvList.size(); i++) {
            if (subWvList.get(i).getId().equals(id)) {
                return subWvList.get(i).getSubWebview();
            }
        }
        return null;
    }

    /**
     * 通过id查询webview
     */
    public Webview findWebview(String id) {
        // The literal id "main" always means the main view; any other id, null included, is looked
        // up among the sub views.
        if ("main".equals(id)) {
            return this.webview;
        } else {
            return findSubWebview(id);
        }
    }

    /**
     * Details of the last picked file; the picker result in onCreate sets them and a cancelled
     * pick clears them.
     */
    private FileInfo checkedFileInfo = null;

    public FileInfo getCheckedFileInfo() {
        return checkedFileInfo;
    }

    /**
     * Chooser callback from the page that is still waiting for a result; only one is kept at a
     * time.
     */
    private ValueCallback<Uri[]> checkedFile = null;

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // An earlier request still waiting is answered with null first, so that page is not left
        // without a result.
        if (this.checkedFile != null) {
            this.checkedFile.onReceiveValue(null);
        }
        this.checkedFile = valueCallback;
        String[] types = fileChooserParams.getAcceptTypes();
        if (types[0].equals("")) {
            types[0] = "*/*";
        }
        // On Android 7.0 (N) and below, the accept types are ignored and every type is offered.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            explorer.launch(new String[]{"*/*"});
            return true;
        }
        explorer.launch(types);
        return true;
    }

    /**
     * 移除子控件
     */
    public void removeSubWebview(SubWebview clickWebView) {
        // Matches with equals and removes only the first match; a view not in the list leaves
        // everything unchanged.
        for (int i = 0; i < subWvList.size(); i++) {
            if (subWvList.get(i).getSubWebview().equals(clickWebView)) {
                subWvList.remove(i);
                views.removeView(clickWebView);
                break;
            }
        }
    }

    /**
     * 获得Top视图
     */
    public Webview getTopWebview() {
        // The newest sub view is on top; with none, the main view is the top view.
        if (this.subWvList.size() > 0) {
            return subWvList.get(subWvList.size() - 1).getSubWebview();
        } else {
            return this.webview;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        //绘制系统栏背景并设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#000000"));
        setContentView(R.layout.h5framework_activity_main);
        WXUtil.regToWx(this);
        viewFrameLayoutPlan = findViewById(R.id.viewFrameLayoutPlan);
        viewPlanBg = findViewById(R.id.viewPlanBg);
        webview = new MainWebview(this);
        // The main view always gets the script interface (true), while sub views default to false.
        webview.settingWebview(true);
        webview.setEvents(new Webview.Events() {
            @Override
            public void onPageFinished(Webview view, String Url) {
                // Closes the splash 800 ms after a page finishes loading; closeLaunchSplash clears
                // its field, so later page loads do nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeLaunchSplash();
                            }
                        });
                    }
                }, 800);
            }

            @Override
            public void onPageStarted(Webview view, String Url, Bitmap favicon) {
                super.onPageStarted(view, Url, favicon);
                // Each new page start in the main view removes every sub view.
                clearSubWebview();
            }
        });
        // Reuses existing layout params if the view has them, but always forces full width and
        // height.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webview.getLayoutParams();
        layoutParams = layoutParams == null ? new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) : layoutParams;
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        views = findViewById(R.id.viewPlan);
        webview.setLayoutParams(layoutParams);
        views.addView(webview);
        // The id comes from Engine.render; with no extra it is 0, and the instance is neither
        // registered nor given a callback.
        instanceId = getIntent().getLongExtra("id", 0);
        if (instanceId > 0) {
            instances.put(instanceId, this);
            // Runs after the main view has been added, because the callback from Engine.render
            // calls setSettings on that view.
            if (eventBindList.containsKey(instanceId)) {
                eventBindList.get(instanceId).onCreate(this);
            }
        }
        // Registered inside onCreate because the activity result API requires registration before
        // the activity is started.
        this.explorer = registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
            if (this.checkedFile != null) {
                // A cancelled pick (null uri) sends null to the page; in both cases the waiting
                // callback is then cleared, so the next chooser starts fresh.
                if (uri == null) {
                    this.checkedFile.onReceiveValue(null);
                    this.checkedFileInfo = null;
                } else {
                    // Records the file details before handing the uri to the page, so
                    // getCheckedFileInfo matches what the page received.
                    this.checkedFileInfo = FileUtils.openFileStream(MainActivity.this, uri, false);
                    this.checkedFile.onReceiveValue(new Uri[]{uri});
                }
                this.checkedFile = null;
            }
        });
    }

    /**
     * 监听web端的js事件
     */
    public void setOnKeyDownListen(String webviewId, String callbackId) {
        // One listener per view id; calling again for the same id replaces the callback id.
        this.onKeyDownListen.put(webviewId, callbackId);
    }

    /**
     * 解绑
     */
    public void unSetOnKeyDownListen(String webviewId) {
        if (this.onKeyDownListen.containsKey(webviewId)) {
            this.onKeyDownListen.remove(webviewId);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling starts from the top view: the newest sub view, or else the main view.
        Webview webview = this.getTopWebview();
        String webviewId = webview.getWebviewId();
        //子视图没有监听时交给主视图的监听
        if (!onKeyDownListen.containsKey(webviewId) && !webviewId.equals("main")) {
            // This sub view has no listener, so the main view's listener, if there is one, gets
            // the key instead.
            webview = this.webview;
            webviewId = "main";
        }
        //看看是否有他js监听返回事件，如果有则让他们的接口来处理咯
        if (onKeyDownListen.containsKey(webviewId)) {
            // Sends the key code to the registered script callback and consumes the event; while a
            // listener exists, every key goes this way, not just back.
            Javascript javascript = new Javascript(webview) {
            };
            javascript.returnNumber(onKeyDownListen.get(webviewId), keyCode);
            return true;
        }

        // With no script listener, back acts on the top sub view, or on the main view when there
        // is no sub view.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.subWvList.size() > 0) {
                SubWebview clickWebView = subWvList.get(subWvList.size() - 1).getSubWebview();
                // A sub view with a title goes back in its own history first and closes only when
                // it has no history left; a sub view without a title closes at once.
                if (clickWebView.getSettings().getTitle() != null) {
                    if (clickWebView.getWebView().canGoBack()) {
                        clickWebView.getWebView().goBack();
                    } else {
                        subWvList.remove(subWvList.size() - 1);
                        views.removeView(clickWebView);
                    }
                } else {
                    subWvList.remove(subWvList.size() - 1);
                    views.removeView(clickWebView);
                }
            } else {
                //判断能否后退

                webviewBack();
            }
            // Back is always consumed here; any other key goes to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void webviewBack() {

        // Going back in the main view also removes every sub view; with no history left, the user
        // is asked whether to quit, and "是" finishes the activity.
        if (webview.getWebView().canGoBack()) {
            clearSubWebview();
            webview.getWebView().goBack();
        } else {
            AlertDialog.Builder alterDiaglog = new AlertDialog.Builder(this);

            alterDiaglog.setTitle("提示");//文字

            alterDiaglog.setMessage("您确定要退出吗？");//提示消息

            //积极的选择
            alterDiaglog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();//退出应用程序
                }
            });
            //消极的选择
            alterDiaglog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog dialog = alterDiaglog.create();
            dialog.show();
            Button btnPostive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnPostive.setTextColor(getResources().getColor(R.color.black));
            btnNegative.setTextColor(getResources().getColor(R.color.black));
            dialog.getWindow().setBackgroundDrawableResource(R.color.white);
            // Uses reflection on the dialog's private mAlert, mTitleView and mMessageView fields
            // to make the title and message text black; any failure is ignored, and the dialog
            // keeps its default text colours.
            try {
                //获取mAlert对象
                Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
                mAlert.setAccessible(true);
                Object mAlertControllerObj = mAlert.get(dialog);
                //获取mTitleView类成员变量
                Field mTitle = mAlertControllerObj.getClass().getDeclaredField("mTitleView");
                mTitle.setAccessible(true);
                //设置文本颜色
                TextView mTitleView = (TextView) mTitle.get(mAlertControllerObj);
                mTitleView.setTextColor(Color.BLACK);

                // 获取mMessageView类成员变量
                Field mMessage = mAlertControllerObj.getClass().getDeclaredField("mMessageView");
                mMessage.setAccessible(true);

                // 设置对话框信息文本颜色
                TextView mMessageView = (TextView) mMessage.get(mAlertControllerObj);
                mMessageView.setTextColor(Color.BLACK);
            } catch (Exception e) {

            }

        }
    }

    /**
     * Applies only to the main view; sub views get their own Settings in createSubWebview.
     */
    public void setSettings(Settings settings) {
        webview.setSettings(settings);
    }

    @Override
    protected void onDestroy() {
        // The two-argument remove deletes the entry only while it still maps to this instance, so
        // a newer screen under the same id is kept.
        super.onDestroy();
        // A destroyed screen is no longer handed out by getInstance.
        instances.remove(instanceId, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 分发给已绑定的活动结果回调
         */
        if (requestActivityResultBinds.containsKey(requestCode)) {
            requestActivityResultBinds.get(requestCode).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 授权返回绑定事件
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
     *                     or {@link android.content.pm.PackageManager#PERMISSION_DENIED}. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handlers stay bound after use, so a later request with the same code reaches the same
        // handler again.
        if (requestPermissionsResultBinds.containsKey(requestCode)) {
            requestPermissionsResultBinds.get(requestCode).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
