/*
 * Owns the SQLite file bible.db. One shared helper per application context builds it from the
 * bible.sql asset on first open. Small query and update methods read book data or change per-verse
 * columns (mark, fav, notas with its date). Reads use getReadableDatabase and writes
 * getWritableDatabase on that same helper. The caller must close the cursor from getRandomVerse,
 * while the other methods close their own.
 */
package easy.to.read.kjv.bible.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Date;

/**
 * The Bible database, created from the asset bible.sql (one statement a line). Verses carry a
 * mark code (0 unmarked, 1 to 10 a colour), a favorite flag and a note.
 */
public class BibleDatabase extends SQLiteOpenHelper {

    /**
     * Holds the single cached helper, guarded by the synchronized getInstance.
     */
    private static BibleDatabase instance;
    private final Context context;

    /**
     * Private, so getInstance is the only way to build one; it opens version 1 of bible.db with
     * the default cursor factory.
     */
    private BibleDatabase(Context app) {
        super(app, "bible.db", null, 1);
        this.context = app;
    }

    /** The one helper of the application, so every reader sees every write. */
    public static synchronized BibleDatabase getInstance(Context context) {
        // Keying on the application context keeps the helper from holding an activity; a helper is
        // rebuilt only when that context differs from the cached one.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new BibleDatabase(app);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when bible.db does not yet exist. Each non-blank line is executed as one complete
        // statement, so a statement split over several lines would fail.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("bible.sql"),
                StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty()) db.execSQL(line);
            }
        } catch (IOException e) {
            // Rethrown unchecked so the database open fails and the creation is not committed.
            throw new IllegalStateException("bible.sql", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Sets the verse's mark code; true when the verse was found. */
    public boolean markVerse(String verseId, int code) {
        // update returns the number of rows changed, so 0 means no verse has this _id.
        return setVerse(verseId, "mark", code) > 0;
    }

    /** Adds the verse to the favorites or takes it out; true when it is a favorite now. */
    public boolean toggleFavorite(String verseId) {
        // Reads the current flag and writes its opposite in two separate calls; the value returned
        // is the one written, not re-read.
        boolean favorite = !isFavorite(verseId);
        setVerse(verseId, "fav", favorite ? 1 : 0);
        return favorite;
    }

    public boolean isFavorite(String verseId) {
        // Counts rows matching both the _id and fav = 1, so any count above 0 means a favorite.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "verses", "_id = ? AND fav = 1",
                new String[]{verseId}) > 0;
    }

    /** The book's number, which keys the commentary and cross references. */
    public int getBookNumber(int book) {
        // longForQuery takes the first column of the first row and throws SQLiteDoneException when
        // no book has this _id.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT numero FROM books WHERE _id = ?",
                new String[]{String.valueOf(book)});
    }

    /** The name shown for the book. */
    public String getBookName(int book) {
        return bookColumn("nombre", book);
    }

    /** The book's short key, such as "Gen". */
    public String getBookKey(int book) {
        return bookColumn("clave", book);
    }

    /** Commentary on a verse, or null. */
    public String getCommentary(int bookNumber, int chapter, int verse) {
        return verseText("commentary", bookNumber, chapter, verse);
    }

    /** Cross reference of a verse as "Title|text", or null. */
    public String getCrossReferences(int bookNumber, int chapter, int verse) {
        return verseText("crossrefs", bookNumber, chapter, verse);
    }

    /** The verse's note, empty when it has none. */
    public String getNote(int verseId) {
        return DatabaseUtils.stringForQuery(getReadableDatabase(), "SELECT notas FROM verses WHERE _id = ?",
                new String[]{String.valueOf(verseId)});
    }

    /** Saves the verse's note with today's date; an empty note deletes it. */
    public void saveNote(int verseId, String note) {
        ContentValues values = new ContentValues();
        values.put("notas", note);
        // An empty note also clears the date; otherwise the date is today's, in the default
        // locale's date format.
        values.put("date", note.isEmpty() ? "" : DateFormat.getDateInstance().format(new Date()));
        // An _id with no row updates nothing and reports nothing.
        getWritableDatabase().update("verses", values, "_id = ?", new String[]{String.valueOf(verseId)});
    }

    /** One random verse with its book's name and chapter count. */
    public Cursor getRandomVerse() {
        // Callers depend on the column order: 0 _id, 1 libro, 2 capitulo, 3 numero, 4 texto, 5
        // nombre, 6 capitulos. ORDER BY RANDOM() LIMIT 1 picks one joined row.
        return getReadableDatabase().rawQuery("SELECT v._id, v.libro, v.capitulo, v.numero, v.texto, b.nombre,"
                + " b.capitulos FROM verses v JOIN books b ON b._id = v.libro ORDER BY RANDOM() LIMIT 1", null);
    }

    private int setVerse(String verseId, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Returns the count of updated rows, which markVerse tests and toggleFavorite ignores.
        return getWritableDatabase().update("verses", values, "_id = ?", new String[]{verseId});
    }

    private String bookColumn(String column, int book) {
        // The column name is spliced into the SQL text, so it must be a real column, and the
        // callers pass only fixed names. A book with no row throws SQLiteDoneException.
        return DatabaseUtils.stringForQuery(getReadableDatabase(), "SELECT " + column + " FROM books WHERE _id = ?",
                new String[]{String.valueOf(book)});
    }

    private String verseText(String table, int bookNumber, int chapter, int verse) {
        // The table name is spliced into the SQL, and both callers pass fixed names. The key is
        // the book number from getBookNumber, not the book's _id.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT texto FROM " + table
                        + " WHERE libro = ? AND capitulo = ? AND numero = ?",
                new String[]{String.valueOf(bookNumber), String.valueOf(chapter), String.valueOf(verse)})) {
            // Only the first matching row is read; no row gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
