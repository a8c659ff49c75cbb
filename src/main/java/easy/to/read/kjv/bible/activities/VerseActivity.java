/*
 * Shows a single verse and its reference. When the intent's "sweptAlemeth" extra equals "Daily",
 * the text and reference come from the extras; otherwise one row from getRandomVerse supplies
 * them. Either way show() fills the two text views.
 */
package easy.to.read.kjv.bible.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import easy.to.read.kjv.bible.BaseActivity;
import easy.to.read.kjv.bible.R;

/**
 * One verse: the daily verse its extras carry ("Daily"), or else a random verse.
 */
public class VerseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verse);
        if (analytics != null) analytics.logScreen(this, "Verse");
        Bundle extras = getIntent().getExtras();
        // Calling equals on the literal keeps a missing "sweptAlemeth" string from throwing;
        // missing int extras read as 0.
        if (extras != null && "Daily".equals(extras.getString("sweptAlemeth"))) {
            show(extras.getString("v_text"), extras.getString("b_name"), extras.getInt("c_number"),
                    extras.getInt("v_number"));
        } else {
            // Try-with-resources closes the cursor. Columns 4, 5, 2 and 3 are texto, nombre,
            // capitulo and numero in getRandomVerse's select list.
            try (Cursor verse = bibleDatabase.getRandomVerse()) {
                // An empty result leaves both views as the layout set them.
                if (verse.moveToFirst()) show(verse.getString(4), verse.getString(5), verse.getInt(2), verse.getInt(3));
            }
        }
    }

    /**
     * The reference reads as book name, chapter, colon, verse, so chapter 3 verse 16 gives " 3:16"
     * after the name.
     */
    private void show(String text, String bookName, int chapter, int verse) {
        ((TextView) findViewById(R.id.verse_text)).setText(text);
        ((TextView) findViewById(R.id.verse_reference)).setText(bookName + " " + chapter + ":" + verse);
    }
}
