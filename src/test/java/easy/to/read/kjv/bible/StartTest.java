/*
 * Drives the app's start-up path under Robolectric, which runs activities on the JVM and records
 * the intents they start instead of launching them. The first test checks that a launch with no
 * stored run count goes to the intro, and that once numRun is stored the launch hands over to a
 * home screen whose book grid fills. The second builds the intro with chosen flags, steps through
 * its pages with the button, and checks that the last press opens home and finishes the intro.
 */
package easy.to.read.kjv.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;


import easy.to.read.kjv.bible.activities.IntroActivity;
import easy.to.read.kjv.bible.ui.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsIntroThenHomeWithBooks() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Robolectric gives each test a fresh application with empty preferences, which is what
        // makes this launch a first run.
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());

        // commit writes synchronously, so the second LaunchActivity built below already reads
        // numRun as 1.
        RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", 0).edit().putInt("numRun", 1).commit();
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        next = shadowOf(launch).getNextStartedActivity();
        assertEquals("Splash", next.getStringExtra("sweptAlemeth"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        GridView grid = main.findViewById(R.id.pzebuluGood);
        // The count is checked through Await.until rather than read once; 66 is the number of
        // books in the King James Bible.
        assertTrue(Await.until(() -> grid.getAdapter().getCount() == 66));
    }

    @Test
    public void introShowsThePagesItsFlagsChooseAndDoneOpensHome() {
        Intent flags = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class)
                .putExtra("Perm_State", true).putExtra("Is_Xiaomi", true);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, flags).setup().get();
        ViewPager pager = intro.findViewById(R.id.intro_pager);
        Button next = intro.findViewById(R.id.button);
        // Each page shows one entry of this array, so expected holds indexes into it: with these
        // flags, entries 2 and 4 are left out and five pages are shown.
        String[] texts = intro.getResources().getStringArray(R.array.intro_pages);
        int[] expected = {0, 1, 3, 5, 6}; // location and overlay missing, a Xiaomi phone
        assertEquals(expected.length, pager.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            // instantiateItem returns the page's fragment, whose root view must be the TextView
            // itself, or this cast fails.
            TextView page = (TextView) ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
            assertEquals(texts[expected[i]], page.getText().toString());
            // Checking the current item and that nothing was started before each click proves that
            // every press moves exactly one page forward and that home opens only after the last
            // page.
            assertEquals(i, pager.getCurrentItem());
            assertNull(shadowOf(intro).getNextStartedActivity());
            next.performClick();
        }
        // By now the button has been pressed five times, the last time on the final page, and its
        // label has become the done text.
        assertEquals(intro.getString(R.string.intro_done), next.getText().toString());
        Intent home = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("IntroActivity", home.getStringExtra("sweptAlemeth"));
        assertTrue(intro.isFinishing());
    }
}
