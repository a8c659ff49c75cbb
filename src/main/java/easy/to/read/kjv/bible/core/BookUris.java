package easy.to.read.kjv.bible.core;

import android.net.Uri;

/**
 * The content URIs of BibleProvider. One instance holds them, so callers may compare them by
 * reference.
 */
public class BookUris {

    public static final String AUTHORITY = "easy.to.read.kjv.bible.provider";
    private static final BookUris instance = new BookUris();

    public final Uri allBooksUri = uri("books");
    public final Uri oldTestamentUri = uri("books/old");
    public final Uri newTestamentUri = uri("books/new");
    /** The book number goes in the sort-order argument. */
    public final Uri chaptersUri = uri("chapters");
    public final Uri versesUri = uri("verses");
    public final Uri favoritesUri = uri("favorites");
    public final Uri notesUri = uri("notes");
    public final Uri markedUri = uri("marked");

    public static BookUris getInstance() {
        return instance;
    }

    private static Uri uri(String path) {
        return Uri.parse("content://" + AUTHORITY + "/" + path);
    }
}
