/*
 * Creates verse rows through SimpleCursorAdapter and caches every row subview in a ViewHolder
 * stored as the view's tag. Column binding stays with the base class. Callers such as
 * NotesActivity fetch the holder with getTag to restyle the row and attach click listeners to its
 * buttons.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import easy.to.read.kjv.bible.R;

/**
 * Binds verse rows (favorites, notes, marked, reader); each row carries its ViewHolder as tag.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        public TextView verseText, verseNumber, chapter, bookName, commentary, crossReference;
        public ImageView menuButton, shareButton;
    }

    /** listMode is the caller's kind of list; rows of every kind bind the same way. */
    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int listMode) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        // An id missing from the inflated layout leaves that holder field null, so each caller's
        // layout must hold every view it reads through the holder.
        holder.verseText = view.findViewById(R.id.hyjwecIndigna);
        holder.verseNumber = view.findViewById(R.id.tgravenTruth);
        holder.chapter = view.findViewById(R.id.hwaitDisea);
        holder.bookName = view.findViewById(R.id.book_name);
        holder.commentary = view.findViewById(R.id.commentary);
        holder.crossReference = view.findViewById(R.id.cross_reference);
        holder.menuButton = view.findViewById(R.id.menu_icon);
        holder.shareButton = view.findViewById(R.id.share_icon);
        view.setTag(holder);
        return view;
    }
}
