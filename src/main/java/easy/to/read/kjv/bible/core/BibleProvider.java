/*
 * Answers reads for fixed URI paths by mapping each path to a query on the shared BibleDatabase
 * helper, and the caller closes the cursor it returns. Most paths ignore the caller's selection
 * and apply their own filter and _id order. /verses passes selection, arguments and sort order
 * through unchanged, and /chapters takes the book id through the sortOrder argument. Writes and
 * getType are not supported.
 */
package easy.to.read.kjv.bible.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import easy.to.read.kjv.bible.R;

/**
 * Read-only provider over the Bible database; the paths are those of BookUris.
 */
public class BibleProvider extends ContentProvider {

    /** Chapters 1 to the book's chapter count. */
    private static final String CHAPTERS = "WITH RECURSIVE c(capitulo) AS (SELECT 1 UNION ALL"
            + " SELECT capitulo + 1 FROM c WHERE capitulo < (SELECT capitulos FROM books WHERE _id = ?))"
            + " SELECT capitulo AS _id, capitulo FROM c";

    private BibleDatabase database;

    @Override
    public boolean onCreate() {
        // Shares the single helper with the activities, so provider reads see their writes.
        database = BibleDatabase.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = database.getReadableDatabase();
        // The old testament holds the first gpersiGcqhx books.
        String[] oldBooks = {getContext().getString(R.string.gpersiGcqhx)};
        // Matches on the path alone; query parameters are ignored.
        switch (uri.getPath()) {
            case "/books":
                return db.query("books", projection, null, null, null, null, "_id");
            case "/books/old":
                // The same bound splits the books: _id up to it gives the old list, above it the
                // new one.
                return db.query("books", projection, "_id <= ?", oldBooks, null, null, "_id");
            case "/books/new":
                return db.query("books", projection, "_id > ?", oldBooks, null, null, "_id");
            case "/chapters":
                // sortOrder carries the book _id here. The recursive CTE counts up from 1 while
                // below that book's capitulos, so capitulos 3 yields rows 1, 2 and 3, each with
                // _id equal to capitulo. An unknown book makes the limit NULL and leaves only row
                // 1. Projection is ignored.
                return db.rawQuery(CHAPTERS, new String[]{sortOrder});
            case "/verses":
                // The only path that uses the caller's selection, arguments and sort order.
                return db.query("verses", projection, selection, selectionArgs, null, null, sortOrder);
            case "/favorites":
                // Fixed filters apply here and on the next two paths: the caller's selection and
                // sort are ignored, but its projection is used.
                return db.query("verses", projection, "fav = 1", null, null, null, "_id");
            case "/notes":
                return db.query("verses", projection, "notas <> ''", null, null, null, "_id");
            case "/marked":
                return db.query("verses", projection, "mark > 0", null, null, null, "_id");
            default:
                // Any other path throws rather than returning an empty cursor.
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes go through BibleDatabase directly; through the provider they always throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
