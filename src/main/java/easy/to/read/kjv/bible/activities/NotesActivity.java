/*
 * Lists the user's notes as verse rows loaded from notesUri. Each row is restyled by its mark, its
 * italic flag, its commentary and its cross reference, and a tap on the row opens the chapter.
 * Rows come from CursorLoader 112 through onLoadFinished into the adapter, and each action that
 * changes a verse restarts that loader so the rows bind again. Marking passes the chosen verse
 * through SharedPreferences: saveVerseAndShowSheet stores it and opens a bottom sheet, and
 * onColorMenuClick reads it back. The delayed snackbar, the sheet and the cursor are kept in
 * fields so onPause and onDestroy can cancel or release them.
 */
package easy.to.read.kjv.bible.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import easy.to.read.kjv.bible.AppConfig;
import easy.to.read.kjv.bible.BaseActivity;
import easy.to.read.kjv.bible.MainActivity;
import easy.to.read.kjv.bible.R;
import easy.to.read.kjv.bible.core.BookUris;
import easy.to.read.kjv.bible.core.SettingsActivity;
import easy.to.read.kjv.bible.ui.SubscriptionActivity;

import java.lang.ref.WeakReference;

import adapters.VerseCursorAdapter;
import adapters.VerseCursorAdapter.ViewHolder;
import notes.NoteEditor;

