/*
 * Tests VerseActivity's two modes, chosen by the sweptAlemeth extra, and the preference screen
 * SettingsActivity shows. Random mode is checked against the provider's verses table; Daily mode
 * must show the verse carried in its intent.
 */
package easy.to.read.kjv.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import easy.to.read.kjv.bible.activities.VerseActivity;
import easy.to.read.kjv.bible.core.BookUris;
import easy.to.read.kjv.bible.core.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static String shown(VerseActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void randomShowsAVerseOfTheBible() {
        Intent random = new Intent(RuntimeEnvironment.getApplication(), VerseActivity.class).putExtra("sweptAlemeth", "Random");
        VerseActivity screen = Robolectric.buildActivity(VerseActivity.class, random).setup().get();
        try (Cursor verse = screen.getContentResolver().query(BookUris.getInstance().versesUri, null, "texto = ?",
                new String[]{shown(screen, R.id.verse_text)}, null)) {
            assertEquals(1, verse.getCount());
            verse.moveToFirst();
            assertTrue(shown(screen, R.id.verse_reference).endsWith(" " + verse.getInt(verse.getColumnIndexOrThrow("capitulo"))
                    + ":" + verse.getInt(verse.getColumnIndexOrThrow("numero"))));
        }
    }

    @Test
    public void dailyShowsTheVerseItCarries() {
        Intent daily = new Intent(RuntimeEnvironment.getApplication(), VerseActivity.class).putExtra("sweptAlemeth", "Daily")
                .putExtra("v_text", "Jesus wept.").putExtra("b_name", "John").putExtra("c_number", 11).putExtra("v_number", 35);
        VerseActivity screen = Robolectric.buildActivity(VerseActivity.class, daily).setup().get();
        assertEquals("Jesus wept.", shown(screen, R.id.verse_text));
        assertEquals("John 11:35", shown(screen, R.id.verse_reference));
    }

    @Test
    public void settingsShowTheDailyVerseTime() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The preference fragment is expected in android.R.id.content; both keys must exist on it.
        PreferenceFragmentCompat shown = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertNotNull(shown.findPreference("verTime"));
        assertNotNull(shown.findPreference("pref_perm_location"));
    }
}
