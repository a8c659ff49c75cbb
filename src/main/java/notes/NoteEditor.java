/*
 * Shows a dialog for one verse's note, filled from BibleDatabase.getNote, and writes the result
 * back through saveNote. Both buttons end in save: the positive one with the trimmed text, the
 * negative one with an empty string. A note of only spaces therefore saves as empty, just like a
 * delete. The dialog is kept in a field so that release can dismiss it when the caller goes away.
 */
package notes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import easy.to.read.kjv.bible.R;
import easy.to.read.kjv.bible.core.BibleDatabase;
import easy.to.read.kjv.bible.activities.NotesActivity;

/**
 * Edits the note of one verse in a dialog: save keeps the text, delete (or an empty text) removes
 * the note.
 */
public enum NoteEditor {
    INSTANCE;

    private Dialog dialog;

    /**
     * mode 2 is the notes list: it is brought back with sweptAlemeth 1 (saved) or 2 (deleted) so
     * it reloads.
     */
    public void open(Context context, int verseId, int mode) {
        BibleDatabase db = BibleDatabase.getInstance(context);
        EditText text = new EditText(context);
        text.setId(R.id.note_text);
        text.setText(db.getNote(verseId));
        // A second open replaces the field, so release closes only the latest dialog.
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.note_title)
                .setView(text)
                .setPositiveButton(R.string.note_save,
                        (d, which) -> save(context, db, verseId, text.getText().toString().trim(), mode))
                .setNegativeButton(R.string.note_delete, (d, which) -> save(context, db, verseId, "", mode))
                .show();
    }

    private void save(Context context, BibleDatabase db, int verseId, String note, int mode) {
        db.saveNote(verseId, note);
        // Other modes only write to the database.
        if (mode == 2) {
            Intent back = new Intent(context, NotesActivity.class);
            // SINGLE_TOP with CLEAR_TOP brings an existing notes list to the front and hands it
            // this intent, rather than stacking a new copy.
            back.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            back.putExtra("sweptAlemeth", note.isEmpty() ? 2 : 1);
            context.startActivity(back);
        }
    }

    /** Closes an editor still open. */
    public void release() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
