/*
 * Shows the home screen: a grid of book rows read through a CursorLoader, with three tabs that
 * switch the query between allBooksUri, oldTestamentUri and newTestamentUri. onCreate reads saved
 * preferences, counts launches that come from a splash or intro origin to decide on rating and
 * promo dialogs, and calls selectTab before initLoader so that currentUri is already set when
 * onCreateLoader runs. Tab clicks and swipes call selectTab and restart loader 112, and
 * onLoadFinished swaps the new cursor into the adapter. lastBook is stored when a book is tapped,
 * and selectTab uses it to scroll the grid back to that book. onResume reads the pending
 * "ExtraData" value once and opens the screen it names.
 */
package easy.to.read.kjv.bible;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.READ_PHONE_STATE;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import adapter.BookCursorAdapter;
import easy.to.read.kjv.bible.activities.ChaptersActivity;
import easy.to.read.kjv.bible.activities.FavoritesActivity;
import easy.to.read.kjv.bible.activities.MarkedActivity;
import easy.to.read.kjv.bible.activities.NotesActivity;
import easy.to.read.kjv.bible.activities.ReaderActivity;
import easy.to.read.kjv.bible.activities.VerseActivity;
import easy.to.read.kjv.bible.core.BookUris;
import easy.to.read.kjv.bible.core.SettingsActivity;
import easy.to.read.kjv.bible.ui.SubscriptionActivity;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import util.OnSwipeTouchListener;

/**
 * Receives cursor results from the loader and runtime-permission results from EasyPermissions. It
 * also holds the tab, scroll and dialog state that the lifecycle methods release.
 */