public class NotesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The same object as context, typed as AppCompatActivity; it is used for the LoaderManager
     * calls and for the isFinishing check before the sheet is shown.
     */
    private AppCompatActivity activity;
    /**
     * Title view inside the custom action-bar view; it is assigned only when getSupportActionBar
     * returns non-null.
     */
    private TextView headerText;
    private ListView listView;
    /**
     * Parallel to viewIds: column i is bound into view i, for example "texto" into the first id.
     * Both arrays must keep the same length and order.
     */
    String[] columnNames = new String[]{"texto", "numero", "capitulo", "notas", "date"};
    int[] viewIds = new int[]{R.id.hyjwecIndigna, R.id.tgravenTruth, R.id.hwaitDisea, R.id.fjohubOthers, R.id.iguidepoStanda};
    /**
     * Built in onCreate as an anonymous subclass whose getView does all the per-row styling and
     * click wiring.
     */
    private VerseCursorAdapter adapter;
    /**
     * The cursor most recently read from the adapter by getView or onContextItemSelected;
     * onDestroy closes it.
     */
    private Cursor cursor;
    private boolean notesChanged;
    /**
     * fontSize is the preference level read in onCreate and turned into a scale in onResume.
     * scrollPosition is the "Ver" extra, and 0 means no initial scroll.
     */
    private int fontSize, scrollPosition;
    /**
     * Snackbar runnable posted by onNewIntent, kept so the pending post can be removed.
     */
    private Runnable pendingRunnable;
    private ViewGroup rootView;
    /**
     * Background of unmarked rows, read from R.color.gchoiceAfrai. It is also the unmarked test in
     * onCreateContextMenu, the default prior color in onColorMenuClick and the end color when a
     * mark is cleared.
     */
    private int highlightColor;
    /**
     * Holder of the row bound last; onDestroy drops the reference.
     */
    private ViewHolder currentHolder;
    /**
     * Posts the delayed snackbar. As a static nested class that holds the activity only through a
     * WeakReference, the handler itself keeps no strong link to the activity.
     */
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Full-screen overlay with a spinner; onCreate places it over the content and onLoadFinished
     * hides it.
     */
    private RelativeLayout loadingLayout;
    /**
     * The open color and action sheet, or null; onColorMenuClick, onPause and onDestroy each
     * dismiss it and set it back to null.
     */
    private BottomSheetDialog bottomSheet;


    /**
     * super.onCreate must come first, because BaseActivity assigns context, prefs and
     * bibleDatabase there and every step below uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unclea_candles);
        activity = this;
        appInfo.setupWindow(context, getWindow());
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            View v = LayoutInflater.from(this).inflate(R.layout.heart_ofvpg, null);
            headerText = v.findViewById(R.id.caboundeZmpkg);
            ab.setCustomView(v);
            ab.setDisplayShowCustomEnabled(true);
        }
        AppConfig.counter = 0;
        if (analytics != null)
            analytics.logScreen(this, "Notes");
        headerText.setText(getResources().getString(R.string.ulovingWorshi));
        // The default font size comes from a string resource and must parse as an integer.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.cimaginDefence)));
        // getView formats every verse with this style string, so the value read here applies to
        // all rows bound afterwards.
        AppConfig.selectedOption = prefs.getString("whonouMansl", "DEFAULT");
        // 112 identifies the notes loader; every later reload in this class uses the same id.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        highlightColor = getResources().getColor(R.color.gchoiceAfrai);
        // android.R.id.content is the frame that holds the activity layout; the loading overlay is
        // added to it, and snackbars are anchored on it.
        rootView = findViewById(android.R.id.content);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when "Ver" is missing, and 0 means no scroll. The value is a list
            // position, so it counts the header row.
            scrollPosition = extras.getInt("Ver");
        }
        listView = findViewById(R.id.autteredTomorro);
        // Single choice mode lets a tapped row keep its selected state.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Add loading animation
        loadingLayout = new RelativeLayout(this);
        // The loading overlay uses the same color as unmarked rows.
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.gchoiceAfrai));
        ProgressBar loadingProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        loadingProgressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingProgressBar.setIndeterminate(true);
        // The spinner is both the list's empty view and the content of loadingLayout.
        // onLoadFinished hides loadingLayout.
        listView.setEmptyView(loadingProgressBar);
        // A fixed 100 by 100 pixel size, centered. Passing these params to addView replaces the
        // match-parent params given to the spinner just above.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(loadingProgressBar, params);
        rootView.addView(loadingLayout);

        // Header row: the same title text as the action bar, at a larger size. It takes list
        // position 0, which is why positions seen by the context menu and by scrollPosition run
        // one ahead of cursor rows.
        TextView tv = new TextView(this);
        tv.setText(getResources().getString(R.string.ulovingWorshi));

        tv.setTextSize(34);
        tv.setTextColor(getResources().getColor(R.color.vdaysHjwgc));
        // 15 dp at the start, top and bottom and none at the end, converted to pixels for the
        // screen density.
        tv.setPadding(appInfo.dpToPx(context, 15), appInfo.dpToPx(context, 15), 0, appInfo.dpToPx(context, 15));
        tv.setGravity(Gravity.START);

        // Set layout params for proper display in the ListView
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) tv.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // If layoutParams is null, create new instance and set it
            layoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Either branch gives full width and a height that wraps the text.
        tv.setLayoutParams(layoutParams);

        // Add the TextView as header to the ListView
        listView.addHeaderView(tv, null, false);

        // The adapter starts without a cursor; onLoadFinished supplies one through swapCursor.
        adapter = new VerseCursorAdapter(this, R.layout.foreig_ezvqf, null, columnNames, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 2) {

            // Binds a row in stages. The base class fills the mapped columns, the holder supplies
            // the subviews, then mark, bis and libro are read from the cursor that super.getView
            // left on this row. Colors, typeface, commentary and cross reference are set next, and
            // the row, menu and share clicks last. Every branch sets each property it touches,
            // because recycled rows would otherwise keep the look of an earlier row.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The field tracks the adapter's current cursor; onDestroy closes whatever it last
                // held.
                cursor = getCursor();
                // position is an adapter position: the ListView wraps this adapter and subtracts
                // the header, so the first note is position 0 here.
                View v = super.getView(position, convertView, parent);
                // The tag was set in VerseCursorAdapter.newView, so the cast holds for every row
                // this adapter creates.
                currentHolder = (ViewHolder) v.getTag();
                TextView text = currentHolder.verseText;
                TextView verN = currentHolder.verseNumber;
                TextView tvChapter = currentHolder.chapter;
                TextView tvBook = currentHolder.bookName;
                TextView com = currentHolder.commentary;
                TextView crs = currentHolder.crossReference;
                ImageView ivMenu = currentHolder.menuButton;
                ImageView ivShare = currentHolder.shareButton;
                // These views were just filled from the bound columns by super.getView, so they
                // hold plain numbers. parseInt below throws if they don't.
                final String chapterV = tvChapter.getText().toString();
                final String verseV = verN.getText().toString();
                // Formatted once and reused for the displayed text and for the share text in the
                // share listener.
                final String verText = appInfo.formatVerseText(text.getText().toString(), AppConfig.selectedOption);
                String mark, bis;
                // Read after super.getView so the values come from the row being bound. A mark of
                // "0" means unmarked; any other value is parsed as an int mark code.
                mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));

                final int chapter = Integer.parseInt(chapterV);
                final int verse = Integer.parseInt(verseV);
                // The book id comes from the cursor, not from a view. lbook, the database's number
                // for it, keys the commentary and cross-reference lookups, while book keys the
                // name, the book key and the chapter link.
                final int book = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                final int lbook = bibleDatabase.getBookNumber(book);
                final String bookName = bibleDatabase.getBookName(book);
                // verText is treated as HTML, so markup stored in the verse shows as styling and
                // the tags are not displayed.
                text.setText(Html.fromHtml(verText));
                tvBook.setText(bookName);
                // After this the chapter view reads like "3:". onContextItemSelected strips the
                // colon to get the number back.
                tvChapter.setText(String.format("%s:", chapterV));

                if (!mark.equals("0")) {
                    // A marked row takes the color for its code; for example a mark of "3" goes
                    // through getColorName(3) and then getColorByName.
                    v.setBackgroundColor(
                            appInfo.getColorByName(context, appInfo.getColorName(Integer.parseInt(mark)))
                    );
                    // Only in night mode do marked rows recolor their icons and labels. modType is
                    // compared with MODE_NIGHT_YES and defaults to MODE_NIGHT_NO.
                    if (prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                        ivShare.setColorFilter(context.getResources().getColor(R.color.ztdgpmDefamed));
                        ivMenu.setColorFilter(context.getResources().getColor(R.color.jazebJbqa));
                        tvChapter.setTextColor(context.getResources().getColor(R.color.jazebJbqa));
                        verN.setTextColor(context.getResources().getColor(R.color.jazebJbqa));
                        tvBook.setTextColor(context.getResources().getColor(R.color.jazebJbqa));
                    }
                } else {
                    // highlightColor marks a row as unmarked. onCreateContextMenu compares against
                    // it to choose the marker title, so marked colors must never equal it.
                    v.setBackgroundColor(highlightColor);
                    ivShare.setColorFilter(context.getResources().getColor(R.color.keaglesOqgrf));
                    ivMenu.setColorFilter(context.getResources().getColor(R.color.vdaysHjwgc));
                    tvChapter.setTextColor(context.getResources().getColor(R.color.ztdgpmDefamed));
                    verN.setTextColor(context.getResources().getColor(R.color.ztdgpmDefamed));
                    tvBook.setTextColor(context.getResources().getColor(R.color.ztdgpmDefamed));
                }
                // A bis of "1" italicizes the verse, and any other value resets it to normal, so a
                // recycled row never stays italic by accident.
                if (bis.equals("1")) text.setTypeface(null, Typeface.ITALIC);
                else text.setTypeface(null, Typeface.NORMAL);
                String comentario;
                // The string resource acts as a switch: "1" shows commentary. Both paths clear the
                // view so a recycled row keeps no stale text.
                if (getResources().getString(R.string.jgladnesBarren).equals("1")) {
                    comentario = bibleDatabase.getCommentary(lbook, chapter, verse);
                    if (comentario != null) {
                        com.setVisibility(View.VISIBLE);
                        com.setText(Html.fromHtml(comentario));
                    } else {
                        com.setVisibility(View.GONE);
                        com.setText("");
                    }
                } else {
                    com.setVisibility(View.GONE);
                    com.setText("");
                }
                String crossV;
                // Same switch style for cross references; "1" enables them.
                if (getResources().getString(R.string.vtransgBondag).equals("1")) {
                    crossV = bibleDatabase.getCrossReferences(lbook, chapter, verse);
                    if (crossV != null) {
                        crs.setVisibility(View.VISIBLE);
                        // Only the part before the first '|' is shown, so "a|b" displays as "a" in
                        // quotes. The pipe is escaped because split takes a regex.
                        crs.setText(String.format("\"%s\"", crossV.split("\\|")[0]));
                    } else {
                        crs.setVisibility(View.GONE);
                        crs.setText("");
                    }
                } else {
                    crs.setVisibility(View.GONE);
                    crs.setText("");
                }
                // book, chapter and verse are final locals captured at bind time. Each bind
                // replaces the listener, so a recycled row opens the verse it now shows.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appInfo.openChapter(context, bookName, chapter, book, verse, bibleDatabase.getBookKey(book), 0, "Note");
                    }
                });
                ivMenu.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The icon's context-menu request travels up to the ListView registered
                        // below, which builds the row's AdapterContextMenuInfo and calls
                        // onCreateContextMenu.
                        openContextMenu(v);
                    }
                });

                ivShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Built in the "FB" format from the raw chapter and verse strings, before
                        // the colon was appended to the chapter view.
                        String verC = appInfo.formatShareText(context, "FB", bookName, chapterV, verseV, verText);
                        if (analytics != null)
                            analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        // The quote carries the verse, and the content URL is built from this
                        // app's package name; the share SDK's dialog shows both.
                        ShareLinkContent content = new ShareLinkContent.Builder().setQuote(verC)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
                        new ShareDialog(NotesActivity.this).show(content);
                    }
                });

                return v;
            }
        };
        // The header was added before setAdapter, which older platform versions require for header
        // views.
        listView.setAdapter(adapter);
        // Long-pressing a row, or tapping its menu icon, goes through onCreateContextMenu and
        // onContextItemSelected.
        registerForContextMenu(listView);

        // Set OnItemClickListener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only marks the tapped row as selected; no action starts from here.
                view.setSelected(true);
            }
        });

        // scroll to specific notes position

        if (scrollPosition != 0) {
            // Posting defers the selection until the list has been attached and laid out after
            // onCreate.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(scrollPosition);
                }
            });
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when an intent reaches this already running instance. setIntent makes later
        // getIntent calls see the new extras. A nonzero "sweptAlemeth" reloads the notes and
        // schedules a snackbar 300 ms later; getInt gives 0 for a missing key, so an absent extra
        // does nothing.
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int sweptStatus = extras.getInt("sweptAlemeth");
            if (sweptStatus != 0) {
                // Reload the notes
                LoaderManager.getInstance(activity).restartLoader(112, null, NotesActivity.this);
                // A status of 1 selects one message; any other nonzero status selects the other.
                int snackbarMessageId = (sweptStatus == 1) ? R.string.upunishAuthor : R.string.xfamilDzsoj;
                // Display informational snackbar message after a delay
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // String.valueOf on getText drops any styling the resource text carries,
                        // leaving plain text for the snackbar.
                        appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(snackbarMessageId)), "LONG", 0);
                    }
                };
                // The runnable is kept so onPause and onDestroy can cancel a snackbar that has not
                // appeared yet.
                handler.postDelayed(pendingRunnable, 300);
            }
        }
    }

    /**
     * The chosen verse is written to preferences so that onColorMenuClick, run later from a sheet
     * click, can read it back. The keys here and there must match.
     */
    public void saveVerseAndShowSheet(final String verId, final int position, final int color, String verseNumber, String verseText, String bookName, final int chapter, final int bookId) {
        // runOnUiThread runs the body at once on the main thread, as it is when called from
        // onContextItemSelected, and posts it from any other thread; the dialog must be built on
        // the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Save data to SharedPreferences
                SharedPreferences.Editor editor = prefs.edit();
                // onColorMenuClick reads these keys back with its own defaults, so renaming a key
                // here means renaming it there too.
                editor.putString("ver_id_color", verId);
                editor.putInt("ver_position_color", position);
                // The row's current color is kept so the later animation can start or end on it.
                editor.putInt("ver_prior_color", color);
                editor.putInt("ver_capitulo", chapter);
                editor.putInt("ver_id_libro", bookId);
                editor.putString("tgravenTruthber", verseNumber);
                editor.putString("ver_text", verseText);
                editor.putString("ver_nombre_libro", bookName);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a sheet click reads the new values even before the write ends.
                editor.apply();

                int layoutToUse;

                // Picks the sheet layout by API level, one for Lollipop and later and one for
                // older versions. Clicks on either layout arrive at onColorMenuClick, which
                // dispatches on the clicked view's id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layoutToUse = R.layout.joktan_perud;
                } else {
                    layoutToUse = R.layout.childre_lighte;
                }

                View view = NotesActivity.this.getLayoutInflater().inflate(layoutToUse, null);
                // A new dialog is built on every call and stored in bottomSheet so that the other
                // methods can close it.
                NotesActivity.this.bottomSheet = new BottomSheetDialog(NotesActivity.this);
                NotesActivity.this.bottomSheet.setContentView(view);
                // The sheet is only shown while the activity is alive and not finishing.
                if (!(NotesActivity.this.activity == null || NotesActivity.this.activity.isFinishing())) {
                    NotesActivity.this.bottomSheet.show();
                }
            }
        });
    }

    /**
     * Click handler for the bottom sheet's views. It acts on the verse stored by
     * saveVerseAndShowSheet, not on the clicked view. The sheet is closed first so it cannot fire
     * twice.
     */
    public void onColorMenuClick(View view) {
        // Clearing the field also lets onPause and onDestroy skip a sheet that is already closed.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // Defaults apply when nothing was saved: id "1", verse number "1", empty text and book
        // name, and 0 for position, chapter and book.
        String verId = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("tgravenTruthber", "1");
        String verText = prefs.getString("ver_text", "");
        String bookName = prefs.getString("ver_nombre_libro", "");
        int position = prefs.getInt("ver_position_color", 0);
        // If nothing was stored, the row is treated as unmarked (highlightColor).
        int priorColor = prefs.getInt("ver_prior_color", highlightColor);
        int chapter = prefs.getInt("ver_capitulo", 0);
        int bookId = prefs.getInt("ver_id_libro", 0);
        // The row view at the saved list position, which counts the header, is the target of the
        // color animation.
        final View v = appInfo.getViewByPosition(position, listView);
        // Share text in the "Other" format, used only by the plain share branch below.
        String vC = appInfo.formatShareText(context, "Other", bookName, String.valueOf(chapter), verseNumber, verText);
        // Dispatches on the clicked view's id. Ten color ids mark the verse; the remaining ids
        // handle favorite, note, copy, share and share as image.
        int id = view.getId();
        String cK;
        if (id == R.id.gray) {
            // If markVerse returns false, the row fades from this color back to priorColor. If it
            // returns true, the row fades from priorColor to the color and a snackbar follows.
            // Each color id below repeats this, differing only in the color key held in cK.
            if (!bibleDatabase.markVerse(verId, appInfo.getMarkCode(cK = "hwinteBrings"))) {
                appInfo.animateBackgroundColor(context, v, appInfo.getColorByName(context, cK), priorColor, 300, 0);
            } else {
                appInfo.animateBackgroundColor(context, v, priorColor, appInfo.getColorByName(context, cK), 300, 0);
                appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.pleavesReasone)), "SHORT", 3);
            }
        } else if (id == R.id.blue) {
            if (!bibleDatabase.markVerse(verId, appInfo.getMarkCode(cK = "qasuppimDuzps"))) {
                appInfo.animateBackgroundColor(context, v, appInfo.getColorByName(context, cK), priorColor, 300, 0);
            } else {
                appInfo.animateBackgroundColor(context, v, priorColor, appInfo.getColorByName(context, cK), 300, 0);
                appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.pleavesReasone)), "SHORT", 3);
            }
        } else if (id == R.id.pink) {
            if (!bibleDatabase.markVerse(verId, appInfo.getMarkCode(cK = "qpetitiZechari"))) {
                appInfo.animateBackgroundColor(context, v, appInfo.getColorByName(context, cK), priorColor, 300, 0);
            } else {
                appInfo.animateBackgroundColor(context, v, priorColor, appInfo.getColorByName(context, cK), 300, 0);
                appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.pleavesReasone)), "SHORT", 3);
            }
        } else if (id == R.id.skyblue) {
            if (!bibleDatabase.markVerse(verId, appInfo.getMarkCode(cK = "cdnwEygqp"))) {
                appInfo.animateBackgroundColor(context, v, appInfo.getColorByName(context, cK), priorColor, 300, 0);
            } else {
                appInfo.animateBackgroundColor(context, v, priorColor, appInfo.getColorByName(context, cK), 300, 0);
                appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.pleavesReasone)), "SHORT", 3);
            }
        } else if (id == R.id.marineblue) {
            if (!bibleDatabase.markVerse(verId, appInfo.getMarkCode(cK = "zthereaWzxpd"))) {
                appInfo.animateBackgroundColor(context, v, appInfo.getColorByName(context, cK), priorColor, 300, 0);
            } else {
                appInfo.animateBackgroundColor(context, v, priorColor, appInfo.getColorByName(context, cK), 300, 0);
                appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.pleavesReasone)), "SHORT", 3);
            }
        } else if (id == R.id.yellow) {
            if (!bibleDatabase.markVerse(verId, appInfo.getMarkCode(cK = "omahaliStric"))) {
                appInfo.animateBackgroundColor(context, v, appInfo.getColorByName(context, cK), priorColor, 300, 0);
            } else {
                appInfo.animateBackgroundColor(context, v, priorColor, appInfo.getColorByName(context, cK), 300, 0);
                appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.pleavesReasone)), "SHORT", 3);
            }
        } else if (id == R.id.orange) {
            if (!bibleDatabase.markVerse(verId, appInfo.getMarkCode(cK = "lzcayhGiving"))) {
                appInfo.animateBackgroundColor(context, v, appInfo.getColorByName(context, cK), priorColor, 300, 0);
            } else {
                appInfo.animateBackgroundColor(context, v, priorColor, appInfo.getColorByName(context, cK), 300, 0);
                appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.pleavesReasone)), "SHORT", 3);
            }
        } else if (id == R.id.violet) {
            if (!bibleDatabase.markVerse(verId, appInfo.getMarkCode(cK = "tconcerGroves"))) {
                appInfo.animateBackgroundColor(context, v, appInfo.getColorByName(context, cK), priorColor, 300, 0);
            } else {
                appInfo.animateBackgroundColor(context, v, priorColor, appInfo.getColorByName(context, cK), 300, 0);
                appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.pleavesReasone)), "SHORT", 3);
            }
        } else if (id == R.id.green) {
            if (!bibleDatabase.markVerse(verId, appInfo.getMarkCode(cK = "iclothePosua"))) {
                appInfo.animateBackgroundColor(context, v, appInfo.getColorByName(context, cK), priorColor, 300, 0);
            } else {
                appInfo.animateBackgroundColor(context, v, priorColor, appInfo.getColorByName(context, cK), 300, 0);
                appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.pleavesReasone)), "SHORT", 3);
            }
        } else if (id == R.id.brown) {
            if (!bibleDatabase.markVerse(verId, appInfo.getMarkCode(cK = "btreioWhen"))) {
                appInfo.animateBackgroundColor(context, v, appInfo.getColorByName(context, cK), priorColor, 300, 0);
            } else {
                appInfo.animateBackgroundColor(context, v, priorColor, appInfo.getColorByName(context, cK), 300, 0);
                appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.pleavesReasone)), "SHORT", 3);
            }
        } else if (id == R.id.vfightsSpittin) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            // toggleFavorite's result chooses between the two messages; the reload at the end of
            // the method then updates the list.
            if (bibleDatabase.toggleFavorite(verId)) {
                appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.ccaughtDioxn)), "SHORT", 1);
            } else {
                appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.skissedDipped)), "SHORT", 1);
            }
        } else {
            // These actions leave the mark unchanged and use the saved verse fields rather than
            // the row. The note editor parses verId as an int, so a stored id that is not numeric
            // throws NumberFormatException.
            if (id == R.id.qaccuseHandke) {
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
                // notesChanged makes onDestroy release the note editor; it is set only when the
                // editor was opened.
                NoteEditor.INSTANCE.open(context, Integer.parseInt(verId), 2);
                notesChanged = true;
            } else if (id == R.id.wasaphSinning) {
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Menu", "Copy");
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // The clip holds only the verse text, labeled with the app name.
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verText);
                    clipboard.setPrimaryClip(clip);
                    appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.qinfideFoursqu)), "SHORT", 0);
                }
            } else if (id == R.id.qnkpbfPhili) {
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Menu", "Share");
                // A plain-text send intent inside a chooser, so the user picks the receiving app;
                // the subject comes from a string resource.
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.zjehoshHurt));
                intent.putExtra(Intent.EXTRA_TEXT, vC);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.ylogosUwrik)));
            } else if (id == R.id.gdieShadr) {
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Menu", "Share as img");
                // The book key and book number come from the saved book id, not from any view.
                appInfo.shareAsImage(context, "Verse", bibleDatabase.getBookKey(bookId), verText, bookName, verseNumber, chapter, bookId, appInfo.getShareImageTheme(context));
            }
        }
        // Every sheet action ends with a reload so marks and favorites show up in the list.
        view.setSelected(true);
        // activity is this same instance. Restarting the loader queries notesUri again and rebinds
        // every row through onLoadFinished.
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }


    /**
     * id is not consulted; this class only ever creates and restarts loader 112.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        Uri baseUri = BookUris.getInstance().notesUri;
        // No projection or selection is given, so all columns of the notes URI come back. getView
        // needs "mark", "bis" and "libro" besides columnNames.
        return new CursorLoader(context, baseUri, null, null, null, null);
    }

    /**
     * swapCursor returns the old cursor without closing it. That is correct here, because the
     * loader owns the cursors it delivers and closes the old one itself.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The spinner is hidden even when the data is null or closed; in that case the list keeps
        // its previous cursor.
        loadingLayout.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()) {
            adapter.swapCursor(data);
            // An empty result is reported with a long snackbar, while the list shows no rows.
            if (data.getCount() == 0) {
                appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.aharderHouseho)), "LONG", 0);
            }
        }
    }

    /**
     * Called when the loader's data becomes unavailable, for example when the loader is destroyed
     * with the activity. The adapter lets go of the cursor before it is closed, so no binding uses
     * a closed cursor.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (adapter != null) {
            // Ensure the cursor is closed when the loader is reset
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored level becomes the fractional part of a scale. A fontSize of 2 gives "1.2f",
        // which parseFloat reads as 1.2; the trailing f is accepted by Float.parseFloat.
        String fontSizeFormat = "1." + fontSize + "f";
        // For example, the default level of 0 gives "1.0f", a scale of 1.0; the scale is applied
        // again on every resume.
        appInfo.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizeFormat));
        // Overwrites "ExtraData" with an empty string on every resume, so any value another screen
        // left there does not outlast a visit to this one.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes a snackbar still waiting from onNewIntent, so it never runs after the screen is
        // left.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        // The sheet is discarded on pause; the stored selection stays in preferences.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * Builds the long-press menu from the row's bound views, not from the cursor. The commentary
     * and cross-reference texts decide the copy items, the database decides the favorite title by
     * row id, and the background color decides the mark title. The listen item is always hidden.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        getMenuInflater().inflate(R.menu.circumc_calle, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem marker = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem selNote = menu.findItem(R.id.note);
        MenuItem copyNote = menu.findItem(R.id.copycom);
        MenuItem hearIt = menu.findItem(R.id.listen);
        // info.targetView is the whole row; the LinearLayout cast requires the row layout's root
        // to be a LinearLayout.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout li = (LinearLayout) info.targetView;
        ViewHolder holder = (ViewHolder) li.getTag();
        TextView com = holder.commentary;
        TextView crs = holder.crossReference;
        // info.id is the adapter's row id, which a CursorAdapter takes from the cursor's _id
        // column; it serves as the verse id.
        String verseId = String.valueOf(info.id);
        String comm = String.valueOf(com.getText());
        String verseCro = String.valueOf(crs.getText());
        hearIt.setVisible(false);
        // A resource value of "0" hides commentary copying; the check below can also hide it row
        // by row.
        if (getResources().getString(R.string.jgladnesBarren).equals("0")) {
            copyNote.setVisible(false);
        }
        // Copying commentary is hidden when the text is empty or equals the resource text compared
        // here.
        if (comm.equals("") || comm.contentEquals(context.getResources().getText(R.string.qinfideFoursqu))) {
            copyNote.setVisible(false);
        }
        // With cross references switched off, the note item is hidden. Otherwise a row that shows
        // a reference gets a retitled note item plus the extra copy item.
        if (getResources().getString(R.string.vtransgBondag).equals("0")) {
            selNote.setVisible(false);
        } else {
            if (!verseCro.equals("")) {
                selNote.setTitle(getResources().getText(R.string.ygrjsaMissed));
                // Item 7777 copies the cross reference; onContextItemSelected handles it by that
                // same id.
                menu.add(0, 7777, 9, context.getResources().getText(R.string.ttaySaved));
            }
        }
        // The WhatsApp item is visible only while isWhatsAppInstalled reports the app.
        whats.setVisible(appInfo.isWhatsAppInstalled(context));
        // Favorites get the alternate title; other verses keep the title from the menu resource.
        if (bibleDatabase.isFavorite(verseId)) {
            fav.setTitle(getResources().getText(R.string.btfwaDpkjr));
        }
        // The cast holds because getView gives every row a plain color background in both of its
        // branches.
        int bColor = ((ColorDrawable) li.getBackground()).getColor();
        // A background equal to highlightColor means the row is unmarked, because getView paints
        // unmarked rows with exactly this color. The title therefore offers marking; any other
        // color offers removal.
        if (bColor == highlightColor) {
            marker.setTitle(getResources().getText(R.string.operpetHeark));
        } else {
            marker.setTitle(getResources().getText(R.string.agrapesInstru));
        }
    }

    /**
     * Builds three share strings from the row's displayed texts in the FB, Other and WA formats,
     * then handles the chosen item. Only mark and share as image also read columns from the
     * cursor. Handled items return true, and unknown ids go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position, book;
        String mark;
        // Read again from the adapter, because a reload may have swapped the cursor after this row
        // was bound.
        cursor = adapter.getCursor();
        // The ListView has one header row at position 0, so list positions run one ahead of cursor
        // rows. Tapping the first note gives position 1, which is cursor row 0.
        cursor.moveToPosition(position - 1);
        if (cursor.getCount() == 0 || cursor == null) {
            return super.onContextItemSelected(item);
        }
        LinearLayout li = (LinearLayout) info.targetView;
        ViewHolder holder = (ViewHolder) li.getTag();
        TextView tvVerse = holder.verseNumber;
        TextView text = holder.verseText;
        TextView com = holder.commentary;
        TextView crs = holder.crossReference;
        TextView tvChapter = holder.chapter;
        TextView tvBook = holder.bookName;
        // The row's _id, passed on as the verse id by the favorite, note and mark actions.
        String verseId = String.valueOf(info.id);
        String verseNumber = String.valueOf(tvVerse.getText());
        // Removes the colon getView appended, so for example "3:" becomes "3" for the share
        // strings and the parseInt calls below.
        String cv = String.valueOf(tvChapter.getText()).replace(":", "");
        // The displayed text was already converted from HTML, so copies and shares carry plain
        // text without tags.
        String verText = String.valueOf(text.getText());
        String verBook = String.valueOf(tvBook.getText());
        String comm = String.valueOf(com.getText());
        String verseCro = String.valueOf(crs.getText());
        String vC = appInfo.formatShareText(context, "FB", verBook, cv, verseNumber, verText);
        String vCN = appInfo.formatShareText(context, "Other", verBook, cv, verseNumber, verText);
        String vCW = appInfo.formatShareText(context, "WA", verBook, cv, verseNumber, verText);
        final int id = item.getItemId();
        if (id == R.id.fav) {
            if (bibleDatabase.toggleFavorite(verseId)) {
                appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.ccaughtDioxn)), "SHORT", 1);
            } else {
                appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.skissedDipped)), "SHORT", 1);
            }
            // Reload the notes
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;
        } else if (id == R.id.share) {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.zjehoshHurt));
            intent.putExtra(Intent.EXTRA_TEXT, vCN);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.ylogosUwrik)));
            return true;
        } else if (id == R.id.whats) {
            // The WhatsApp item is shown only when it is installed; this check covers a state that
            // changed since the menu was built.
            if (appInfo.isWhatsAppInstalled(context)) {
                try {
                    if (analytics != null)
                        analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                    Intent sI = new Intent();
                    sI.setAction(Intent.ACTION_SEND);
                    sI.setPackage("com.whatsapp");
                    sI.putExtra(Intent.EXTRA_TEXT, vCW);
                    sI.setType("text/plain");
                    startActivity(sI);
                } catch (android.content.ActivityNotFoundException ignored) {
                }
            }
            return true;
        } else if (id == R.id.face) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Menu", "Facebook");
            ShareLinkContent content = new ShareLinkContent.Builder().setQuote(vC)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
            new ShareDialog(this).show(content);
            return true;
        } else if (id == R.id.note) {
            // Opens the note editor for this verse id; unlike the favorite and mark actions, this
            // branch does not reload the list.
            NoteEditor.INSTANCE.open(context, Integer.parseInt(verseId), 2);
            notesChanged = true;
            return true;
        } else if (id == R.id.copy) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), vCN);
                clipboard.setPrimaryClip(clip);
                appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.qinfideFoursqu)), "SHORT", 0);
            }
            return true;
        } else if (id == R.id.copycom) {
            // Empty commentary copies nothing, but the item is still reported as handled.
            if (!comm.equals("")) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), comm);
                    clipboard.setPrimaryClip(clip);
                    appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.qinfideFoursqu)), "SHORT", 0);
                }
            }
            return true;
        } else if (id == 7777) {
            // Copies the cross reference as displayed, including the quotes getView added around
            // it.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseCro);
                clipboard.setPrimaryClip(clip);
                appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.qinfideFoursqu)), "SHORT", 0);
            }
            return true;
        } else if (id == R.id.mark) {

            // The row's current background becomes the prior color for the sheet.
            int bgColor = ((ColorDrawable) li.getBackground()).getColor();
            mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
            book = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            // An unmarked verse opens the color sheet. A marked one is reset to code 0 and fades
            // back to highlightColor.
            if (mark.equals("0")) {
                // Passes the list position, the row's current color, the parsed chapter and the
                // cursor's book id. The color is chosen later, in onColorMenuClick.
                saveVerseAndShowSheet(verseId, position, bgColor, verseNumber, verText, verBook, Integer.parseInt(cv), book);
            } else {
                // Code 0 clears the mark, which matches the "0" that getView treats as unmarked.
                bibleDatabase.markVerse(verseId, 0);
                appInfo.animateBackgroundColor(context, li, bgColor, highlightColor, 300, 0);
                appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.awehcfIergs)), "SHORT", 3);
            }
            // This reload also runs right after the sheet opens, before any color is picked.
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;
        } else if (id == R.id.share_as_img) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Menu", "Share with img");

            // The book comes from the cursor row positioned above, not from the displayed book
            // name.
            book = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            appInfo.shareAsImage(context, "Verse", bibleDatabase.getBookKey(book), verText, verBook, verseNumber, Integer.parseInt(cv), book, appInfo.getShareImageTheme(context));
            return true;
        }
        return super.onContextItemSelected(item);

    }

    /**
     * Inflates the overflow menu with dividers between groups. The store and video items appear
     * only when isFeatureEnabled reports "str" and "vid", and the notes item is always hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.fourtee_enemie, menu);
        MenuItem notes = menu.findItem(R.id.menu_notes), store = menu.findItem(R.id.menu_store), video = menu.findItem(R.id.menu_video);
        if (!appInfo.isFeatureEnabled(context, "str")) {
            store.setVisible(false);
        }
        if (!appInfo.isFeatureEnabled(context, "vid")) {
            video.setVisible(false);
        }
        notes.setVisible(false);
        return true;
    }

    /**
     * Each item logs an analytics event when analytics is present, then opens its screen or
     * feature and returns true. Up in the action bar acts as Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent in;
        int id = item.getItemId();
        if (id == R.id.menu_fav) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu", "Click", "Favorites");
            in = new Intent(this, FavoritesActivity.class);
            startActivity(in);
            return true;
        } else if (id == R.id.menu_high) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu", "Click", "Marked");
            in = new Intent(this, MarkedActivity.class);
            startActivity(in);
            return true;
        } else if (id == R.id.menu_feedback) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu", "Click", "Feedback");
            final Intent intent = new Intent(Intent.ACTION_SEND);
            // The address and the subject prefix come from string resources; the message/rfc822
            // type asks the chooser for apps that handle mail.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.sbadgerConstan)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.othrustCourt) + ": " + getPackageName());
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.hmegiddJfq)));
            return true;
        } else if (id == R.id.menu_settings) {
            if (analytics != null) analytics.logEvent(context, "Note menu", "Click", "Settings");
            in = new Intent(this, SettingsActivity.class);
            startActivity(in);
            return true;
        } else if (id == R.id.menu_store) {
            if (analytics != null) analytics.logEvent(context, "Note menu", "Click", "Store");
            appInfo.openFeature(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null) analytics.logEvent(context, "Note menu", "Click", "Video");
            appInfo.openFeature(context, "vid");
            return true;
        } else if (id == R.id.menu_ads) {
            if (analytics != null) analytics.logEvent(context, "Note menu", "Click", "Remove ads");
            // The ads screen opens only when both string resources are non-empty; otherwise the
            // tap is consumed and nothing opens.
            if (context.getResources().getString(R.string.dapparGemar).equals("") || context.getResources().getString(R.string.wcmspGatheri).equals("")) {
                return true;
            }
            in = new Intent(this, SubscriptionActivity.class);
            startActivity(in);
            return true;
        } else if (id == R.id.menu_home) {
            if (analytics != null) analytics.logEvent(context, "Note menu", "Click", "Home");
            in = new Intent(this, MainActivity.class);
            startActivity(in);
            return true;
        } else if (id == android.R.id.home) {
            // Up behaves like Back; the superclass result is then returned for the same item.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Releases resources in order: the pending snackbar, the adapter's cursor, the cursor field,
     * the list's adapter, the note editor and the sheet.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        // This runs after the adapter has let go of the cursor, so the close affects no live
        // binding.
        if (cursor != null) cursor.close();
        if (listView != null) {
            // Detaching the adapter lets the list drop its row views and the listeners bound into
            // them.
            listView.setAdapter(null);
        }
        if (currentHolder != null) {
            currentHolder = null;
        }
        // Release happens only when the note editor was opened from this screen.
        if (notesChanged) NoteEditor.INSTANCE.release();
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    // Handler that holds only a weak reference to the activity
    private static class WeakHandler extends Handler {
        private final WeakReference<NotesActivity> activityRef;

        public WeakHandler(NotesActivity notesActivity) {
            this.activityRef = new WeakReference<>(notesActivity);
        }

    }

}
