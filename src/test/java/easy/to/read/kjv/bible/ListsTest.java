/*
 * Tests the verse lists (favorites, notes, marked) and the reader through their row context menus,
 * using Rows to wait for rows and replay menu choices. The tests rely on the app's starting data:
 * one favorite (John 3:16), one note and one marked verse. Each list has a header at position 0,
 * so verses start at position 1, and a list activity is rebuilt whenever its contents must be
 * re-read.
 */
package easy.to.read.kjv.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import easy.to.read.kjv.bible.activities.FavoritesActivity;
import easy.to.read.kjv.bible.activities.MarkedActivity;
import easy.to.read.kjv.bible.activities.NotesActivity;
import easy.to.read.kjv.bible.activities.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.android.internal.view.menu.ContextMenuBuilder;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Binds a fresh row (null convertView) for the position and reads its verse text; position 0
     * is the header.
     */
    private static String verseAt(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.autteredTomorro);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.hyjwecIndigna)).getText().toString();
    }

    @Test
    public void favoriteToggledFromTheReaderAndTheListChangesTheFavorites() {
        Intent genesis = new Intent(app, ReaderActivity.class).putExtra("Book", 1).putExtra("Chap", 1);
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, genesis).setup().get();
        Rows.loaded(reader, 31);
        assertTrue(Rows.menu(reader, 2, R.id.fav));

        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        Rows.loaded(favorites, 2);
        assertTrue(verseAt(favorites, 1).startsWith("And the earth was without form"));
        Rows.menu(favorites, 1, R.id.fav);
        Rows.loaded(favorites, 1);
        assertTrue(verseAt(favorites, 1).startsWith("For God so loved the world"));
    }

    @Test
    public void aRecycledRowOffersNoEarlierVersesNote() {
        Intent genesis = new Intent(app, ReaderActivity.class).putExtra("Book", 1).putExtra("Chap", 1);
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, genesis).setup().get();
        Rows.loaded(reader, 31);
        Rows.menu(reader, 2, R.id.fav);
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = Rows.loaded(favorites, 2);
        View row = list.getAdapter().getView(2, null, list); // John 3:16, with a note
        assertTrue(noteCopyOffered(favorites, list, row, 2));
        list.getAdapter().getView(1, row, list); // Genesis 1:2, without one
        assertFalse(noteCopyOffered(favorites, list, row, 1));
    }

    /**
     * Builds a real context menu through the activity's own onCreateContextMenu, using the same
     * menu info a long press would carry, and reports whether item 7777 was added.
     */
    private static boolean noteCopyOffered(Activity activity, ListView list, View row, int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, list,
                new AdapterView.AdapterContextMenuInfo(row, position, list.getAdapter().getItemId(position)));
        return menu.findItem(7777) != null;
    }

    @Test
    public void colourSheetMarksFromBothListsAndUnmarkingClears() {
        MarkedActivity marked = Robolectric.buildActivity(MarkedActivity.class).setup().get();
        Rows.loaded(marked, 1);

        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        Rows.loaded(favorites, 1);
        Rows.menu(favorites, 1, R.id.mark);
        Button green = ShadowDialog.getLatestDialog().findViewById(R.id.green);
        // The swatch must carry its colour as a plain ColorDrawable background with no tint list;
        // the exact value is checked.
        assertNull(green.getBackgroundTintList());
        assertEquals(0xFFA5D6A7, ((ColorDrawable) green.getBackground()).getColor());
        green.performClick();

        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class).setup().get();
        Rows.loaded(notes, 1);
        Rows.menu(notes, 1, R.id.mark);
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();

        // Rebuilt so the list is queried again after the marks were saved.
        marked = Robolectric.buildActivity(MarkedActivity.class).setup().get();
        Rows.loaded(marked, 3);
        assertTrue(verseAt(marked, 2).startsWith("The LORD is my shepherd"));
        assertTrue(verseAt(marked, 3).startsWith("For God so loved the world"));

        Rows.menu(marked, 1, R.id.mark);
        Rows.loaded(marked, 2);
        assertTrue(verseAt(marked, 1).startsWith("The LORD is my shepherd"));
    }
}
