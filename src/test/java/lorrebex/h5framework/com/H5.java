package lorrebex.h5framework.com;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test helper: starts the H5 screen through the engine, hands out its bridges as the page sees
 * them, and reads what native code sends back to the page.
 */
public final class H5 {
    /** Every script that native code evaluated in a webview (tests register this shadow). */
    public static final List<String> scripts = new ArrayList<>();

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            synchronized (scripts) {
                scripts.add(script);
            }
            super.evaluateJavascript(script, callback);
        }
    }

    private H5() {
    }

    public static Engine.Builder builder() {
        scripts.clear();
        Engine.Builder builder = Config.Builder();
        builder.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        return builder;
    }

    /** Renders the engine and creates the H5 screen that it starts. */
    public static MainActivity render(Engine.Builder builder) {
        Activity host = builder.getActivity();
        builder.builder().render();
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static MainActivity open(String url) {
        return render((Engine.Builder) builder().setUrl(url));
    }

    @SuppressWarnings("unchecked")
    public static <T> T bridge(MainActivity screen, String webviewId, String name) {
        return (T) shadowOf(screen.findWebview(webviewId).getWebView()).getJavascriptInterface(name);
    }

    public static <T> T bridge(MainActivity screen, String name) {
        return bridge(screen, "main", name);
    }

    /** Waits, running the main looper, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out; scripts: " + scripts);
    }

    /** All values answered to the page on a callback id, in order. */
    public static List<String> answers(String id) {
        String prefix = "__fjsdk_callback__(\"" + id + "\",";
        List<String> values = new ArrayList<>();
        synchronized (scripts) {
            for (String script : scripts) {
                if (script.startsWith(prefix)) {
                    values.add(script.substring(prefix.length(), script.length() - 1));
                }
            }
        }
        return values;
    }

    /** Waits for the first value answered on a callback id. */
    public static String answer(String id) {
        await(() -> !answers(id).isEmpty());
        return answers(id).get(0);
    }
}
