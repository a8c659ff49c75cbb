/*
 * Creates chapter-grid cells through SimpleCursorAdapter and stores a ViewHolder as each cell's
 * tag, so later code can reach the cell's number TextView with getTag instead of another
 * findViewById. Binding cursor columns to views stays with the base class.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import easy.to.read.kjv.bible.R;

/**
 * Binds the chapter grid; each cell carries its ViewHolder as tag.
 */
public class ChapterCursorAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        public TextView textView;
    }

    public ChapterCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        // The inflated layout must contain R.id.chapter_number; if it does not, textView stays
        // null.
        holder.textView = view.findViewById(R.id.chapter_number);
        view.setTag(holder);
        return view;
    }
}
