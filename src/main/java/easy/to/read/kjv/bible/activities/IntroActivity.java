/*
 * Builds an introduction pager whose pages depend on which permissions are still missing and which
 * device flags are set. onCreate reads grant and device flags from the intent extras and feature
 * switches from preferences, then fills pageTypes with page type codes: 0 first, 6 last, and 1 to
 * 5 only where their condition holds. The pager adapter receives that list and the tabs follow the
 * pager. The next button moves forward a page, or calls appInfo.finishIntro when its label reads
 * done on the last page, and the page listener keeps that label in step with the position.
 */
package easy.to.read.kjv.bible.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import easy.to.read.kjv.bible.BaseActivity;
import easy.to.read.kjv.bible.R;

import java.util.ArrayList;
import java.util.List;

import adapters.IntroPagerAdapter;

public class IntroActivity extends BaseActivity {

    private ViewPager pager;
    private Button nextButton;
    private int findState;
    private int stateFlag;
    private boolean locationGranted;
    private boolean stateGranted;
    private boolean overlayGranted;
    private boolean isChinese = false, isXiaomi = false;
    private boolean chineseGranted;
    /**
     * Ordered page type codes handed to the adapter; filled once in onCreate.
     */
    private List<Integer> pageTypes = new ArrayList<>();
    private boolean xiaomiGranted;
    private int fontSize;
    private int pageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the title bar
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_intro);
        appInfo.setupWindow(context, this.getWindow());
        // Log the screen view
        if (analytics != null) {
            analytics.logScreen(this, "Intro");
        }
        Bundle bundle = getIntent().getExtras();
        // Without extras every grant and device flag stays false, so the pages gated on missing
        // grants then depend only on the preference switches below.
        if (bundle != null && !bundle.isEmpty()) {
            locationGranted =
                    bundle.getBoolean("Perm_Location", false);
            stateGranted =
                    bundle.getBoolean("Perm_State", false);
            overlayGranted =
                    bundle.getBoolean("Perm_Overlay", false);
            chineseGranted =
                    bundle.getBoolean("Perm_Chinese", false);
            xiaomiGranted =
                    bundle.getBoolean("Perm_Xiaomi", false);
            isChinese = bundle.getBoolean("Is_Chinese", false);
            isXiaomi = bundle.getBoolean("Is_Xiaomi", false);
        }
        // findState switches the location page on, and stateFlag the state and overlay pages; each
        // falls back to a string resource when unset, and stays 0 when prefs is null.
        if (prefs != null) {
            findState =
                    prefs.getInt("find", Integer.parseInt(getString(R.string.default_find)));
            stateFlag =
                    prefs.getInt("state", Integer.parseInt(getString(R.string.default_state)));
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.default_font_size)));
        }
        // The first page is always shown
        pageTypes.add(0);
        // Example: location not granted, findState 1, stateFlag 0, neither Chinese nor Xiaomi
        // gives the list 0, 1, 6.
        if (!locationGranted && findState == 1) {
            pageTypes.add(1);
        }
        if (!stateGranted && stateFlag == 1) {
            pageTypes.add(2);
        }
        if (!overlayGranted && stateFlag == 1) {
            pageTypes.add(3);
        }
        if (isChinese && !chineseGranted) {
            pageTypes.add(4);
        }
        if (isXiaomi && !xiaomiGranted) {
            pageTypes.add(5);
        }
        pageTypes.add(6);
        // Instantiate the ViewPager and PagerAdapter.
        pager = findViewById(R.id.intro_pager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        nextButton = findViewById(R.id.button);
        IntroPagerAdapter pagerAdapter =
                new IntroPagerAdapter(getSupportFragmentManager(),
                        FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pageTypes);
        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);
        // pageCount is read from the adapter once; both the button and the page listener compare
        // positions against it.
        pageCount = pagerAdapter.getCount();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*  When the last page and pressed done, then Intro screen goes */
                if (nextButton.getText().toString().equals(getResources()
                        .getString(R.string.intro_done))) {
                    if (pager.getCurrentItem() + 1 == pageCount) {
                        appInfo.finishIntro(context, "IntroActivity");
                    }
                }
                // move to next page
                if (pager.getCurrentItem() < pageCount) {
                    // The pager moves forward on every tap, including the tap that finishes the
                    // intro.
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });
        // Update the button label when the page changes
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Show the done label on the last page
                if (position == pageCount - 1) {
                    // With pageCount 3 only position 2 takes this branch; positions 0 and 1 get
                    // the next label.
                    nextButton.setText(R.string.intro_done);
                } else {
                    nextButton.setText(R.string.intro_next);
                }
            }

        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same scaling as the chapters screen: a fontSize of 3 gives "1.3f" and a scale of 1.3.
        String fontSizeFormat = "1." + fontSize + "f";
        float fontScale = Float.parseFloat(fontSizeFormat);
        appInfo.applyFontScale(this, getResources().getConfiguration(), fontScale);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
