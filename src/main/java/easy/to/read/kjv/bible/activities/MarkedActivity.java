/*
 * Keeps the favorites screen and changes only its data source and title. onCreateLoader queries
 * markedUri with no projection, selection or sort order, so every row and column of that URI is
 * returned.
 */
package easy.to.read.kjv.bible.activities;

import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import easy.to.read.kjv.bible.R;
import easy.to.read.kjv.bible.core.BookUris;

/**
 * The marked verses, with the rows and actions of the favorites list.
 */
public class MarkedActivity extends FavoritesActivity {

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return new CursorLoader(this, BookUris.getInstance().markedUri, null, null, null, null);
    }

    @Override
    protected String title() {
        return getResources().getString(R.string.marked_title);
    }
}
