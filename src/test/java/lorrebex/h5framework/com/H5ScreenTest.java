/*
 * Covers the H5 screen's own behaviour around its "main" webview. The launch splash (viewPlanBg)
 * goes 800 ms after the first page load, or as soon as the page asks. Back walks page history,
 * then closes sub-webviews, then asks before exiting, unless the page has claimed key events. The
 * tests also cover the file chooser, routing of links by scheme and host, alerts that are
 * confirmed at once, and intercepted blob and file URLs.
 */
package lorrebex.h5framework.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import lorrebex.h5framework.com.javascript.Webview;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5.RecordingWebView.class)
public class H5ScreenTest {
    private final MainActivity screen = H5.open("http://127.0.0.1/index.html");
    /**
     * The WebView inside the "main" container; the shadow calls below inspect and steer it.
     */
    private final WebView page = screen.findWebview("main").getWebView();

    @Test
    public void splashLeaves800msAfterTheFirstPageOrWhenThePageAsks() throws Exception {
        // Makes the shadow run the client's page-start and page-finish callbacks on the next
        // loadUrl, which is what starts the splash timer.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        page.loadUrl("http://127.0.0.1/index.html");
        shadowOf(Looper.getMainLooper()).idle();
        // The splash is still there after 700 ms and gone after 900 ms, so it is removed between
        // the two, at the 800 ms the test name states.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNotNull(screen.findViewById(R.id.viewPlanBg));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(screen.findViewById(R.id.viewPlanBg));

        MainActivity other = H5.open("http://127.0.0.1/other.html");
        lorrebex.h5framework.com.javascript.System js = H5.bridge(other, "js_system");
        // Calls closeLaunchSplash from another thread, as page bridge calls are; get() waits for
        // the call to return, and the main looper then runs the removal it posted.
        Executors.newSingleThreadExecutor().submit(js::closeLaunchSplash).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(other.findViewById(R.id.viewPlanBg));
        // Asserts that no layout pass is left pending after the splash view is removed.
        assertFalse(other.getWindow().getDecorView().isLayoutRequested());
    }

    @Test
    public void backWalksHistoryThenClosesSubWebviewsThenAsksToExit() {
        shadowOf(page).setCanGoBack(true);
        // While the main page has history, back is consumed and turns into exactly one goBack.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        shadowOf(page).setCanGoBack(false);

        Webview js = H5.bridge(screen, "js_webview");
        // open returns the id of the new webview, which is now on top and takes back presses
        // before main does.
        String titled = js.open("{\"url\":\"http://127.0.0.1/sub\",\"title\":\"Sub\"}");
        WebView sub = screen.findWebview(titled).getWebView();
        shadowOf(sub).setCanGoBack(true);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(1, shadowOf(sub).getGoBackInvocations());
        shadowOf(sub).setCanGoBack(false);
        // With no history left, back closes the titled sub-webview itself.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertNull(screen.findWebview(titled));
        js.open("{\"url\":\"http://127.0.0.1/plain\"}");
        // A sub-webview opened without a title also closes on a single back, leaving main on top.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("main", js.getTopWebviewId());

        // Main has no history and no sub-webview remains, so back shows an exit dialog; the
        // negative button keeps the screen open and the positive button finishes it.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("否", exit.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void keysGoToThePageWhileItListens() {
        Webview js = H5.bridge(screen, "js_webview");
        // Once the page registers a key callback, back is consumed and only its key code
        // (KEYCODE_BACK, 4) is answered; no exit dialog appears until unKeyDown hands keys back to
        // the screen.
        js.onKeyDown("key");
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertEquals("4", H5.answer("key"));
        assertNull(ShadowDialog.getLatestDialog());
        js.unKeyDown();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fileInputOpensTheDocumentPickerAndKeepsThePickedFile() throws Exception {
        Uri picked = Uri.parse("content://docs/document/note.txt");
        shadowOf(screen.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream("hello".getBytes(StandardCharsets.UTF_8)));
        // A one-element holder, so that the lambda can store the URIs passed to the chooser
        // callback.
        Uri[][] chosen = new Uri[1][];
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> chosen[0] = uris, new Chooser());
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));

        // The chooser callback gets exactly the picked URI, and a cache copy is also kept for
        // getCheckedFileInfo.
        assertArrayEquals(new Uri[]{picked}, chosen[0]);
        JSONObject info = new JSONObject(((Webview) H5.bridge(screen, "js_webview")).getCheckedFileInfo());
        // The copy's file name carries a hex prefix and an underscore, which are stripped before
        // it is compared with the original name.
        assertEquals("note.txt", new File(info.getString("path")).getName().replaceFirst("^[0-9a-f]+_", ""));
        assertEquals(picked.toString(), info.getString("identifier"));
        assertEquals("hello", new String(java.nio.file.Files.readAllBytes(new File(info.getString("path")).toPath())));
    }

    @Test
    public void linksThatAreNotHttpOrOfAnotherSiteOpenByIntent() {
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A non-http scheme is consumed and handed to another app by Intent.
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:10086"));
        assertEquals(Uri.parse("tel:10086"), shadowOf(screen).getNextStartedActivity().getData());
        // An https link to the same host loads in the page itself, and no Intent is started.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://127.0.0.1/next"));
        assertEquals("https://127.0.0.1/next", shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A link to another host goes out by Intent, and the page keeps its last URL.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://other.test/"));
        assertEquals(Uri.parse("https://other.test/"), shadowOf(screen).getNextStartedActivity().getData());
        assertEquals("https://127.0.0.1/next", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void alertsAreConfirmedSoThePageGoesOn() {
        JsResult[] done = {null};
        // The JsResult reports its outcome to the lambda; onJsAlert consumes the alert and
        // confirms it, so the page's script can go on.
        assertTrue(shadowOf(page).getWebChromeClient().onJsAlert(page, "", "hi", new JsResult(result -> done[0] = result)));
        assertTrue(done[0].getResult());
    }

    @Test
    public void blobServesCacheFilesAndFileServesWebAssets() throws Exception {
        File cached = new File(screen.getCacheDir(), "a.txt");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write("cached".getBytes(StandardCharsets.UTF_8));
        }
        WebViewClient client = shadowOf(page).getWebViewClient();
        WebResourceResponse blob = client.shouldInterceptRequest(page, request("http://blob" + cached.getPath()));
        assertEquals("cached", read(blob));
        assertEquals("text/plain", blob.getMimeType());
        assertEquals("*", blob.getResponseHeaders().get("Access-Control-Allow-Origin"));
        // A path that climbs out of the cache with ".." is not served: the client returns null and
        // the WebView handles the request itself.
        assertNull(client.shouldInterceptRequest(page, request("http://blob" + cached.getPath() + "/../../../../etc/hosts")));
        assertTrue(read(client.shouldInterceptRequest(page, request("file:///index.html"))).contains("__fjsdk_callback__"));
        assertNull(client.shouldInterceptRequest(page, request("file:///missing.html")));
    }

    private static String read(WebResourceResponse response) throws Exception {
        // Reads the whole response stream as UTF-8 text.
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static WebResourceRequest request(String url) {
        // A minimal request; only getUrl carries data for the client to act on.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * Describes a plain single-file open with an empty accept type, as the chooser receives from
     * the page.
     */
    private static class Chooser extends WebChromeClient.FileChooserParams {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{""}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return null; }
    }
}