public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, EasyPermissions.PermissionCallbacks {

    /**
     * Holds the "sweptAlemeth" extra from the launching intent, or "nulo" when that extra is
     * missing or empty. Only the values "Splash" and "IntroActivity" make onCreate count a launch
     * and consider rating or promo dialogs.
     */
    private String origin = "nulo";
    private BookCursorAdapter cursorAdapter;
    /**
     * Row id of the book tapped most recently, saved under "lastBook". selectTab turns it into the
     * grid position to scroll to.
     */
    private int lastBook;
    /**
     * Set in onCreate by parsing a string resource. It is static, so other classes read the same
     * value. selectTab uses it to decide whether lastBook falls inside the oldTestamentUri tab or
     * the newTestamentUri tab, and a value below 30 hides the tab row.
     */
    public static int oldTestamentBooks;
    private TextView selectedBookLabel;
    private AppCompatActivity activity;
    /**
     * Kept as fields so that onDestroy can dismiss whichever dialogs are still open.
     */
    private Dialog exitDialog, promoDialog, toolDialog;
    private TextView tabThird, tabSecond, tabFirst;
    /**
     * The delayed scroll most recently posted to the grid. Each scrollToPosition call overwrites
     * it, and onPause and onDestroy remove it from the grid's queue.
     */
    private Runnable scrollRunnable;
    private GridView gridView;
    /**
     * The content URI the loader queries. selectTab sets it, onCreateLoader reads it, and
     * swipePage compares it by reference against the BookUris singleton's fields to find which tab
     * is active.
     */
    private Uri currentUri;
    /**
     * Together with viewIds, binds the cursor column "nombre" to the text view jscattNevert in
     * each grid cell. The two arrays pair up by index.
     */
    private final String[] columnNames = {"nombre"};
    private final int[] viewIds = { R.id.jscattNevert};
    private BookCursorAdapter.Listener tabListener;
    /**
     * Saved font setting read in onCreate. onResume turns it into a scale factor.
     */
    private int fontSize;
    private int modType;
    private TextView titleView;
    /**
     * Single editor shared by the tab and item click handlers. Each handler calls apply right
     * after putting its value.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Value of the "ExtraData" preference read in onCreate. onResume maps it to a screen to open
     * and clears it once an intent has been built.
     */
    private String pendingExtra;

    /**
     * Builds an EasyPermissions request that shows a rationale dialog with texts from resources
     * and the given style. requestCode comes back to the permission callbacks to tell requests
     * apart.
     */
    private PermissionRequest buildPermissionDialog(int requestCode, String permission) {
        return new PermissionRequest.Builder(this, requestCode, permission)
                .setRationale(context.getString(R.string.zconsumAbrams))
                .setPositiveButtonText(context.getString(R.string.agrchsPreserv))
                .setNegativeButtonText(context.getString(R.string.wclothedBorders))
                .setTheme(R.style.luncleFello)
                .build();
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Both permission callbacks are empty, so a grant or refusal changes nothing on this screen.
     */
    @Override
    public void onPermissionsGranted(final int requestCode, final List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(final int requestCode, final List<String> perms) {
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle aBundle) {
        super.onCreate(aBundle);

        // The layout must be set before any findViewById call below. Otherwise those calls return
        // null.
        setContentView(R.layout.conte_present);
        activity = this;
        appInfo.setupWindow(context, getWindow());

        tabFirst = findViewById(R.id.evailOrxgi);
        tabSecond = findViewById(R.id.dgreatlyArnon);
        tabThird = findViewById(R.id.qgbqfSeein);

        // Integer.parseInt throws NumberFormatException if this resource is not a plain integer,
        // and that would stop onCreate.
        oldTestamentBooks = Integer.parseInt(context.getString(R.string.gpersiGcqhx));

        LinearLayout tabsLayout = findViewById(R.id.vcheruCastle);
        if (oldTestamentBooks < 30) {
            tabsLayout.setVisibility(View.GONE);
        }

        // Two stores are in use here: prefs, inherited from the base class, holds app state, while
        // the default shared preferences receive the pref_perm_* flags below.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        AppConfig.selectedOption = prefs.getString("whonouMansl", "DEFAULT");
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.cimaginDefence)));
        lastBook = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "evailOrxgi");
        int numRun = prefs.getInt("numRun", 0);
        prefs.getInt("isAlarm", 0);
        modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        sharedPreferences.getString("verTime", appInfo.getDefaultTime());
        pendingExtra = prefs.getString("ExtraData", "");

        int rateMeNow = prefs.getInt("rateMeNow", 0);
        int rateMeTool = prefs.getInt("rateMeTool", 0);

        // The location, phone-state and overlay states are written on every creation, so the flags
        // match the current grants. Below API 23 (M) the overlay flag is always false, because the
        // && short-circuits before canDrawOverlays is called.
        boolean tieneUbicacion = EasyPermissions.hasPermissions(activity.getApplicationContext(), ACCESS_COARSE_LOCATION);
        boolean tieneEstadoTelefono = EasyPermissions.hasPermissions(activity.getApplicationContext(), READ_PHONE_STATE);
        boolean tieneSuperposicion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context);

        sharedPreferences.edit().putBoolean("pref_perm_location", tieneUbicacion).apply();
        sharedPreferences.edit().putBoolean("pref_perm_state", tieneEstadoTelefono).apply();
        sharedPreferences.edit().putBoolean("pref_perm_overlay", tieneSuperposicion).apply();

        // With readAgain false, the defaults from R.xml.pref are written only if they have never
        // been set. Values the user already chose are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        prefsEditor = prefs.edit();

        // Applies the saved night mode before the UI is built, so the screen opens in the right
        // theme. For example, a stored MODE_NIGHT_YES opens dark.
        AppCompatDelegate.setDefaultNightMode(modType);

        // A present but empty Bundle leaves origin at its "nulo" default. A null string from
        // getString is replaced on the next check.
        Bundle extras = getIntent().getExtras();
        if(extras != null && !extras.isEmpty()) {
            origin = extras.getString("sweptAlemeth");
        }

        if(origin == null || origin.isEmpty()) {
            origin = "nulo";
        }
        if (analytics !=null) analytics.logScreen(this, "Home");

        // The launch counter grows only on these two origins, so returning from a child screen
        // does not count. For example, a stored numRun of 3 gives cont 4, which is saved.
        if(origin.equals("Splash") || origin.equals("IntroActivity") ){
            int cont = numRun +1;
            prefs.edit().putInt("numRun", cont).apply();

            if (appInfo.needsStartupTask(context)) {
                appInfo.runStartupTask(context);
            }

            //RateMe
            if (rateMeTool==0){
                // Shows the rating tool dialog on every even count from 2 onward (2, 4, 6, …)
                // until rateMeTool becomes non-zero.
                if( cont >= 2 && cont%2==0 ){
                    toolDialog = appInfo.showRateDialog(context, "tool");
                }
            }

            if (rateMeNow == 0) {
                // The promo is considered only at these eleven launch counts, only while rateMeNow
                // is 0, and only when appInfo allows it and analytics exists.
                if (cont == 3 || cont == 5 || cont == 7 || cont == 11 || cont == 15
                        || cont == 19 || cont == 23 || cont == 27 || cont == 33
                        || cont == 39 || cont == 45){
                    if (appInfo.canShowPromo(context) && origin != null && analytics !=null) {
                        promoDialog = appInfo.showPromoDialog(context, activity);
                    }
                }
            }
        }

        // Replaces the plain action bar title with an inflated view. titleView is assigned only
        // when an action bar exists.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            View customTitle = LayoutInflater.from(this).inflate(R.layout.heart_ofvpg, null);
            titleView = customTitle.findViewById(R.id.caboundeZmpkg);
            ab.setDisplayShowTitleEnabled(false);
            ab.setCustomView(customTitle);
            ab.setDisplayShowCustomEnabled(true);
            ab.setElevation(0);
            titleView.setText(getResources().getString(R.string.yforefatPedah));
        }

        gridView = findViewById(R.id.pzebuluGood);
        gridView.setTextFilterEnabled(true);
        // Single-choice mode keeps the tapped cell in the selected state that onItemClick sets.
        gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Must run before initLoader: selectTab sets currentUri to the saved tab's query, and
        // onCreateLoader falls back to all books only when currentUri is still null.
        selectTab(lastTab, gridView);

        // Loader id 112 is shared by every restartLoader call below. initLoader reuses a loader
        // that already exists with this id rather than starting a new query.
        LoaderManager.getInstance(activity).initLoader(112, null, this);

        // Starts with no cursor; onLoadFinished supplies one. FLAG_REGISTER_CONTENT_OBSERVER makes
        // the adapter react to changes in the cursor's data.
        cursorAdapter = new BookCursorAdapter(context, R.layout.behold_marria, null, columnNames, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        gridView.setAdapter(cursorAdapter);

        // Each tab handler follows the same three steps: block grid clicks for 1000 ms, save the
        // tab key as "lastTab" so the next onCreate restores it, then let selectTab change
        // currentUri before restartLoader runs the new query. Reversing the last two steps would
        // reload the old tab's rows.
        tabFirst.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appInfo.blockClicks(gridView, 1000);
                prefsEditor.putString("lastTab",  "evailOrxgi").apply();
                selectTab("evailOrxgi", gridView );
                LoaderManager.getInstance(activity).restartLoader(112, null, MainActivity.this);
            }
        });
        tabSecond.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appInfo.blockClicks(gridView, 1000);
                prefsEditor.putString("lastTab", "dgreatlyArnon" ).apply();
                selectTab("dgreatlyArnon", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, MainActivity.this);
            }
        });
        tabThird.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                appInfo.blockClicks(gridView, 1000);
                prefsEditor.putString("lastTab", "qgbqfSeein").apply();
                selectTab("qgbqfSeein", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, MainActivity.this);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // anIdentifier is the row id the cursor adapter reports for the tapped cell, not its
            // position in the grid. Sending it as "Book" lets ChaptersActivity identify the book
            // whichever tab is showing.
            public void onItemClick(AdapterView aParent, View v, int aPosition, long anIdentifier) {
                selectedBookLabel = v.findViewById(R.id.jscattNevert);
                String selectedText = selectedBookLabel.getText().toString();

                // The row id is stored as lastBook. selectTab later uses it, minus oldTestamentBooks
                // for the new testament tab, as the grid position to scroll to.
                prefsEditor.putInt("lastBook", (int) anIdentifier);
                prefsEditor.apply();
                lastBook = (int) anIdentifier;

                int selectedBook = (int) anIdentifier;
                // Marks the cell selected so it stays highlighted while the chapters screen opens
                // over it.
                v.setSelected(true);
                Intent myIntent = new Intent(MainActivity.this, ChaptersActivity.class);
                myIntent.putExtra("Book", selectedBook);
                myIntent.putExtra("BookName", selectedText);
                myIntent.putExtra("sweptAlemeth", "Main");
                startActivity(myIntent);
            }
        });

            // Tapping the title always offers the promo, with none of the launch-count conditions
            // used in onCreate.
            titleView.setOnClickListener(v -> {
                analytics.logEvent(context, "Home title", "Click" , "Play");

                promoDialog = appInfo.showPromoDialog(context, MainActivity.this);
            });

        // A right swipe moves to the previous tab and a left swipe to the next. swipePage does
        // this by clicking a tab, so the same save-and-reload steps run.
        gridView.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
               swipePage("prev");
            }

            @Override
            public void onSwipeLeft() {
                swipePage("next");
            }
        });

        appInfo.init(AppConfig.getInstance());

        //PERMISOS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Request code 20 identifies this request. The request is made only on API 33
            // (TIRAMISU) and later, and only while notifications are not yet allowed.
            final int idNotificacion = 20;

            if (!EasyPermissions.hasPermissions(context, POST_NOTIFICATIONS)) {
                EasyPermissions.requestPermissions(buildPermissionDialog(idNotificacion, POST_NOTIFICATIONS));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers are turned on before inflating, so they show between the menu's groups.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.water_honour, menu);

        MenuItem itemNight = menu.findItem(R.id.menu_night);
        MenuItem itemStore = menu.findItem(R.id.menu_store);
        MenuItem itemVideo = menu.findItem(R.id.menu_video);

        // The store and video items stay hidden unless appInfo reports the "str" or "vid" feature
        // as enabled.
        if(!appInfo.isFeatureEnabled(context, "str")) itemStore.setVisible(false);
        if(!appInfo.isFeatureEnabled(context, "vid"))itemVideo.setVisible(false);

        // In night mode the title offers switching back, and it is refreshed when recreate()
        // rebuilds the menu.
        if(modType == AppCompatDelegate.MODE_NIGHT_YES) {
            itemNight.setTitle( getResources().getString(R.string.oabundaCircu));
        }

        return true;
    }

    // Callback invoked when a new loader needs to be created.
    @Override
    public Loader<Cursor> onCreateLoader(int aLoaderID, Bundle theArgs) {
        // If there's no Uri defined
        if (currentUri == null) {
            // Then create a Loader for all books
            currentUri = BookUris.getInstance().allBooksUri;
        }

        // Create a new CursorLoader with the following query parameters.
        return new CursorLoader(activity, currentUri, null, null, null, null);
    }

    /**
     * swapCursor does not close the cursor it replaces. The CursorLoader owns the cursors it
     * delivers and closes them itself.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> aLoader, Cursor aCursor) {

        if (aCursor !=null && !aCursor.isClosed()) {
            cursorAdapter.swapCursor(aCursor);
        }
    }

    /**
     * Detaches the adapter from the cursor being reset and closes the cursor that swapCursor hands
     * back, if there is one.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> aLoader) {
                if (cursorAdapter != null) {
                    Cursor c = cursorAdapter.swapCursor(null);
                    if (c != null) {
                        c.close();
                    }
                }
    }

    /**
     * Waits 500 ms so the loader has time to fill the grid, then selects position-1 and
     * smooth-scrolls row position-2 to the top over 120 ms. For example, position 5 selects index
     * 4 and scrolls index 3 to the top. A position of 0 or less does nothing, so the grid stays
     * where it is.
     */
    public void scrollToPosition(GridView gridView, final int position) {
        if (gridView != null) {
            scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (position > 0) {
                        gridView.setSelection(position - 1);
                        gridView.smoothScrollToPositionFromTop(position - 2, 0, 120);
                    }
                }
            };

            gridView.postDelayed(scrollRunnable, 500);
        }
    }

    /**
     * Moves through the tabs in a cycle: next goes all → second → third → all, and prev goes the
     * other way. Any other direction returns at once, and a currentUri that matches none of the
     * three fields leaves the tab unchanged.
     */
    public void swipePage(String direction){
        boolean moveToNext = true;

        switch (direction){
            case "prev":
                moveToNext = false;
                break;
            case "next":
                break;
            default:
                return;
        }

        if (moveToNext) {
            if (currentUri == BookUris.getInstance().allBooksUri) {
                tabSecond.performClick();
            } else if (currentUri == BookUris.getInstance().oldTestamentUri) {
                tabThird.performClick();
            } else if (currentUri == BookUris.getInstance().newTestamentUri) {
                tabFirst.performClick();
            }
        } else {
            if (currentUri == BookUris.getInstance().allBooksUri) {
                tabThird.performClick();
            } else if (currentUri == BookUris.getInstance().oldTestamentUri) {
                tabFirst.performClick();
            } else if (currentUri == BookUris.getInstance().newTestamentUri) {
                tabSecond.performClick();
            }
        }
    }

    /**
     * Highlights the chosen tab with a drawable and colour, clears the other two to white text,
     * sets currentUri for the next load and scrolls to lastBook translated into that tab's grid.
     * An unknown tabId is treated as the all-books tab.
     */
    public void selectTab(String tabId, GridView gridView) {
        int position;
        switch (tabId) {
            case "dgreatlyArnon":
                tabSecond.setBackgroundResource(R.drawable.answe_qtaxw);
                tabThird.setBackgroundResource(0);
                tabFirst.setBackgroundResource(0);

                tabFirst.setTextColor(Color.WHITE);
                tabThird.setTextColor(Color.WHITE);
                tabSecond.setTextColor(getResources().getColor(R.color.jazebJbqa));

                // For example, with oldTestamentBooks 40, a lastBook of 40 scrolls to 40 here. A
                // lastBook of 45 is beyond this tab, so the grid scrolls to the top instead.
                position = lastBook;
                currentUri = BookUris.getInstance().oldTestamentUri;
                if( lastBook > oldTestamentBooks){
                    scrollToPosition(gridView, 0);
                    return;
                }
                break;
            case "qgbqfSeein":
                tabThird.setBackgroundResource(R.drawable.answe_qtaxw);
                tabFirst.setBackgroundResource(0);
                tabSecond.setBackgroundResource(0);

                tabFirst.setTextColor(Color.WHITE);
                tabThird.setTextColor(getResources().getColor(R.color.jazebJbqa));
                tabSecond.setTextColor(Color.WHITE);

                currentUri = BookUris.getInstance().newTestamentUri;
                // A last book inside the old testament range is not in this tab, so the grid goes
                // to the top. Otherwise the position is shifted by oldTestamentBooks.
                if( lastBook < oldTestamentBooks){
                    scrollToPosition(gridView, 0);
                    return;
                }
                // With oldTestamentBooks 40, a lastBook of 45 becomes position 5. A lastBook of
                // exactly 40 gives 0, which scrollToPosition ignores.
                position = lastBook - oldTestamentBooks;
                break;
            case "evailOrxgi":
            default:
                tabFirst.setBackgroundResource(R.drawable.answe_qtaxw);
                tabThird.setBackgroundResource(0);
                tabSecond.setBackgroundResource(0);

                tabFirst.setTextColor(getResources().getColor(R.color.jazebJbqa));
                tabThird.setTextColor(Color.WHITE);
                tabSecond.setTextColor(Color.WHITE);

                position = lastBook;
                currentUri = BookUris.getInstance().allBooksUri;
                break;
        }
        scrollToPosition(gridView, position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Each branch either returns early after acting itself, or sets intent for the single
        // startActivity call at the end.
        Intent intent;

        if (menuItem.getItemId() == R.id.menu_fav) {
            if(analytics !=null) analytics.logEvent(context, "Home menu", "Click" , "Favorites");
            intent = new Intent(this, FavoritesActivity.class);
        } else if (menuItem.getItemId() == R.id.menu_notes) {
            if(analytics !=null) analytics.logEvent(context, "Home menu", "Click" , "Notes");
            intent = new Intent(this, NotesActivity.class);
        } else if (menuItem.getItemId() == R.id.menu_high) {
            if(analytics !=null) analytics.logEvent(context, "Home menu", "Click" , "Marked");
            intent = new Intent(this, MarkedActivity.class);
        } else if (menuItem.getItemId() == R.id.menu_daily) {
            if(analytics !=null) analytics.logEvent(context, "Chapter menu", "Click" , "Daily");

            // The saved verse is a list of strings read by index: 0 chapter count, 1 text, 2 book
            // id, 3 book name, 4 verse number, 5 chapter number, 7 background image.
            // Integer.parseInt throws if any numeric entry is not a number.
            ArrayList<String> dailyData = appInfo.getSavedVerse(context,"dailyVerse");
            if (dailyData.size() > 0) {
                int chapQuant = Integer.parseInt(dailyData.get(0));
                String verse_text = dailyData.get(1);
                int vBookId = Integer.parseInt(dailyData.get(2));
                String bookname = dailyData.get(3);
                String verNumber = dailyData.get(4);
                int chapNumber = Integer.parseInt(dailyData.get(5));
                int bgImg = Integer.parseInt(dailyData.get(7));

                appInfo.openDailyVerse(context, "Main", chapQuant, verse_text, bookname, verNumber, chapNumber, vBookId, bgImg);
                return true;
            } else {
                // With no saved daily verse, a random verse is shown instead.
                intent = new Intent(this, VerseActivity.class);
                intent.putExtra("sweptAlemeth", "Random");
            }
        } else if (menuItem.getItemId() == R.id.menu_random) {
            if(analytics !=null) analytics.logEvent(context, "Chapter menu", "Click" , "Random");
            intent = new Intent(this, VerseActivity.class);
            intent.putExtra("sweptAlemeth", "Random");
        } else if (menuItem.getItemId() == R.id.menu_night) {
            if(analytics !=null) analytics.logEvent(context, "Home menu", "Click" , "Night");

            // Any mode other than MODE_NIGHT_NO switches to MODE_NIGHT_NO, and MODE_NIGHT_NO
            // switches to MODE_NIGHT_YES. For example, a follow-system mode becomes NO.
            if(modType == AppCompatDelegate.MODE_NIGHT_YES || modType != AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = AppCompatDelegate.MODE_NIGHT_NO;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = AppCompatDelegate.MODE_NIGHT_YES;
            }
            // Saving the mode lets the next onCreate restore it through setDefaultNightMode.
            // recreate then rebuilds this screen in the new theme.
            prefs.edit().putInt("modType", modType).apply();

            if (activity != null && !activity.isFinishing()) {
                activity.recreate();
            }

            return true;
        } else if (menuItem.getItemId() == R.id.menu_rateus) {
            if(analytics !=null) analytics.logEvent(context, "Home menu", "Click" , "Rate Us");
            appInfo.openRateApp(context);
            return true;
        } else if (menuItem.getItemId() == R.id.menu_more) {
            if(analytics !=null) analytics.logEvent(context, "Home menu", "Click" , "More apps");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.bbecamDesola)));
        } else if (menuItem.getItemId() == R.id.menu_feedback) {
            if(analytics !=null) analytics.logEvent(context, "Home menu", "Click" , "Feedback");

            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.sbadgerConstan)});
            email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.othrustCourt) + ": " + getPackageName());
            email.setType("message/rfc822");
            intent = Intent.createChooser(email, getResources().getString(R.string.hmegiddJfq));
        } else if (menuItem.getItemId() == R.id.menu_settings) {
            if(analytics !=null) analytics.logEvent(context, "Home menu", "Click" , "Settings");
            intent = new Intent(this, SettingsActivity.class);
        } else if (menuItem.getItemId() == R.id.menu_ads) {
            if(analytics !=null) analytics.logEvent(context, "Home menu", "Click" , "Remove ads");

            // Returns without opening the subscription screen if either of these two resource
            // strings is empty.
            if(getResources().getString(R.string.dapparGemar).equals("") || getResources().getString(R.string.wcmspGatheri).equals("") ) return true;

            intent = new Intent(this, SubscriptionActivity.class);
        } else if (menuItem.getItemId() == R.id.menu_share) {
            if(analytics !=null) analytics.logEvent(context, "Home menu", "Click" , "Share app");

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.rebycdFoursco));
            // The shared text is a resource message followed by a store link built from this app's
            // package name.
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.vvithMgefv) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            shareIntent.setType("text/plain");
            intent = Intent.createChooser(shareIntent, getResources().getString(R.string.cprevaiFreeman));
        } else if (menuItem.getItemId() == R.id.menu_store) {
            if(analytics !=null) analytics.logEvent(context, "Home menu", "Click" , "Store");
            appInfo.openFeature(context, "str");
            return true;
        } else if (menuItem.getItemId() == R.id.menu_video) {
            if(analytics !=null) analytics.logEvent(context, "Home menu", "Click" , "Video");
            appInfo.openFeature(context, "vid");
            return true;
        } else {
            // Any other menu item is consumed without doing anything.
            return true;
        }

        startActivity(intent);

        return true;
    }

    /**
     * Replaces the default back behaviour, which would finish the activity, with an exit dialog.
     * Each press builds a new Dialog and stores it in exitDialog, so onDestroy dismisses only the
     * latest one.
     */
    @Override
    public void onBackPressed() {
        exitDialog = new Dialog(this, R.style.luncleFello);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);

        LinearLayout llLocateDialog = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dresse_righte, null);

        final Button btnExit = llLocateDialog.findViewById(R.id.yes);
        final Button btnMore = llLocateDialog.findViewById(R.id.more);
        final Button btnCancel = llLocateDialog.findViewById(R.id.no);
        final ImageView ivLeave = llLocateDialog.findViewById(R.id.pgettingTmh);

        exitDialog.setContentView(llLocateDialog);
        // Showing a dialog for an activity that is finishing fails, so the dialog is shown only
        // while the activity is alive.
        if (activity != null && !activity.isFinishing()) {
            exitDialog.show();
        }

        btnExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();

                // Marks the app as not running before finishAffinity closes this activity and
                // every activity below it in the same affinity.
                appInfo.setAppRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });

        btnMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();

                analytics.logEvent(context, "Exit menu", "Button", "More");

                // Opens the address from the resource first, then closes the app's activities the
                // same way the exit button does.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.bbecamDesola)));
                startActivity(intent);

                appInfo.setAppRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        ivLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(exitDialog !=null) exitDialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases what this screen holds: the adapter is detached from the grid and its cursor,
        // the open dialogs are dismissed so their windows do not outlive the activity, and any
        // pending scroll is removed.
        super.onDestroy();

        appInfo.setActive(false, this);
        pendingExtra = null;

        if (gridView != null) {
            gridView.setAdapter(null);
        }

        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }

        if (tabListener != null) {
            tabListener = null;
        }

        if (exitDialog != null){
            exitDialog.dismiss();
            exitDialog.cancel();
        }

        if (promoDialog != null){
            promoDialog.dismiss();
            promoDialog.cancel();
        }

        if (toolDialog != null){
            toolDialog.dismiss();
            toolDialog.cancel();
        }

        if (gridView != null && scrollRunnable != null) {
            gridView.removeCallbacks(scrollRunnable);
        }

        // Clears "ExtraData" in the "BiblePreferences" file, opened with MODE_MULTI_PROCESS. This
        // way a destroyed home screen does not reopen an old target on its next creation.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("BiblePreferences", MODE_MULTI_PROCESS);
        sharedPreferences.edit().putString("ExtraData", "").apply();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the delayed scroll so it does not run against the grid while the screen is
        // paused.
        if (gridView != null && scrollRunnable != null) {
            gridView.removeCallbacks(scrollRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // appInfo decides whether this screen should close. onStart makes the same check.
        if (appInfo.shouldFinish(this)) finish();

        // Builds the scale by text concatenation, and parseFloat accepts the trailing f suffix.
        // For example, fontSize 5 gives "1.5f", which is 1.5, and fontSize 12 gives "1.12f", which
        // is 1.12.
        float myFontSize = Float.parseFloat("1."+fontSize+"f");
        appInfo.applyFontScale(this, getResources().getConfiguration(), myFontSize);

        // Maps the pending value to a screen. An unknown value leaves openAct null, so
        // pendingExtra is kept and checked again on every resume.
        if(pendingExtra != null && !pendingExtra.equals("")) {
            Intent openAct = null;
            switch (pendingExtra) {
                case ("Favorites"):
                    openAct = new Intent(context, FavoritesActivity.class);
                    break;
                case ("Notes"):
                    openAct = new Intent(context, NotesActivity.class);
                    break;
                case ("Settings"):
                    openAct = new Intent(context, SettingsActivity.class);
                    break;
                case ("Random"):
                    openAct = new Intent(context, VerseActivity.class);
                    break;
                case ("Daily"):
                    openAct = new Intent(context, VerseActivity.class);
                    ArrayList<String> dailyData = appInfo.getSavedVerse(context,"dailyVerse");

                    // Adds the verse extras only when a daily verse is saved. Otherwise
                    // VerseActivity opens with no extras.
                    if (dailyData.size() > 0) {
                        int chapQuant = Integer.parseInt(dailyData.get(0));
                        String verse_text = dailyData.get(1);
                        int bookId = Integer.parseInt(dailyData.get(2));
                        String bookname = dailyData.get(3);
                        int verNumber = Integer.parseInt(dailyData.get(4));
                        int chapNumber = Integer.parseInt(dailyData.get(5));
                        int bgImg = Integer.parseInt(dailyData.get(7));

                        openAct.putExtra("ChapQuant", chapQuant);
                        openAct.putExtra("v_text", verse_text);
                        openAct.putExtra("b_name", bookname);
                        openAct.putExtra("v_number", verNumber);
                        openAct.putExtra("c_number", chapNumber);
                        openAct.putExtra("b_id", bookId);
                        openAct.putExtra("imgBg", bgImg);
                        openAct.putExtra("sweptAlemeth", "Daily");
                    }
                    break;
                case ("Remember"):
                    openAct = new Intent(context, ReaderActivity.class);
                    ArrayList<String> rememberData = appInfo.getSavedVerse(context,"rememberVerse");
                    // Uses the same index layout as the daily verse, but opens the reader at the
                    // saved book, chapter and verse.
                    if (rememberData.size() > 0) {
                        int chapQuant = Integer.parseInt(rememberData.get(0));
                        int bookId = Integer.parseInt(rememberData.get(2));
                        String bookname = rememberData.get(3);
                        int chapNumber = Integer.parseInt(rememberData.get(5));
                        int verNumber = Integer.parseInt(rememberData.get(4));

                        openAct.putExtra("Book", bookId);
                        openAct.putExtra("Chap", chapNumber);
                        openAct.putExtra("Ver", verNumber);
                        openAct.putExtra("ChapQuant", chapQuant);
                        openAct.putExtra("BookName", bookname);
                        openAct.putExtra("Daily", 0);
                        openAct.putExtra("sweptAlemeth", "Remember");
                    }
                    break;
                default:
                    break;
            }

            if(openAct != null) {
                // Clearing both the field and the "ExtraData" preference before starting the
                // activity makes the target open only once. Without this, returning to this screen
                // would open it again.
                pendingExtra = null;
                prefs.edit().putString("ExtraData", "").apply();

                openAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(openAct);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Closes the screen if appInfo says it should finish, before it becomes visible.
        if (appInfo.shouldFinish(this)) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
