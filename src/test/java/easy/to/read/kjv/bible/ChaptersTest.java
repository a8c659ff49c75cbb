/*
 * Robolectric tests for the chapter grid of Psalms (book 19). They cover the highlighted last
 * chapter, a tap that opens ReaderActivity and records the new last chapter, the scroll position
 * on reopening, and the verses of chapter 23. They also cover the dialog shown on a title tap and
 * the daily verse alarm that the first visit schedules. Loader results and the alarm broadcast
 * arrive later, so the checks wait through Await.until.
 */
package easy.to.read.kjv.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import easy.to.read.kjv.bible.activities.ChaptersActivity;
import easy.to.read.kjv.bible.activities.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import helpers.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class ChaptersTest {

    /**
     * Values written here are the ones AppInfo reads, since both use the "BiblePreferences" file.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private ActivityController<ChaptersActivity> openPsalms() {
        Intent intent = new Intent(app, ChaptersActivity.class)
                .putExtra("Book", 19).putExtra("BookName", "Psalms").putExtra("sweptAlemeth", "Main");
        return Robolectric.buildActivity(ChaptersActivity.class, intent).setup();
    }

    @Test
    public void bookShowsItsChaptersAndATapOpensTheReaderThere() {
        // commit writes synchronously, so the value is in place before the activity is built.
        app.getSharedPreferences("BiblePreferences", 0).edit().putString("lastPsalms", "23").commit();
        ChaptersActivity chapters = openPsalms().get();
        GridView grid = chapters.findViewById(R.id.chapter_grid);
        // Psalms has 150 chapters.
        assertTrue(Await.until(() -> grid.getCount() == 150));
        // Adapter positions start at 0: 22 is chapter 23, the stored last chapter, and 74 is
        // chapter 75.
        TextView last = (TextView) grid.getAdapter().getView(22, null, grid);
        TextView other = (TextView) grid.getAdapter().getView(74, null, grid);
        assertEquals(Color.WHITE, last.getCurrentTextColor());
        assertNotEquals(Color.WHITE, other.getCurrentTextColor());

        grid.performItemClick(other, 74, grid.getAdapter().getItemId(74));
        Intent read = shadowOf(chapters).getNextStartedActivity();
        // The tap on position 74 opens chapter 75, passes the chapter count, and stores "75" as
        // the new last chapter.
        assertEquals(75, read.getIntExtra("Chap", 0));
        assertEquals(150, read.getIntExtra("ChapQuant", 0));
        assertEquals("75", AppInfo.INSTANCE.getLastChapter(app, "Psalms"));
        // The chapters load before the grid is shown, so the selection posted in onCreate finds them.
        ActivityController<ChaptersActivity> reopening = Robolectric.buildActivity(ChaptersActivity.class,
                chapters.getIntent()).create().start().postCreate(null).resume();
        GridView reopened = reopening.get().findViewById(R.id.chapter_grid);
        assertTrue(Await.until(() -> reopened.getAdapter().getCount() == 150));
        // Layout happens only once the window is visible, so the scroll to the selected chapter
        // can be checked only after this.
        reopening.visible();
        assertTrue(Await.until(() -> reopened.getFirstVisiblePosition() == 70)); // the row of chapters 71 to 75

        // Reuses the captured intent, with its book and chapter count, but points it at chapter
        // 23.
        read.putExtra("Chap", 23);
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, read).setup().get();
        ListView verses = reader.findViewById(R.id.autteredTomorro);
        assertTrue(Await.until(() -> verses.getCount() == 7)); // a header and six verses
        TextView first = verses.getAdapter().getView(1, null, verses).findViewById(R.id.hyjwecIndigna);
        assertEquals("The LORD is my shepherd; I shall not want.", first.getText().toString());
        // Opening a chapter saves it as "rememberVerse", and index 5 is the chapter slot.
        assertEquals("23", AppInfo.INSTANCE.getSavedVerse(app, "rememberVerse").get(5));
    }

    @Test
    public void titleTapShowsTheAdAndLeavingHidesIt() {
        ActivityController<ChaptersActivity> chapters = openPsalms();
        chapters.get().findViewById(R.id.caboundeZmpkg).performClick();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Pausing and stopping the screen must dismiss the dialog.
        chapters.pause().stop();
        assertFalse(ad.isShowing());
    }

    @Test
    public void firstVisitSchedulesTheDailyVerseWhichIsSavedAndNotified() throws Exception {
        openPsalms();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Fires the scheduled PendingIntent directly instead of waiting for the alarm time, which
        // delivers the broadcast to DailyVerseReceiver.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        // Eight items is the full saved-verse layout the receiver writes.
        assertTrue(Await.until(() -> AppInfo.INSTANCE.getSavedVerse(app, "dailyVerse").size() == 8));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification daily = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(AppInfo.INSTANCE.getSavedVerse(app, "dailyVerse").get(1),
                daily.extras.getString(Notification.EXTRA_TEXT));
        // The tap intent carries "Daily" as the queued action that LaunchActivity stores.
        assertEquals("Daily", shadowOf(daily.contentIntent).getSavedIntent().getStringExtra("ExtraData"));
    }
}
