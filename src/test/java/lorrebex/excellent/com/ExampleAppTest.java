/*
 * Robolectric tests of the example app's start flow. They cover the consent screen on first
 * launch, what agree and disagree do, skipping consent once it was given, and the preview screen
 * that opens a typed URL. Each test builds the first activity, then uses launch to create
 * whichever activity it started from the recorded intent, following the chain of screens a device
 * would show.
 */
package lorrebex.excellent.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import lorrebex.h5framework.com.view.Webview;

@RunWith(RobolectricTestRunner.class)
public class ExampleAppTest {

    @Test
    public void firstLaunchAsksConsentAndAgreeStartsTheBundledPage() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // StartActivity is expected to start Privacy while the "is_init" flag in its preferences
        // is unset.
        Privacy privacy = launch(Privacy.class, start);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The consent text is the bundled asset page, loaded into a WebView inside the dialog.
        assertEquals("file:///android_asset/web/privacy.html",
                shadowOf((WebView) dialog.findViewById(R$id.tv_content)).getLastLoadedUrl());
        dialog.findViewById(R$id.btn_agree).performClick();
        assertTrue(privacy.isFinishing());
        // Agreeing stores "is_init" as true in the "StartActivity" preferences, which
        // laterLaunchSkipsConsent depends on.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("StartActivity", Context.MODE_PRIVATE)
                .getBoolean("is_init", false));

        Webview page = launch(lorrebex.h5framework.com.MainActivity.class, start).findWebview("main");
        assertEquals("file:///android_asset/web/index.html", shadowOf(page.getWebView()).getLastLoadedUrl());
        // getIs_first reports a first launch, which is true here after consent.
        assertTrue(page.getSettings().getIs_first());
        // After 1900 ms of main-looper time StartActivity is still open, and after 200 ms more
        // (2100 ms in total) it is finishing. So it closes between those two marks after the page
        // opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(start.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(start.isFinishing());
    }

    @Test
    public void disagreeClosesBothScreens() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Privacy privacy = launch(Privacy.class, start);
        ShadowDialog.getLatestDialog().findViewById(R$id.btn_disagree).performClick();
        assertTrue(privacy.isFinishing() && start.isFinishing());
        // No intent is recorded, so disagreeing starts no further screen.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void laterLaunchSkipsConsent() {
        // commit writes synchronously, so the flag is stored before StartActivity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("StartActivity", Context.MODE_PRIVATE)
                .edit().putBoolean("is_init", true).commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Webview page = launch(lorrebex.h5framework.com.MainActivity.class, start).findWebview("main");
        assertFalse(page.getSettings().getIs_first());
    }

    @Test
    public void previewRendersTheUrlAndKeepsBothValues() {
        MainActivity preview = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText url = preview.findViewById(R$id.url);
        EditText logUrl = preview.findViewById(R$id.log_url);
        url.setText("");
        // With an empty URL the button must not start anything.
        preview.findViewById(R$id.btn).performClick();
        assertNull(shadowOf(preview).getNextStartedActivity());

        url.setText("http://127.0.0.1:8080/");
        logUrl.setText("http://127.0.0.1:9966");
        preview.findViewById(R$id.btn).performClick();
        Webview page = launch(lorrebex.h5framework.com.MainActivity.class, preview).findWebview("main");
        assertEquals("http://127.0.0.1:8080/", shadowOf(page.getWebView()).getLastLoadedUrl());
        // The log URL typed on the preview screen reaches the page's settings.
        assertEquals("http://127.0.0.1:9966", page.getSettings().getLog_url());

        // A new preview activity shows the values from the last run, so they are kept across
        // instances.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("http://127.0.0.1:8080/", ((EditText) again.findViewById(R$id.url)).getText().toString());
        assertEquals("http://127.0.0.1:9966", ((EditText) again.findViewById(R$id.log_url)).getText().toString());
    }

    /** Creates the screen that the given activity started, as Android would. */
    private static <T extends Activity> T launch(Class<T> type, Activity from) {
        // getNextStartedActivity removes the intent from the recorded queue, so each call yields
        // the next started activity once. Checking the class name makes the test fail early if
        // another screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
