/*
 * Builds LaunchActivity and follows whatever intent it started by building that activity from the
 * same intent. It then lets queued main-thread work run and walks the resulting view tree,
 * printing each visible non-empty text, parents before children.
 */
package easy.to.read.kjv.bible;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import easy.to.read.kjv.bible.ui.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example, not a test: starts the app from its launcher as Android would, and prints
 * the texts of the screen it reaches.
 *   mvn -q test -Dtest=TryApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class TryApp {

    @Test
    public void start() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // With fresh, empty preferences this is the intro, as StartTest checks; if the launch
        // started nothing, next would be null and the lines below would fail.
        Intent next = shadowOf(launch).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(loadClass(next), next).setup().get();
        // Idling the main looper runs work posted during setup, so text set that way appears in
        // the print.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing class becomes an AssertionError, so the run fails with its cause and start
            // needs no checked exception.
            throw new AssertionError(e);
        }
    }

    private static void print(View view) {
        // An invisible or gone view is skipped with its whole subtree, so its children never print
        // even when they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too, so their labels print; empty texts are
        // dropped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
