/*
 * Drives the ad bridge that the page reaches as "js_ad". Initialising with GM settings answers
 * "true", and a splash ad then answers its load, show, click and close callbacks with the advert
 * JSON while it sits as the first child of the screen's frame layout plan. A failed init or an
 * empty advert id answers only the error callback and adds no view.
 */
package lorrebex.h5framework.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lorrebex.h5framework.com.javascript.Ad;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5.RecordingWebView.class)
public class AdTest {
    /**
     * Maps each ad event to a callback id, so that H5.answer on that id returns the advert JSON
     * that native code sent for the event.
     */
    private static final String EVENTS = "{\"onLoad\":\"l\",\"onShow\":\"s\",\"onClick\":\"k\",\"onClose\":\"c\",\"onError\":\"e\"}";
    /**
     * JUnit builds a new instance for each test method, so each test starts from a fresh screen
     * and its own bridge.
     */
    private final MainActivity screen = H5.open("http://127.0.0.1/index.html");
    private final Ad js = H5.bridge(screen, "js_ad");

    @Test
    public void gmSplashAdShowsInTheScreenAndLeavesOnSkip() {
        String advert = "{\"business\":\"GM\",\"advert_id\":\"s1\"}";
        js.initAd("{\"gm\":{\"app_id\":\"1\",\"app_name\":\"demo\"}}", "init");
        assertEquals("true", H5.answer("init"));
        js.splashAd(advert, EVENTS);
        assertEquals(advert, H5.answer("l"));
        assertEquals(advert, H5.answer("s"));
        FrameLayout plan = screen.getViewFrameLayoutPlan();
        ViewGroup ad = (ViewGroup) plan.getChildAt(0);
        assertEquals("AD", ((TextView) ad.getChildAt(0)).getText().toString());
        ad.performClick();
        assertEquals(advert, H5.answer("k"));
        // The ad view's second child is its close control; clicking it answers onClose and removes
        // the ad from the plan.
        ad.getChildAt(1).performClick();
        assertEquals(advert, H5.answer("c"));
        assertEquals(0, plan.getChildCount());
        // Events are optional: with null the splash is still added to the plan.
        js.splashAd(advert, null);
        assertEquals(1, plan.getChildCount());
    }

    @Test
    public void splashAdErrorsWithoutInitOrAdvertId() {
        // "{}" carries no gm block, so init answers "false", and a splash requested after that
        // answers onError with the advert.
        js.initAd("{}", "init");
        assertEquals("false", H5.answer("init"));
        js.splashAd("{\"business\":\"GM\",\"advert_id\":\"s1\"}", EVENTS);
        assertEquals("{\"business\":\"GM\",\"advert_id\":\"s1\"}", H5.answer("e"));

        js.initAd("{\"gm\":{\"app_id\":\"1\"}}", "again");
        // Init has now succeeded, but the advert id is empty, so the error is answered exactly
        // once and nothing is added to the plan.
        js.splashAd("{\"business\":\"GM\",\"advert_id\":\"\"}", "{\"onError\":\"empty\"}");
        assertTrue(H5.answers("empty").size() == 1 && screen.getViewFrameLayoutPlan().getChildCount() == 0);
    }
}
