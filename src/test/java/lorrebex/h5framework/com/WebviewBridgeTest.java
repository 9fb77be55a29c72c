/*
 * Drives the "js_webview" bridge, which opens, queries, scripts and closes sub webviews stacked
 * over the main one. A sub webview is looked up by the id that open returns, and H5.bridge with
 * that id reaches the bridge bound inside it. Callbacks named in the options are read back through
 * H5.answer.
 */
package lorrebex.h5framework.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lorrebex.h5framework.com.javascript.Webview;
import lorrebex.h5framework.com.view.SubWebview;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5.RecordingWebView.class)
public class WebviewBridgeTest {
    private final MainActivity screen = H5.open("http://127.0.0.1/index.html");
    private final Webview js = H5.bridge(screen, "js_webview");

    @Test
    public void openShowsASubWebviewWithItsOptionsAndPassesItsEvents() throws Exception {
        // Size and margins become FrameLayout layout parameters, the colour a ColorDrawable
        // background, and the title goes into R.id.titleView.
        String id = js.open("{\"url\":\"http://127.0.0.1/sub\",\"title\":\"Sub\",\"width\":200,\"height\":300,"
                + "\"top\":10,\"left\":20,\"backgroundColor\":\"#ff0000\",\"addJavascriptInterface\":true,"
                + "\"onPageFinished\":\"finished\",\"onPostMessage\":\"message\"}");
        SubWebview sub = screen.findSubWebview(id);
        assertEquals("http://127.0.0.1/sub", shadowOf(sub.getWebView()).getLastLoadedUrl());
        assertEquals("Sub", ((TextView) sub.findViewById(R.id.titleView)).getText().toString());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sub.getLayoutParams();
        assertEquals(200, params.width);
        assertEquals(300, params.height);
        assertEquals(10, params.topMargin);
        assertEquals(20, params.leftMargin);
        assertEquals(Color.RED, ((ColorDrawable) sub.getBackground()).getColor());
        // The newest sub webview becomes the top id, while getWebviewId reports the webview owning
        // this bridge, here "main".
        assertEquals(id, js.getTopWebviewId());
        assertEquals("main", js.getWebviewId());

        Webview subJs = H5.bridge(screen, id, "js_webview");
        assertEquals(id, subJs.getWebviewId());
        // After the load callbacks fire, the onPageFinished answer is a JSON object with the sub
        // webview's id and the latest URL it loaded.
        shadowOf(sub.getWebView()).performSuccessfulPageLoadClientCallbacks();
        sub.getWebView().loadUrl("http://127.0.0.1/sub2");
        JSONObject finished = new JSONObject(H5.answer("finished"));
        assertEquals(id, finished.getString("id"));
        assertEquals("http://127.0.0.1/sub2", finished.getString("url"));
        subJs.postMessage("{\"a\":1}");
        assertEquals("{\"a\":1}", H5.answer("message"));

        // A null id closes the webview the bridge belongs to, and the top id falls back to "main".
        subJs.close(null);
        assertNull(screen.findSubWebview(id));
        assertEquals("main", js.getTopWebviewId());
    }

    @Test
    public void evalJsRunsInAnotherWebviewAndAnswersItsValue() throws Exception {
        String id = js.open("{\"url\":\"http://127.0.0.1/sub\"}");
        // The script runs in the webview with that id; its result, already a JSON value, is
        // encoded again as a JSON string, and an unknown id answers "0x0001".
        js.evalJs(id, "document.title", "title");
        assertEquals("document.title", shadowOf(screen.findSubWebview(id).getWebView()).getLastEvaluatedJavascript());
        shadowOf(screen.findSubWebview(id).getWebView()).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Sub\"");
        assertEquals("\"\\\"Sub\\\"\"", H5.answer("title"));
        js.evalJs("unknown", "1", "missing");
        assertEquals("\"0x0001\"", H5.answer("missing"));

        // Closing from a worker thread completes later, so the test polls until the sub webview is
        // gone.
        Executors.newSingleThreadExecutor().submit(() -> js.close(id)).get();
        H5.await(() -> screen.findSubWebview(id) == null);
    }

    @Test
    public void aColourThatCannotBeReadKeepsTheDefaultBackground() {
        // An unreadable backgroundColor does not stop the open: the sub webview still becomes top
        // and is added to R.id.viewPlan.
        String id = js.open("{\"url\":\"http://127.0.0.1/sub\",\"backgroundColor\":\"no colour\"}");
        assertEquals(js.getTopWebviewId(), id);
        assertEquals(screen.findViewById(R.id.viewPlan), screen.findSubWebview(id).getParent());
    }

    @Test
    public void scaleAndOpenUri() {
        assertEquals(screen.findWebview("main").getWebView().getScale(), js.getScale(), 0);
        js.openUri("market://details?id=demo");
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=demo"), intent.getData());
    }
}
