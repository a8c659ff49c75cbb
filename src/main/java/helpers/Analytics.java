/*
 * Writes screen views and events at info level under the "Analytics" tag, from one enum instance.
 * Nothing is stored or sent, and logEvent never reads its context.
 */
package helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Screen views and events, written to the log: no analytics service is used.
 */
public enum Analytics {
    INSTANCE;

    private static final String TAG = "Analytics";

    public void logScreen(Activity activity, String name) {
        Log.i(TAG, "screen " + name + " (" + activity.getClass().getSimpleName() + ")");
    }

    public void logEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }
}
