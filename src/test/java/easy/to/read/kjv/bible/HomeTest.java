/*
 * Drives the home screen, MainActivity, under Robolectric. It covers its menu items, the
 * daily-verse item, the book-grid tabs and swipes, actions queued in preferences, and the
 * launch-count dialogs. Every test shares the "BiblePreferences" file through prefs. Tests seed
 * keys such as numRun, ExtraData and saved verses before building the activity, and read keys such
 * as modType, lastTab and rateMeTool afterwards. Started screens are read back from the activity's
 * shadow queue, mostly through started(), which reduces each intent to one comparable string.
 */
package easy.to.read.kjv.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import easy.to.read.kjv.bible.activities.FavoritesActivity;
import easy.to.read.kjv.bible.activities.MarkedActivity;
import easy.to.read.kjv.bible.activities.NotesActivity;
import easy.to.read.kjv.bible.activities.ReaderActivity;
import easy.to.read.kjv.bible.activities.VerseActivity;
import easy.to.read.kjv.bible.core.SettingsActivity;
import easy.to.read.kjv.bible.ui.SubscriptionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import helpers.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The same preferences file the app reads; mode 0 is MODE_PRIVATE.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", 0);

    @Before
    public void allowNotifications() {
        // Runs before every test, so any notification-permission check made during activity setup
        // finds the permission already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * getNextStartedActivity pops the queue, so each call sees the next intent, and a click that
     * started nothing throws NullPointerException here. A chooser is first unwrapped to its target
     * intent. An explicit intent yields its class name; an implicit one yields its action plus its
     * data or, without data, its type, e.g. "android.intent.action.SEND message/rfc822" for
     * feedback.
     */
    private static String started(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next.getAction() != null && next.getAction().equals(Intent.ACTION_CHOOSER)) {
            next = next.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        return next.getComponent() != null ? next.getComponent().getClassName()
                : next.getAction() + " " + (next.getData() != null ? next.getData() : next.getType());
    }

    @Test
    public void eachMenuItemOpensWhatItsBranchNames() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each row pairs a menu id with the string started() should return; three of the URLs come
        // from string resources, so the expectations follow the resources.
        Object[][] items = {
                {R.id.menu_fav, FavoritesActivity.class.getName()},
                {R.id.menu_notes, NotesActivity.class.getName()},
                {R.id.menu_high, MarkedActivity.class.getName()},
                {R.id.menu_random, VerseActivity.class.getName()},
                {R.id.menu_settings, SettingsActivity.class.getName()},
                {R.id.menu_ads, SubscriptionActivity.class.getName()},
                {R.id.menu_rateus, "android.intent.action.VIEW https://play.google.com/store/apps/details?id=easy.to.read.kjv.bible"},
                {R.id.menu_more, "android.intent.action.VIEW " + main.getString(R.string.bbecamDesola)},
                {R.id.menu_store, "android.intent.action.VIEW " + main.getString(R.string.store_url)},
                {R.id.menu_video, "android.intent.action.VIEW " + main.getString(R.string.video_url)},
                {R.id.menu_feedback, "android.intent.action.SEND message/rfc822"},
                {R.id.menu_share, "android.intent.action.SEND text/plain"},
        };
        // Every click must be handled (clickMenuItem returns true) and must queue exactly the
        // expected intent first, since the next row pops the following one.
        for (Object[] item : items) {
            assertTrue(shadowOf(main).clickMenuItem((int) item[0]));
            assertEquals(item[1], started(main));
        }
        // Night mode is expected to write modType 2; the default of 1 makes the assertion fail if
        // nothing was written.
        shadowOf(main).clickMenuItem(R.id.menu_night);
        assertEquals(2, prefs.getInt("modType", 1));
    }

    @Test
    public void dailyMenuOpensTheSavedVerseOrElseARandomOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_daily);
        assertEquals("Random", shadowOf(main).getNextStartedActivity().getStringExtra("sweptAlemeth"));

        AppInfo.INSTANCE.saveVerse(main, "dailyVerse", Arrays.asList("150", "The LORD is my shepherd", "19", "Psalms", "1", "23", "", "0"));
        shadowOf(main).clickMenuItem(R.id.menu_daily);
        Intent daily = shadowOf(main).getNextStartedActivity();
        assertEquals("Daily", daily.getStringExtra("sweptAlemeth"));
        assertEquals("The LORD is my shepherd", daily.getStringExtra("v_text"));
        assertEquals(1, daily.getIntExtra("v_number", 0));
        assertEquals(23, daily.getIntExtra("c_number", 0));
    }

    /**
     * Sends down, a midway move and up along y = 200 within 40 ms, a fast, purely horizontal
     * gesture; fromX greater than toX is a leftward fling.
     */
    private static void fling(GridView grid, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void tabsShowTheirBooksAndSwipesCycleThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.pzebuluGood);
        // The grid fills asynchronously, so counts are polled: 66 books at first, 39 after
        // dgreatlyArnon, 27 after qgbqfSeein, whose id name is stored as lastTab.
        assertTrue(Await.until(() -> grid.getCount() == 66));
        main.findViewById(R.id.dgreatlyArnon).performClick();
        assertTrue(Await.until(() -> grid.getCount() == 39));
        main.findViewById(R.id.qgbqfSeein).performClick();
        assertTrue(Await.until(() -> grid.getCount() == 27));
        assertEquals("qgbqfSeein", prefs.getString("lastTab", ""));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tab blocks the grid a second
        fling(grid, 400, 50);   // left: new -> all
        assertTrue(Await.until(() -> grid.getCount() == 66));
        // Advanced again because the first swipe also changed the tab; without this the second
        // fling could fall inside the new blocking second, and the count would stay at 66.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fling(grid, 50, 400);   // right: all -> new
        assertTrue(Await.until(() -> grid.getCount() == 27));
    }

    @Test
    public void queuedActionsOpenTheirScreenOnce() {
        // Only the Remember row reads this. Entry five ("3") is expected as Ver and entry six
        // ("1") as Chap, the same positions the daily verse uses for verse and chapter.
        AppInfo.INSTANCE.saveVerse(RuntimeEnvironment.getApplication(), "rememberVerse",
                Arrays.asList("50", "", "1", "Genesis", "3", "1", "", "0"));
        String[][] actions = {{"Favorites", FavoritesActivity.class.getName()}, {"Notes", NotesActivity.class.getName()},
                {"Settings", SettingsActivity.class.getName()}, {"Random", VerseActivity.class.getName()},
                {"Daily", VerseActivity.class.getName()}, {"Remember", ReaderActivity.class.getName()}};
        for (String[] action : actions) {
            // commit() writes synchronously, so the value is stored before setup reads it.
            prefs.edit().putString("ExtraData", action[0]).commit();
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            Intent next = shadowOf(home.get()).getNextStartedActivity();
            assertEquals(action[1], next.getComponent().getClassName());
            if (action[0].equals("Remember")) {
                assertEquals(3, next.getIntExtra("Ver", 0));
                assertEquals(1, next.getIntExtra("Chap", 0));
            }
            home.pause().resume();
            assertNull(shadowOf(home.get()).getNextStartedActivity());
            assertEquals("", prefs.getString("ExtraData", null));
        }
    }

    /**
     * Stores run - 1 and launches with the "Splash" extra. The activity is expected to count the
     * launch itself, as the numRun == 3 check after launchNumber(3) shows.
     */
    private MainActivity launchNumber(int run) {
        prefs.edit().putInt("numRun", run - 1).commit();
        Intent splash = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("sweptAlemeth", "Splash");
        return Robolectric.buildActivity(MainActivity.class, splash).setup().get();
    }

    @Test
    public void launchCountsBringTheRateAndPromoDialogsUntilAnswered() {
        MainActivity main = launchNumber(2);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work the click posted to the main looper before preferences and started intents are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("rateMeTool", 0));
        assertEquals("android.intent.action.VIEW https://play.google.com/store/apps/details?id=easy.to.read.kjv.bible", started(main));

        main = launchNumber(3);
        AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
        promo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("rateMeNow", 0));
        assertEquals(3, prefs.getInt("numRun", 0));

        // Clears the last recorded dialog, so the null check sees only dialogs from launches 4 and
        // 5.
        ShadowDialog.reset();
        launchNumber(4);
        launchNumber(5);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
