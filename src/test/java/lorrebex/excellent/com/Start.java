/*
 * Drives the app on Robolectric from its launcher intent and walks through the screens it opens.
 * Each started activity is created and set up, the main looper is idled for three seconds, and
 * then the screen's visible texts and webview URLs are printed and a PNG is saved. Next, the
 * following tap from the "taps" property is looked up among the open windows, topmost first, and
 * clicked. The loop ends once no intent is waiting and no tap is left.
 */
package lorrebex.excellent.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app on the host (Robolectric) as Android does: from the manifest's launcher intent.
 * It follows each activity that gets started and, for each screen, prints the activity, its
 * visible texts and the URLs its webviews load, and saves a PNG under target/screens. The
 * property "taps" (comma-separated button texts) taps those buttons in turn, as a user would.
 * Run: mvn -q test -Dtest=Start [-Dtaps=Agree]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Every activity launched, in launch order, including those that have since finished.
     */
    private final List<Activity> screens = new ArrayList<>();
    /**
     * Counts the saved PNGs; the number prefixes each file name so the files sort in the order
     * they were taken.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Deque<String> taps = new ArrayDeque<>();
        // Blank entries are skipped, so an unset property gives no taps and "a, ,b" gives the two
        // taps a and b.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.trim().isEmpty()) {
                taps.add(tap.trim());
            }
        }
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        while (true) {
            Intent next;
            // Starting one activity can start another, so intents are drained until none is left
            // before the next tap.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                launch(next);
            }
            if (taps.isEmpty()) {
                break;
            }
            String tap = taps.poll();
            View button = null;
            // Searching the dialog first and then the screens from the newest means a button in
            // front wins over one with the same text behind it.
            for (View root : roots()) {
                if ((button = find(root, tap)) != null) {
                    break;
                }
            }
            System.out.println("tap \"" + tap + "\"" + (button == null ? ": no such button" : ""));
            if (button != null) {
                button.performClick();
                settle();
                // Shows the newest launched screen as it stands after the tap; screens the tap
                // started are shown when the loop drains their intents.
                show(screens.get(screens.size() - 1));
            }
        }
    }

    private void launch(Intent intent) throws Exception {
        // An intent without a component names no activity class to build, so it is reported and
        // skipped.
        if (intent.getComponent() == null) {
            System.out.println("intent for another app: " + intent);
            return;
        }
        // asSubclass throws if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.add(Robolectric.buildActivity(type, intent).setup().get());
        settle();
        show(screens.get(screens.size() - 1));
    }

    private void settle() {
        // Three seconds of looper time lets delayed tasks posted during setup or a click run
        // before the screen is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The window of the dialog that shows over a screen still open, or null. */
    private static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog can already be dismissed, so one that is not showing counts as absent.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context owner = dialog.getContext();
        // A dialog's context can wrap its activity in further ContextWrappers, so they are
        // unwrapped until an Activity or a plain context is reached.
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        // A dialog whose activity is finishing is treated as gone.
        return owner instanceof Activity && ((Activity) owner).isFinishing() ? null : dialog.getWindow().getDecorView();
    }

    /** The windows on the screen, topmost first. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (dialog() != null) {
            roots.add(dialog());
        }
        // The newest screen comes first, and finished screens are left out.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isFinishing()) {
                roots.add(screens.get(i).getWindow().getDecorView());
            }
        }
        return roots;
    }

    private void show(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        View screen = activity.getWindow().getDecorView();
        View dialog = dialog();
        if (dialog != null) {
            print(dialog);
        }
        print(screen);
        // A view that has not been laid out has width or height 0, and createBitmap rejects zero
        // sizes, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            // Alpha 128 darkens the screen by half before the dialog is drawn centred on top, like
            // the dim behind a dialog.
            canvas.drawARGB(128, 0, 0, 0);
            canvas.translate((bitmap.getWidth() - dialog.getWidth()) / 2f, (bitmap.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        // The path is relative to the working directory.
        File file = new File("target/screens/" + (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen saved: " + file);
    }

    private static void print(View view) {
        // Hidden views are skipped along with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof WebView) {
            System.out.println("   WebView loads " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static View find(View view, String text) {
        // Only clickable TextViews whose text equals the given text exactly can match.
        // contentEquals compares the String with the view's CharSequence text. The search is
        // depth-first, and the first match wins.
        if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
