package net.alrofen.parkview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServer;

/**
 * Test support: the stand-in profile server and forum site on this machine, and MainActivity
 * launched against them as Android starts it.
 */
final class StubSite {
    /**
     * A relative path, resolved against the JVM's working directory, so tests must run from the
     * project root.
     */
    static final File DATA_FILE = new File("stubs/forum-data.yaml");
    /**
     * Each Robolectric sandbox loads its own copy of this class. A later sandbox therefore starts
     * with null here and finds the port taken.
     */
    private static StubServer server;

    static void start() throws IOException {
        if (server == null) {
            try {
                // The port must match the host in the addresses the tests expect.
                server = StubServer.start(38380, DATA_FILE);
            } catch (BindException e) {
                // another Robolectric sandbox of this run already serves the same data
            }
        }
    }

    static ActivityController<MainActivity> launch() throws IOException {
        start();
        // a device has an ANDROID_ID, which AppInfo.initialize hashes; Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a1e7c0ffee0d00d");
        // Same order as Android. visible() attaches the window, which clicks, focus and key
        // dispatch rely on.
        return Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
    }

    /** Runs the main looper until done holds; the fetches run on their own threads meanwhile. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 8 s in all before the wait fails.
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            // Idling runs what the fetch threads have posted back, so the condition is checked
            // against the settled state.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // Sleeping instead of spinning leaves the fetch threads time to finish.
            Thread.sleep(20);
        }
    }

    /** The back key as Android delivers it to the activity. */
    static void pressBack(Activity activity) {
        // Both down and up are sent, because back handling may act on either.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The first shown TextView with the given text, or null. */
    static TextView findText(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, whether it is INVISIBLE or GONE.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals also matches styled texts, which equals would not.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view, depth first from root itself, that match holds for, or null. */
    static View findView(View root, Predicate<View> match) {
        // Unlike findText, hidden views are tested too.
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findView(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts that a view shows, depth first, joined by " | ". */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are skipped, so no separator is doubled.
            if (text != null && text.length() > 0) {
                sb.append(sb.length() > 0 ? " | " : "").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
