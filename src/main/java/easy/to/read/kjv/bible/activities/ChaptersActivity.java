/*
 * Shows the chapters of one book as a grid of numbers and opens the reader on the chapter that is
 * tapped. onCreate reads the book number and name from the launching intent, starts loader 112 and
 * builds the grid. The loader's cursor reaches the adapter in onLoadFinished, which also records
 * the chapter count that is passed to the reader. The chapter that appInfo reports as last opened
 * for this book is highlighted and scrolled to, and each tap stores the tapped chapter under
 * "last" plus the book name. The options menu opens other screens, toggles night mode and stores
 * the new mode, and onRestart relaunches the activity with its original intent.
 */
package easy.to.read.kjv.bible.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;

import easy.to.read.kjv.bible.AppConfig;
import easy.to.read.kjv.bible.BaseActivity;
import easy.to.read.kjv.bible.MainActivity;
import easy.to.read.kjv.bible.R;
import easy.to.read.kjv.bible.core.BookUris;
import easy.to.read.kjv.bible.core.SettingsActivity;
import easy.to.read.kjv.bible.ui.SubscriptionActivity;

import java.util.ArrayList;

import adapters.ChapterCursorAdapter;
import ads.AdManager;

/**
 * Implements the loader callbacks itself, so the chapter cursor reaches the adapter only after the
 * query has run. Fields set in onCreate are read later by the click listener, the menu handlers
 * and the lifecycle methods.
 */
