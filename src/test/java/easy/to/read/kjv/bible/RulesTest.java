/*
 * Checks, without driving screens, the layers the screens use. It queries the content provider's
 * URIs through count(), calls BibleDatabase's toggles, marks and notes, checks AppInfo's colour
 * codes and saved-verse storage, and feeds touch sequences to OnSwipeTouchListener. Counts read
 * after database calls reflect the same seeded data the list tests use.
 */
package easy.to.read.kjv.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import easy.to.read.kjv.bible.core.BibleDatabase;
import easy.to.read.kjv.bible.core.BookUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import helpers.AppInfo;
import util.OnSwipeTouchListener;

/** The rules the screens rest on: the provider's paths, the database's updates, marks, saved verses, swipes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final AppInfo appInfo = AppInfo.INSTANCE;

    /**
     * The sortOrder argument is passed through unchanged, since some URIs read it;
     * try-with-resources closes the cursor.
     */
    private int count(Uri uri, String sortOrder) {
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, sortOrder)) {
            return c.getCount();
        }
    }

    @Test
    public void providerSplitsTheTestamentsAndCountsChaptersOfTheBookGiven() {
        BookUris uris = BookUris.getInstance();
        assertEquals(39, count(uris.oldTestamentUri, null));
        assertEquals(27, count(uris.newTestamentUri, null));
        // The chapters URI takes the book number in the sortOrder argument: book 1 gives 50 rows,
        // book 31 gives 1.
        assertEquals(50, count(uris.chaptersUri, "1"));
        assertEquals(1, count(uris.chaptersUri, "31"));
        ContentResolver resolver = app.getContentResolver();
        // A path the provider does not know must throw IllegalArgumentException rather than return
        // an empty cursor.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(
                Uri.parse("content://" + BookUris.AUTHORITY + "/psalms"), null, null, null, null));
    }

    @Test
    public void databaseTogglesFavoritesMarksAndDeletesEmptyNotes() {
        BibleDatabase db = BibleDatabase.getInstance(app);
        assertTrue(db.toggleFavorite("2"));
        assertTrue(db.isFavorite("2"));
        assertFalse(db.toggleFavorite("2"));
        assertFalse(db.isFavorite("2"));
        assertTrue(db.markVerse("2", 4));
        assertFalse(db.markVerse("99999", 4));
        assertEquals(2, count(BookUris.getInstance().markedUri, null));

        db.saveNote(2, "Light");
        assertEquals("Light", db.getNote(2));
        db.saveNote(2, "");
        assertEquals(1, count(BookUris.getInstance().notesUri, null));
        assertNull(db.getCommentary(1, 1, 2));
        assertTrue(db.getCrossReferences(db.getBookNumber(43), 3, 16).startsWith("Romans 5:8|"));
    }

    @Test
    public void everyMarkCodeHasItsOwnColourUnlikeAnUnmarkedRow() {
        int unmarked = ContextCompat.getColor(app, R.color.gchoiceAfrai);
        for (int code = 1; code <= 10; code++) {
            String name = appInfo.getColorName(code);
            assertEquals(code, appInfo.getMarkCode(name));
            assertNotEquals(unmarked, appInfo.getColorByName(app, name));
        }
        assertEquals(0, appInfo.getMarkCode("unknown"));
    }

    @Test
    public void savedVersesRoundTripAndAnUnreadableOneIsEmpty() {
        appInfo.saveVerse(app, "dailyVerse", java.util.Arrays.asList("150", "text, with comma", "19"));
        assertEquals("text, with comma", appInfo.getSavedVerse(app, "dailyVerse").get(1));
        appInfo.getPreferences(app).edit().putString("dailyVerse", "not json").commit();
        assertTrue(appInfo.getSavedVerse(app, "dailyVerse").isEmpty());
        assertTrue(appInfo.getSavedVerse(app, "rememberVerse").isEmpty());
    }

    @Test
    public void onlyAHorizontalFlingIsASwipe() {
        StringBuilder swipes = new StringBuilder();
        OnSwipeTouchListener listener = new OnSwipeTouchListener(app) {
            @Override
            public void onSwipeLeft() {
                swipes.append('L');
            }

            @Override
            public void onSwipeRight() {
                swipes.append('R');
            }
        };
        View view = new View(app);
        // Four gestures, given as fromX, fromY, toX, toY: a left fling, a right fling, a mostly
        // vertical drag and a short 30 px horizontal move. Only the first two may count, giving
        // "LR".
        float[][] moves = {{400, 200, 50, 200}, {50, 200, 400, 200}, {200, 50, 220, 450}, {200, 200, 230, 200}};
        for (float[] move : moves) {
            long t = SystemClock.uptimeMillis();
            listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, move[0], move[1], 0));
            listener.onTouch(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (move[0] + move[2]) / 2, (move[1] + move[3]) / 2, 0));
            listener.onTouch(view, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, move[2], move[3], 0));
        }
        assertEquals("LR", swipes.toString());
    }
}
