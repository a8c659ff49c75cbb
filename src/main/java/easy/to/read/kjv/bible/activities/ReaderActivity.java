/*
 * Shows one chapter of one book. onCreate takes the book and chapter from the intent and records
 * the opened position for the "Remember" action. The inherited loader then queries the verses URI
 * for that chapter, and title() labels the screen.
 */
package easy.to.read.kjv.bible.activities;

import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import easy.to.read.kjv.bible.core.BookUris;

import java.util.Arrays;

/**
 * The reader: the verses of chapter Chap of book Book, scrolled to verse Ver, with the verse
 * actions of the favorites list. Without extras it opens at the first chapter of the first book.
 */
public class ReaderActivity extends FavoritesActivity {

    private int book, chapter;

    @Override
    protected void onCreate(Bundle bundle) {
        // Read before super.onCreate, so any call the superclass makes during it to onCreateLoader
        // or title already sees them. A missing extra falls back to 1.
        book = getIntent().getIntExtra("Book", 1);
        chapter = getIntent().getIntExtra("Chap", 1);
        super.onCreate(bundle);
        // The chapter shown is the one the "Remember" action opens again.
        appInfo.saveVerse(this, "rememberVerse", Arrays.asList(String.valueOf(getIntent().getIntExtra("ChapQuant", 0)),
                "", String.valueOf(book), bibleDatabase.getBookName(book), String.valueOf(getIntent().getIntExtra("Ver", 1)),
                String.valueOf(chapter), "", "0"));
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Loads the rows of verses whose libro and capitulo match, in numero order; for Book 1,
        // Chap 3 the arguments are {"1", "3"}. The loader id and bundle are not used.
        return new CursorLoader(this, BookUris.getInstance().versesUri, null, "libro = ? AND capitulo = ?",
                new String[]{String.valueOf(book), String.valueOf(chapter)}, "numero");
    }

    @Override
    protected String title() {
        // Gives the book name, a space, then the chapter, so chapter 3 ends in " 3".
        return bibleDatabase.getBookName(book) + " " + chapter;
    }
}
