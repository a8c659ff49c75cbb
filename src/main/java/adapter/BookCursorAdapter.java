/*
 * A SimpleCursorAdapter that adds nothing to the base binding: the constructor passes every
 * argument straight to the superclass, and the nested Listener interface declares no methods.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

/**
 * Binds the books of the home grid.
 */
public class BookCursorAdapter extends SimpleCursorAdapter {

    /** Listener the home screen keeps for its tabs. */
    public interface Listener {
    }

    public BookCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }
}
