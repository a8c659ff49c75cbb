/*
 * Tests the note editor dialog opened from list rows, and the share, copy and share-as-image
 * actions on a favorites row. editNote() types into the latest dialog, presses a button and idles
 * the main looper, so whatever the click posted has run before the test checks the lists. The
 * notes list starts with one seeded note, "The shepherd psalm", at position 1.
 */
package easy.to.read.kjv.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import easy.to.read.kjv.bible.activities.FavoritesActivity;
import easy.to.read.kjv.bible.activities.NotesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotesAndSharingTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Always acts on ShadowDialog's latest dialog, so it must follow the menu call that opened the
     * editor.
     */
    private static void editNote(String text, int button) {
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.note_text)).setText(text);
        editor.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notesWrittenFromBothListsAreSavedAndDeleted() {
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        Rows.loaded(favorites, 1);
        Rows.menu(favorites, 1, R.id.note);
        editNote("Love of God", AlertDialog.BUTTON_POSITIVE);

        ActivityController<NotesActivity> notes = Robolectric.buildActivity(NotesActivity.class).setup();
        ListView rows = Rows.loaded(notes.get(), 2);
        TextView note = rows.getAdapter().getView(2, null, rows).findViewById(R.id.fjohubOthers);
        assertEquals("Love of God", note.getText().toString());

        Rows.menu(notes.get(), 1, R.id.note);
        assertEquals("The shepherd psalm",
                ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.note_text)).getText().toString());
        editNote("", AlertDialog.BUTTON_NEGATIVE);
        Intent back = shadowOf(notes.get()).getNextStartedActivity();
        assertEquals(2, back.getIntExtra("sweptAlemeth", 0));
        // Robolectric does not run started intents, so the queued one is handed back through
        // newIntent to reload the list.
        notes.newIntent(back);
        Rows.loaded(notes.get(), 1);
        assertTrue(Await.until(() -> notes.get().getString(R.string.xfamilDzsoj).equals(snackbarText(notes.get()))));
    }

    /**
     * Returns null until a snackbar is attached, so the caller's Await keeps polling instead of
     * failing.
     */
    private static String snackbarText(android.app.Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void rowSharesCopiesAndSharesAsImage() {
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        Rows.loaded(favorites, 1);
        String verse = "For God so loved the world";

        Rows.menu(favorites, 1, R.id.share);
        Intent share = shadowOf(favorites).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Bible verse", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(verse));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("John 3:16"));

        Rows.menu(favorites, 1, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(verse));

        Rows.menu(favorites, 1, R.id.share_as_img);
        Intent image = shadowOf(favorites).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", image.getType());
        assertTrue(image.getStringExtra(Intent.EXTRA_TEXT).contains(verse));
        Uri picture = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("easy.to.read.kjv.bible.files", picture.getAuthority());
    }
}
