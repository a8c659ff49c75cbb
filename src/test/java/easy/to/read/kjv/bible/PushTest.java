/*
 * Tests both ends of push handling. A message delivered to PushMessagingService must post a
 * notification; the intent inside that notification's tap action, launched through LaunchActivity,
 * must store the message's Extra under ExtraData (the queue MainActivity consumes) and move on to
 * MainActivity. Registration is checked against a local PushServer listening on the port of the
 * server_url resource, with success and failure read from log lines tagged "Analytics".
 */
package easy.to.read.kjv.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import easy.to.read.kjv.bible.push.PushMessagingService;
import easy.to.read.kjv.bible.ui.LaunchActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", 0);

    @Test
    public void pushMessageNotifiesAndItsTapQueuesTheExtra() {
        Intent message = new Intent(app, PushMessagingService.class)
                .putExtra("Title", "Verse of the day").putExtra("Description", "Read Psalm 23").putExtra("Extra", "Favorites");
        // The service is started with an intent carrying the Title, Description and Extra keys;
        // create() must come before startCommand.
        Robolectric.buildService(PushMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Verse of the day", posted.extras.getString(Notification.EXTRA_TITLE));
        // The intent wrapped in the notification's PendingIntent, so it can be launched directly.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();

        prefs.edit().putInt("numRun", 1).commit();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, tap).setup().get();
        assertEquals("Favorites", prefs.getString("ExtraData", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Searches Robolectric's captured log lines under the "Analytics" tag for the event text.
     */
    private boolean logged(String event) {
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains(event));
    }

    @Test
    public void registrationPostsTheDeviceRecordAndReportsFailure() throws Exception {
        // The server takes the port from the configured URL, so registerToken reaches it; stopping
        // it in finally frees the port even if the wait fails.
        PushServer server = new PushServer(Uri.parse(app.getString(R.string.server_url)).getPort());
        try {
            PushMessagingService.getInstance().registerToken(app);
            assertTrue(Await.until(() -> logged("Register FCM / Ok")));
        } finally {
            server.stop();
        }
        // Exactly one registration must arrive. Its gcm_regid must match the token stored under
        // registration_id, and a successful registration must store appVersion 1.
        assertEquals(1, server.getRegistrations().size());
        JSONObject record = new JSONObject(server.getRegistrations().get(0));
        assertEquals(prefs.getString("registration_id", null), record.getString("gcm_regid"));
        assertEquals("easy.to.read.kjv.bible", record.getString("package"));
        assertEquals(0, record.getInt("ads"));
        assertEquals("", record.getString("billing"));
        assertEquals("*", record.getString("ref"));
        // Only the presence of these keys is checked, not their values.
        for (String key : new String[]{"name", "version", "language", "country", "ver_code", "ver_name", "source",
                "fb", "tw", "ig", "wa", "ch", "uid", "debug", "emulator"}) {
            assertTrue(key, record.has(key));
        }
        assertEquals(1, prefs.getInt("appVersion", 0));

        // With the server stopped, the same call must fail and log "Register FCM / Fail".
        PushMessagingService.getInstance().registerToken(app); // the server is gone now
        assertTrue(Await.until(() -> logged("Register FCM / Fail")));
    }
}
