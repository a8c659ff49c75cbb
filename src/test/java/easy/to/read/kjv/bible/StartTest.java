package easy.to.read.kjv.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;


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
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());

        RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", 0).edit().putInt("numRun", 1).commit();
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        next = shadowOf(launch).getNextStartedActivity();
        assertEquals("Splash", next.getStringExtra("sweptAlemeth"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        GridView grid = main.findViewById(R.id.pzebuluGood);
        assertTrue(Await.until(() -> grid.getAdapter().getCount() == 66));
    }
}
