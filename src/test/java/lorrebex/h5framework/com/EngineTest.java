/*
 * Checks that Engine.Builder settings reach the H5 screen the engine starts. The URL loads in the
 * "main" webview, the title fills the title bar, the log URL lands in the webview's settings, the
 * first-launch flag is read through "js_system", and the WeChat app id is written to the static
 * SnsConstants field. The tests also check that MainActivity.getInstance(id) returns the screen
 * only until it is destroyed, and that without a title the bar is hidden.
 */
package lorrebex.h5framework.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import lorrebex.h5framework.com.constant.SnsConstants;
import lorrebex.h5framework.com.view.Webview;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    @Test
    public void renderStartsTheH5ScreenWithTheSettings() {
        MainActivity screen = H5.render((Engine.Builder) H5.builder().setUrl("http://127.0.0.1/app")
                .setTitle("Shop").setLog_url("http://127.0.0.1:9/log").setIs_first(true).setWcchatAppId("wx42"));
        Webview main = screen.findWebview("main");
        assertEquals("http://127.0.0.1/app", shadowOf(main.getWebView()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.findViewById(R.id.titlePlan).getVisibility());
        assertEquals("Shop", ((TextView) main.findViewById(R.id.titleView)).getText().toString());
        assertEquals("http://127.0.0.1:9/log", main.getSettings().getLog_url());
        assertTrue(((lorrebex.h5framework.com.javascript.System) H5.bridge(screen, "js_system")).isFirst());
        // The app id is stored in a static field, so the setting holds for the whole process and
        // not just this screen.
        assertEquals("wx42", SnsConstants.WECHART_APP_ID);
    }

    @Test
    public void aDestroyedScreenIsNoLongerHandedOut() {
        // Renders by hand instead of through H5.render, because the test needs the started Intent
        // to read its "id" extra and the ActivityController to drive the lifecycle up to destroy.
        Engine.Builder builder = (Engine.Builder) H5.builder().setUrl("http://127.0.0.1/app");
        builder.builder().render();
        Intent intent = shadowOf(builder.getActivity()).getNextStartedActivity();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The screen is registered under this id; 0 is only the fallback used when the extra is
        // absent.
        long id = intent.getLongExtra("id", 0);
        assertSame(screen.get(), MainActivity.getInstance(id));
        screen.pause().stop().destroy();
        // After pause, stop and destroy, the same id no longer looks up any screen.
        assertNull(MainActivity.getInstance(id));
    }

    @Test
    public void withoutATitleTheTitleBarIsHiddenAndThePageFillsTheScreen() {
        Webview main = H5.open("file:///android_asset/web/index.html").findWebview("main");
        assertEquals(View.GONE, main.findViewById(R.id.titlePlan).getVisibility());
        // A top margin of 0 means the page is not pushed down to make room for the hidden title
        // bar.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) main.getWebView().getLayoutParams()).topMargin);
    }
}