public class ChaptersActivity
        extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Cursor column bound by the adapter; it pairs by index with viewIds, so the one "capitulo"
     * column fills the chapter_number view of each cell.
     */
    String[] columns = {
            "capitulo"
    };

    int[] viewIds = {R.id.chapter_number};
    private int fontSize;
    private int modType;
    private TextView titleView;
    private ChapterCursorAdapter chapterAdapter;
    /**
     * Holder of the row most recently built by getView; it is overwritten for every row, not only
     * the highlighted one, and cleared in onDestroy.
     */
    private ChapterCursorAdapter.ViewHolder selectedHolder;
    private GridView gridView;
    private TextView selectedText;
    /**
     * Becomes true once the title has been tapped to show an ad; onStop and onDestroy hide the ad
     * only when it is set.
     */
    private boolean adShown;
    private Dialog dialog;
    private String lastChapter;
    private AppCompatActivity activity;
    /**
     * Value of the "Daily" extra; a non-zero value makes a chapter tap finish this screen before
     * the reader opens.
     */
    private Integer dailyFlag;
    private String source;
    private Integer bookNumber;
    private String bookName;
    /**
     * Row count of the latest loaded cursor, sent to the reader as "ChapQuant"; it stays null
     * until onLoadFinished has run.
     */
    private Integer chapterCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapters);
        activity = this;

        appInfo.setupWindow(context, this.getWindow());
        AppConfig.counter = 0;
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // Log the screen view
        if (analytics != null) {
            analytics.logScreen(this, "Chapters");
        }
        /* Get values from previous activity */
        Bundle extras = getIntent().getExtras();
        // The loader, the adapter and the click listener are set up only when extras are present.
        // lastChapter is also set only inside this branch, so the scroll posted at the end of
        // onCreate runs only when the grid exists.
        if (extras != null) {
            // Bundle.getInt yields 0 for an absent key, so a missing "Daily" extra counts as not
            // daily.
            bookNumber = extras.getInt("Book");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            source = extras.getString("sweptAlemeth");

            // forceLoad makes the loader query right away instead of waiting; its cursor is
            // delivered to onLoadFinished, which fills the adapter built further down with a null
            // cursor.
            LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
            lastChapter = appInfo
                    .getLastChapter(context, bookName);
            // modType defaults to day mode; the menu uses it both for the night item's label and
            // for the direction of the toggle.
            modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
            fontSize = prefs.getInt("fontSize",
                    Integer.parseInt(context.getString(R.string.default_font_size)));
            int shortcutInstalled =
                    prefs.getInt("ShorcutInstalled", 0);
            int runCount = prefs.getInt("numRun", 0);
            int rateMeCall = prefs.getInt("rateMeCall", 0);
            // Startup work runs only when the "sweptAlemeth" extra marks this screen as opened
            // from "Main".
            if (source != null && source.equals("Main")) {
                if (appInfo.needsStartupTask(context)) {
                    appInfo.runStartupTask(context);
                }
            }
            // From the second run on, an even run count shows the rate dialog as long as
            // rateMeCall is 0; otherwise the shortcut is installed when its stored version differs
            // from appInfo's. For example, runCount 4 with rateMeCall 0 shows the dialog, while
            // runCount 5 goes to the shortcut check.
            if (runCount >= 2) {
                if (runCount % 2 == 0 && rateMeCall == 0) {
                    // The dialog is kept in a field so onDestroy can dismiss it.
                    dialog = appInfo.showRateDialog(context, "dial");
                } else if (shortcutInstalled != appInfo.getShortcutVersion(context)) {
                    if (appInfo.canInstallShortcut(context)) {
                        appInfo.installShortcut(context);
                    }
                }
            }
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                // The built-in title is hidden and a custom view shows the book name instead; that
                // view also receives the ad click listener further down.
                actionBar.setDisplayShowTitleEnabled(false);
                LayoutInflater mInflater = LayoutInflater.from(this);
                View mCustomView = mInflater
                        .inflate(R.layout.actionbar_title, null);
                titleView = mCustomView.findViewById(R.id.caboundeZmpkg);
                actionBar.setCustomView(mCustomView);
                actionBar.setDisplayShowCustomEnabled(true);
                if (titleView != null) {
                    titleView.setText(bookName);
                }
            }
            gridView = findViewById(R.id.chapter_grid);
            // Single choice mode means setItemChecked in getView leaves exactly one cell checked.
            gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            chapterAdapter = new ChapterCursorAdapter(this,
                    R.layout.item_chapter, null, columns, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
                // Restyles every cell as it is bound: the cell whose text equals lastChapter is
                // checked and drawn with the selected background and white text, and every other
                // cell gets the normal background and colour. Since the grid reuses cell views,
                // the else branch is what clears a highlight left on a reused view.
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    selectedHolder = (ChapterCursorAdapter.ViewHolder) row.getTag();
                    if (selectedHolder != null) {
                        TextView cur = selectedHolder.textView;
                        // Matching is done on the displayed text, so a lastChapter of "3" matches
                        // the cell that shows 3.
                        if (cur.getText().toString().equals(lastChapter)) {
                            gridView.setItemChecked(position, true);
                            cur.setBackground(
                                    androidx.core.content.ContextCompat
                                            .getDrawable(ChaptersActivity.this.context,
                                                    R.drawable.chapter_selected_background));
                            cur.setTextColor(
                                    getResources().getColor(android.R.color.white));
                        } else {
                            cur.setBackground(
                                    androidx.core.content.ContextCompat.getDrawable(
                                            ChaptersActivity.this.context,
                                            R.drawable.chapter_background));
                            cur.setTextColor(getResources().getColor(R.color.chapter_text));
                        }
                    }
                    return row;
                }
            };
            gridView.setAdapter(chapterAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Reads the chapter number back from the tapped cell's text rather than from the
                // cursor, styles the cell as pressed, stores the number as this book's last
                // chapter and opens ReaderActivity with the book, chapter, chapter count and name.
                @Override
                public void onItemClick(AdapterView<?> parent, View v,
                                        int position, long id) {
                    selectedText = v.findViewById(R.id.chapter_number);
                    Integer chapter = Integer.valueOf(selectedText.getText()
                            .toString());
                    v.setSelected(true);

                    selectedText
                            .setBackgroundResource(R.drawable.chapter_pressed_background);
                    selectedText.setTextColor(
                            getResources().getColor(android.R.color.white));
                    // Remember the last opened chapter of this book
                    SharedPreferences.Editor edit = prefs.edit();
                    // The key joins "last" and the book name, so a book named Genesis stores its
                    // chapter under "lastGenesis"; apply writes in the background.
                    edit.putString("last" + bookName,
                            String.valueOf(chapter));
                    edit.apply();

                    Intent readerIntent =
                            new Intent(ChaptersActivity.this,
                                    ReaderActivity.class);

                    readerIntent.putExtra("Book", bookNumber);
                    readerIntent.putExtra("Chap", chapter);
                    readerIntent.putExtra("ChapQuant", chapterCount);
                    readerIntent.putExtra("BookName", bookName);
                    readerIntent.putExtra("sweptAlemeth", "Chap");

                    // For a daily launch this screen finishes before the reader starts, so back
                    // from the reader does not return here.
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(readerIntent);

                }

            });
        }
        if (titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows an ad for this book number and sets adShown so the ad is hidden again
                    // on stop and on destroy.
                    AdManager.INSTANCE.show(context, bookNumber);
                    adShown = true;
                }
            });

        }

        if (lastChapter != null) {
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    // Posting runs this after onCreate returns. Chapter N stands at grid position
                    // N - 1, and a non-numeric value would throw here.
                    gridView.setSelection(Integer.parseInt(lastChapter) - 1);
                }
            });
        }
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The book number is handed over in the sortOrder argument of the CursorLoader, with no
        // projection, selection or arguments; the provider behind chaptersUri receives it there.
        Uri uri = BookUris.getInstance().chaptersUri;
        return new androidx.loader.content.CursorLoader(this, uri, null, null,
                null, String
                .valueOf(bookNumber));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Enable group dividers in the menu
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.menu_chapters, menu);

        MenuItem night = menu.findItem(R.id.menu_night);
        MenuItem home = menu.findItem(R.id.menu_home);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        // Home is made visible in code, whatever the menu resource declares for it.
        home.setVisible(true);
        /* Hide store and video items when they are disabled */
        if (!appInfo.isFeatureEnabled(context, "str")) {
            store.setVisible(false);
        }
        if (!appInfo.isFeatureEnabled(context, "vid")) {
            video.setVisible(false);
        }
        // In night mode the item offers the day label instead.
        if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
            night.setTitle(
                    getResources().getString(R.string.day_mode));
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The default handling runs first and finishes this screen; when it was opened with source
        // "Remember", the main screen is then started carrying the same marker.
        super.onBackPressed();
        if (source != null) {
            if (source.equals("Remember")) {
                Intent mIntent =
                        new Intent(this, MainActivity.class);
                mIntent.putExtra("sweptAlemeth", "Remember");
                startActivity(mIntent);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the cursor and the adapter from the grid, hides an ad that was shown and closes
        // the rate dialog when one was created.
        super.onDestroy();
        if (chapterAdapter != null) {
            chapterAdapter.swapCursor(null);
        }
        if (gridView != null) {
            gridView.setAdapter(null);
        }
        if (selectedHolder != null) {
            selectedHolder = null;
        }
        if (adShown) {
            AdManager.INSTANCE.hide();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
    }

    /**
     * Each branch logs a "Chapter menu" click with its own label when analytics is present, then
     * acts; branches without their own return reach the final return true, and unknown items go to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == R.id.menu_home) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu",
                                "Click", "Home");
            }
            Intent mHome = new Intent(this, MainActivity.class);
            startActivity(mHome);

            // If Daily Verses is clicked
        } else if (itemId == R.id.menu_daily) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu",
                                "Click", "Daily");
            }
            // The saved daily verse is read by index: 0 chapter count, 1 verse text, 2 book id, 3
            // book name, 4 verse number, 5 chapter number and 7 background image, with index 6
            // left unread. An empty list makes the item do nothing beyond logging.
            ArrayList<String> dailyData = appInfo.getSavedVerse(context,
                    "dailyVerse");
            if (dailyData.size() > 0) {
                int chapQuant = Integer.parseInt(dailyData.get(0));
                String verseText = dailyData.get(1);
                int dailyBookId =
                        Integer.parseInt(dailyData.get(2));
                String dailyBookName = dailyData.get(3);
                String verNumber = dailyData.get(4);
                int chapNumber = Integer.parseInt(dailyData.get(5));
                int bgImg = Integer.parseInt(dailyData.get(7));
                appInfo.openDailyVerse(context, "Chap", chapQuant, verseText,
                        dailyBookName, verNumber, chapNumber, dailyBookId, bgImg);
            }
            return true;

        } else if (itemId == R.id.menu_random) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu",
                                "Click", "Random");
            }

            Intent random = new Intent(this, VerseActivity.class);
            random.putExtra("sweptAlemeth", "Random");
            startActivity(random);
        } else if (itemId == R.id.menu_fav) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu",
                                "Click", "Favorites");
            }
            Intent mFav = new Intent(this, FavoritesActivity.class);
            startActivity(mFav);
        } else if (itemId == R.id.menu_notes) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu",
                                "Click", "Notes");
            }
            Intent mnote = new Intent(this, NotesActivity.class);
            startActivity(mnote);
            // If Marked is clicked
        } else if (itemId == R.id.menu_high) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu",
                                "Click", "Marked");
            }
            Intent mMarked = new Intent(this, MarkedActivity.class);
            startActivity(mMarked);
        } else if (itemId == R.id.menu_night) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu",
                                "Click", "Night");
            }
            // If Night
            if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
                AppCompatDelegate
                        .setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = AppCompatDelegate.MODE_NIGHT_NO;
            } else if (modType == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate
                        .setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = AppCompatDelegate.MODE_NIGHT_YES;
            } else
            // System or battery default
            {
                AppCompatDelegate
                        .setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = AppCompatDelegate.MODE_NIGHT_NO;
            }
            // The new mode is stored so the next onCreate reads it back into modType and the menu
            // label matches.
            prefs.edit()
                    .putInt("modType", modType).apply();
            // This is needed for refresh the theme
            if (activity != null && !activity.isFinishing()) {
                activity.recreate();
            }
            return true;
        } else if (itemId == R.id.menu_rateus) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu",
                                "Click", "Rate Us");
            }
            appInfo.openRateApp(context);
            return true;
        } else if (itemId == R.id.menu_more) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu",
                                "Click", "More apps");
            }
            Intent more = new Intent(
                    Intent.ACTION_VIEW);
            more.setData(Uri.parse(
                    getResources()
                            .getString(
                                    R.string.more_apps_url)));
            startActivity(more);
        } else if (itemId == R.id.menu_feedback) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu",
                                "Click", "Feedback");
            }

            Intent feedback = new Intent(Intent.ACTION_SEND);
            feedback.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{getResources()
                            .getString(
                                    R.string.feedback_email)});
            feedback.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(
                            R.string.feedback_subject)
                            + ": "
                            + this.getPackageName());
            // The message/rfc822 type limits the chooser to apps that handle mail.
            feedback.setType("message/rfc822");
            startActivity(Intent.createChooser(feedback,
                    getResources().getString(
                            R.string.feedback_chooser_title)));

        } else if (itemId == R.id.menu_share) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu",
                                "Click", "Share app");
            }
            Intent shareApp = new Intent();
            shareApp.setAction(Intent.ACTION_SEND);
            shareApp.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(
                            R.string.share_subject));
            // The shared text is the share_text resource, a newline, and the Google Play listing
            // address with this app's package name appended.
            shareApp.putExtra(
                    Intent.EXTRA_TEXT,
                    getResources()
                            .getString(
                                    R.string.share_text)
                            + "\n"
                            + " https://play.google.com/store/apps/details?id="
                            + getApplicationContext()
                            .getPackageName());
            shareApp.setType("text/plain");
            startActivity(Intent.createChooser(shareApp,
                    getResources().getString(
                            R.string.share_chooser_title)));
        } else if (itemId == R.id.menu_ads) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu",
                                "Click", "Remove ads");
            }
            // The subscription screen opens only when neither remove-ads id resource is blank;
            // otherwise the tap only logs.
            if (!(context.getResources()
                    .getString(R.string.remove_ads_primary_id)
                    .equals(""))
                    && !(context.getResources()
                    .getString(R.string.remove_ads_secondary_id)
                    .equals(""))) {
                Intent mReward = new Intent(this,
                        SubscriptionActivity.class);
                startActivity(mReward);
            }

        } else if (itemId == R.id.menu_store) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu",
                                "Click", "Store");
            }
            appInfo.openFeature(context, "str");
            return true;

        } else if (itemId == R.id.menu_video) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu",
                                "Click", "Video");
            }
            appInfo.openFeature(context, "vid");
            return true;

        } else if (itemId == R.id.menu_settings) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu",
                                "Click", "Settings");
            }
            Intent mSettings = new Intent(this, SettingsActivity.class);
            startActivity(mSettings);

        } else if (itemId == android.R.id.home) {
            // The action-bar up arrow reuses the back handling, including the "Remember" redirect.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /*
     * Restart the activity with the same intent when it comes back to the foreground
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // Since onRestart runs on every return from another screen, such as the reader, coming
        // back rebuilds the whole screen, fetching the last chapter again and reloading the grid.
        finish();
        startActivity(getIntent());

    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored size becomes the digits after "1.", so fontSize 2 gives "1.2f" and a scale of
        // 1.2; Float.parseFloat accepts the trailing f.
        String fontSizeFormat = "1." + fontSize + "f";
        float fontScale = Float
                .parseFloat(fontSizeFormat);
        appInfo.applyFontScale(this,
                this.getResources()
                        .getConfiguration(), fontScale);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides an ad shown from the title so it does not stay up while this screen is hidden.
        if (adShown) {
            AdManager.INSTANCE.hide();
        }
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader,
                               Cursor data) {
        // A null or closed cursor is ignored, leaving the grid and chapterCount as they were.
        if (data != null && !data.isClosed()) {
            chapterAdapter.swapCursor(data);
            // Keep the chapter count for the reader screen
            chapterCount = data.getCount();
        }

    }

    @Override
    public void onLoaderReset(
            androidx.loader.content.Loader<Cursor> loader) {
        // Takes the cursor out of the adapter before the loader releases it, and closes the cursor
        // that swapCursor returns.
        if (chapterAdapter != null) {
            Cursor oldCursor = chapterAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }
}
