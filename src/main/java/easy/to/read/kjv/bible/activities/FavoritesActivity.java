/*
 * Shows the user's favourite verses as a list, loaded by a CursorLoader from the favorites content
 * URI and drawn by an anonymous VerseCursorAdapter subclass that colours each row by its stored
 * mark and adds commentary and cross references. Context-menu actions work on the long-pressed
 * row. Choosing mark on an unmarked verse makes saveMark write the verse's details to shared
 * preferences and show a bottom sheet, and onColorMenuClick later reads those same preference keys
 * back, so it depends on saveMark having run first. Actions that change data restart loader 112,
 * and onLoadFinished swaps the fresh cursor into the adapter. Lifecycle methods close the sheet,
 * apply the font scale, and release the cursor and note editor.
 */
package easy.to.read.kjv.bible.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.VerseCursorAdapter;
import easy.to.read.kjv.bible.AppConfig;
import easy.to.read.kjv.bible.BaseActivity;
import easy.to.read.kjv.bible.MainActivity;
import easy.to.read.kjv.bible.R;
import easy.to.read.kjv.bible.core.BookUris;
import easy.to.read.kjv.bible.core.SettingsActivity;
import easy.to.read.kjv.bible.ui.SubscriptionActivity;

/**
 * Favorite view
 **/

public class FavoritesActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {
	// data
	String[] columnNames = { "texto", "numero", "capitulo" };

	/**
	 * Passed to the adapter constructor together with columnNames; both arrays hold three entries
	 * and are matched by index.
	 */
	int[] viewIds = new int[] { R.id.hyjwecIndigna, R.id.tgravenTruth, R.id.hwaitDisea };
	/**
	 * Title view inside the custom action bar layout; it is found and filled in onCreate.
	 */
	private TextView headerText;
	// stuff
	private AppCompatActivity activity;
	/**
	 * Sheet created by saveMark; onColorMenuClick, onPause and onDestroy each dismiss, cancel and
	 * null it.
	 */
	private BottomSheetDialog bottomSheet;
	/**
	 * Shared cursor reference, reassigned from the adapter in getView and onContextItemSelected
	 * and closed in onDestroy.
	 */
	private Cursor cursor;
	// ui elements
	private ListView listView;
	/**
	 * Overlay that holds the loading spinner; onCreate adds it over the content root and
	 * onLoadFinished hides it.
	 */
	private RelativeLayout loadingLayout;
	/**
	 * The android.R.id.content view, used as the overlay's parent and as the anchor for every
	 * snackbar.
	 */
	private ViewGroup rootView;
	/**
	 * Built in onCreate with a null cursor; onLoadFinished and onLoaderReset swap cursors in and
	 * out of it.
	 */
	private VerseCursorAdapter adapter;
	/**
	 * Background for unmarked rows. onCreateContextMenu compares a row's background against it to
	 * pick the mark title, and removing a mark animates back to it.
	 */
	private int highlightColor;
	/**
	 * Set whenever the note editor is opened; onDestroy releases the editor singleton only when
	 * this is true.
	 */
	private boolean notesChanged;
	// scroll position
	private int scrollPosition;
	/**
	 * Read from prefs in onCreate; onResume turns it into a font scale by string concatenation.
	 */
	private int fontSize;
	/**
	 * Holder of the row most recently built in getView; cleared in onDestroy.
	 */
	private VerseCursorAdapter.ViewHolder currentHolder;

	/**
	 * Handles a tap on a colour or action view for the verse last stored by saveMark; the verse
	 * comes from preferences, not from the list. Colour ids save that colour's mark code and
	 * animate the row, while other ids run a verse action and return early. Both paths mark v as
	 * selected and restart loader 112.
	 */
	public void onColorMenuClick(View v) {

		// Any open sheet is closed first, so the action runs after the sheet is gone.
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}

		// Keys and defaults match what saveMark writes. If nothing was saved, the verse id falls
		// back to "1" and the position to 0.
		String verseId = prefs.getString("ver_id_color", "1");
		String verseNumber = prefs.getString("tgravenTruthber", "1");
		String verseText = prefs.getString("ver_text", "");
		String bookName = prefs.getString("ver_nombre_libro", "");
		int position = prefs.getInt("ver_position_color", 0);
		int priorColor = prefs.getInt("ver_prior_color", highlightColor);
		int chapter = prefs.getInt("ver_capitulo", 0);
		int bookId = prefs.getInt("ver_id_libro", 0);
		// Row at the saved list position, used as the target of the colour animation; position
		// counts the header, as the context menu's positions do.
		View selectedView = appInfo.getViewByPosition(position, listView);

		// Built once here but used only by the plain-text share branch.
		String shareText = appInfo.formatShareText(context, "Other", bookName, String.valueOf(chapter), verseNumber,
				verseText);

		String colorName;
		boolean marked;

		// Each colour id maps to a colour name. getMarkCode turns the name into the code stored
		// with the verse, and getColorByName reuses the name below for the displayed colour.
		if (v.getId() == R.id.gray) {
			colorName = "hwinteBrings";
			marked = bibleDatabase.markVerse(verseId, appInfo.getMarkCode(colorName));
		} else if (v.getId() == R.id.blue) {
			colorName = "qasuppimDuzps";
			marked = bibleDatabase.markVerse(verseId, appInfo.getMarkCode(colorName));
		} else if (v.getId() == R.id.pink) {
			colorName = "qpetitiZechari";
			marked = bibleDatabase.markVerse(verseId, appInfo.getMarkCode(colorName));
		} else if (v.getId() == R.id.skyblue) {
			colorName = "cdnwEygqp";
			marked = bibleDatabase.markVerse(verseId, appInfo.getMarkCode(colorName));
		} else if (v.getId() == R.id.marineblue) {
			colorName = "zthereaWzxpd";
			marked = bibleDatabase.markVerse(verseId, appInfo.getMarkCode(colorName));
		} else if (v.getId() == R.id.yellow) {
			colorName = "omahaliStric";
			marked = bibleDatabase.markVerse(verseId, appInfo.getMarkCode(colorName));
		} else if (v.getId() == R.id.orange) {
			colorName = "lzcayhGiving";
			marked = bibleDatabase.markVerse(verseId, appInfo.getMarkCode(colorName));
		} else if (v.getId() == R.id.violet) {
			colorName = "tconcerGroves";
			marked = bibleDatabase.markVerse(verseId, appInfo.getMarkCode(colorName));
		} else if (v.getId() == R.id.green) {
			colorName = "iclothePosua";
			marked = bibleDatabase.markVerse(verseId, appInfo.getMarkCode(colorName));
		} else if (v.getId() == R.id.brown) {
			colorName = "btreioWhen";
			marked = bibleDatabase.markVerse(verseId, appInfo.getMarkCode(colorName));
		} else {
			// Ids other than colours run a verse action: favourite toggle, note, copy, share or
			// share as image.
			if (v.getId() == R.id.vfightsSpittin) {
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
				}
				// The boolean from toggleFavorite picks which of two snackbar texts is shown.
				if (bibleDatabase.toggleFavorite(verseId)) {
					appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.ccaughtDioxn)),
							"SHORT", 1);
				} else {
					appInfo.showSnackbar(context, rootView,
							String.valueOf(getResources().getText(R.string.skissedDipped)), "SHORT", 1);
				}
			} else if (v.getId() == R.id.qaccuseHandke) {
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
				}
				// The saved verse id string is parsed to an int for the note editor.
				notes.NoteEditor.INSTANCE.open(context, Integer.parseInt(verseId), 1);
				notesChanged = true;
			} else if (v.getId() == R.id.wasaphSinning) {
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Menu", "Copy");
				}
				ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
				if (clipboardManager != null) {
					// Copies only the raw verse text; the context menu's copy uses the formatted
					// share text instead.
					ClipData verseClip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
					clipboardManager.setPrimaryClip(verseClip);
					appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.qinfideFoursqu)), "SHORT",
							0);
				}
			} else if (v.getId() == R.id.qnkpbfPhili) {
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Menu", "Share");
				}
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.zjehoshHurt));
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				shareIntent.setType("text/plain");
				startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.ylogosUwrik)));
			} else if (v.getId() == R.id.gdieShadr) {
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Menu", "Share as img");
				}
				// The book key from the database and the chosen image theme are passed to
				// shareAsImage along with the saved verse fields.
				String bookTitle = bibleDatabase.getBookKey(bookId);
				String shareTheme = appInfo.getShareImageTheme(context);

				appInfo.shareAsImage(context, "Verse", bookTitle, verseText, bookName, verseNumber, chapter, bookId,
						shareTheme);
			}
			v.setSelected(true);
			// Restarting loader 112 reruns the favorites query, and the list shows the change once
			// onLoadFinished swaps in the new cursor.
			LoaderManager.getInstance(activity).restartLoader(112, null, this);
			return;
		}
		// Animate from the prior color to the new one, or back from it when it was not saved
		if (marked) {
			appInfo.animateBackgroundColor(context, selectedView, priorColor, appInfo.getColorByName(context, colorName), 300, 0);
			appInfo.showSnackbar(context, rootView,
					String.valueOf(getResources().getText(R.string.pleavesReasone)), "SHORT", 3);
		} else {
			appInfo.animateBackgroundColor(context, selectedView, appInfo.getColorByName(context, colorName), priorColor, 300, 0);
		}
		v.setSelected(true);

		LoaderManager.getInstance(activity).restartLoader(112, null, this);
	}

	/**
	 * Every loader id gets the same query: all columns of the favorites URI, with no selection and
	 * no sort order.
	 */
	@NonNull
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Uri uri = BookUris.getInstance().favoritesUri;
		return new CursorLoader(context, uri, null, null, null, null);
	}

	/** Title of the list, shown in the action bar and above the rows. */
	protected String title() {
		return getResources().getString(R.string.dheaveSickle);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Runs the chosen context action on the long-pressed row. Verse number, chapter, text, book
	 * name, commentary and cross reference are read from the row's ViewHolder text, while mark and
	 * libro come from the cursor. Handled items return true; anything else goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(@NonNull MenuItem menuItem) {
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuItem
				.getMenuInfo();
		int position = adapterContextMenuInfo.position;
		cursor = adapter.getCursor();
		// List positions include the header view added in onCreate, so position - 1 is the cursor
		// row. For example, the first verse sits at list position 1, which is cursor row 0.
		cursor.moveToPosition(position - 1);
		if (cursor != null && cursor.getCount() != 0) {
			LinearLayout linearLayout = (LinearLayout) adapterContextMenuInfo.targetView;
			VerseCursorAdapter.ViewHolder viewHolder = (VerseCursorAdapter.ViewHolder) linearLayout.getTag();
			TextView verseNumberView = viewHolder.verseNumber;
			TextView verseTextView = viewHolder.verseText;
			TextView commentaryView = viewHolder.commentary;
			TextView crossReferenceView = viewHolder.crossReference;
			TextView chapterView = viewHolder.chapter;
			TextView bookNameView = viewHolder.bookName;
			// The adapter's item id is used as the verse id for all database calls here.
			String verseId = String.valueOf(adapterContextMenuInfo.id);
			String verseNumber = String.valueOf(verseNumberView.getText());
			// The chapter view shows a trailing colon, so "3:" becomes "3" before it is formatted
			// or parsed.
			String chapter = String.valueOf(chapterView.getText()).replace(":", "");
			String verseText = String.valueOf(verseTextView.getText());
			String bookName = String.valueOf(bookNameView.getText());
			String commentary = String.valueOf(commentaryView.getText());
			String crossReference = String.valueOf(crossReferenceView.getText());
			// Three share texts are formatted, keyed "FB", "WA" and "Other", one for each channel
			// below.
			String facebookText = appInfo.formatShareText(context, "FB", bookName, chapter, verseNumber, verseText);
			String shareText = appInfo.formatShareText(context, "Other", bookName, chapter, verseNumber, verseText);
			String whatsappText = appInfo.formatShareText(context, "WA", bookName, chapter, verseNumber, verseText);
			int itemId = menuItem.getItemId();
			if (itemId == R.id.fav) {
				if (bibleDatabase.toggleFavorite(verseId)) {
					appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.ccaughtDioxn)),
							"SHORT", 1);
				} else {
					appInfo.showSnackbar(context, rootView,
							String.valueOf(getResources().getText(R.string.skissedDipped)), "SHORT", 1);
				}
				LoaderManager.getInstance(activity).restartLoader(112, null, this);
				return true;
			}
			if (itemId == R.id.share) {
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.zjehoshHurt));
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				shareIntent.setType("text/plain");
				startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.ylogosUwrik)));
				return true;
			}
			// Runs only when online. The send intent is pinned to the WhatsApp package, and if
			// that app is absent, ActivityNotFoundException is caught so the item still returns
			// true.
			if (itemId == R.id.whats) {
				if (appInfo.isOnline(context)) {
					try {
						if (analytics != null) {
							analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
						}
						Intent whatsappIntent = new Intent();
						whatsappIntent.setAction(Intent.ACTION_SEND);
						whatsappIntent.setPackage("com.whatsapp");
						whatsappIntent.putExtra(Intent.EXTRA_TEXT, whatsappText);
						whatsappIntent.setType("text/plain");
						startActivity(whatsappIntent);
					} catch (ActivityNotFoundException e) {
					}
				}
				return true;
			}
			if (itemId == R.id.face) {
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Menu", "Facebook");
				}
				// The quote carries the formatted verse. The link is the app's Play Store page,
				// with a referrer built from the package name.
				ShareLinkContent shareLinkContent = new ShareLinkContent.Builder().setQuote(facebookText)
						.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()
								+ "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + this.getPackageName()))
						.build();
				new ShareDialog(this).show(shareLinkContent);
				return true;
			}
			if (itemId == R.id.note) {
				notes.NoteEditor.INSTANCE.open(context, Integer.parseInt(verseId), 1);
				notesChanged = true;
				return true;
			}
			// Copies the formatted share text, which includes the reference, rather than the bare
			// verse.
			if (itemId == R.id.copy) {
				ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
				if (clipboardManager != null) {
					ClipData verseClip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareText);
					clipboardManager.setPrimaryClip(verseClip);
					appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.qinfideFoursqu)),
							"SHORT", 0);
				}
				return true;
			}
			// Copies the commentary only when its text is non-empty; the item counts as handled
			// either way.
			if (itemId == R.id.copycom) {
				if (!commentary.equals("")) {
					ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
					if (clipboardManager != null) {
						ClipData commentaryClip = ClipData.newPlainText(getResources().getText(R.string.app_name), commentary);
						clipboardManager.setPrimaryClip(commentaryClip);
						appInfo.showSnackbar(context, rootView,
								String.valueOf(getResources().getText(R.string.qinfideFoursqu)), "SHORT", 0);
					}
				}
				return true;
			}
			// 7777 is the id of the copy-cross-reference item that onCreateContextMenu adds only when
			// a cross reference is shown.
			if (itemId == 7777) {
				ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
				if (clipboardManager != null) {
					ClipData crossReferenceClip = ClipData.newPlainText(getResources().getText(R.string.app_name), crossReference);
					clipboardManager.setPrimaryClip(crossReferenceClip);
					appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.qinfideFoursqu)),
							"SHORT", 0);
				}
				return true;
			}
			// Reads the current row background as a ColorDrawable. A stored mark of "0" opens the
			// colour sheet through saveMark, with that background as the prior colour; any other
			// mark is reset to 0 and the row animates to highlightColor.
			if (itemId == R.id.mark) {
				int backgroundColor = ((ColorDrawable) linearLayout.getBackground()).getColor();
				String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
				int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
				if (mark.equals("0")) {
					saveMark(verseId, position, backgroundColor, verseNumber, verseText, bookName, Integer.parseInt(chapter), bookId);
				} else {
					bibleDatabase.markVerse(verseId, 0);
					appInfo.animateBackgroundColor(context, linearLayout, backgroundColor, highlightColor, 300, 0);
					appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.awehcfIergs)),
							"SHORT", 3);
				}
				LoaderManager.getInstance(activity).restartLoader(112, null, this);
				return true;
			}
			if (itemId == R.id.share_as_img) {
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Menu", "Share with img");
				}
				// The book id comes from the cursor's libro column as a string and is parsed to an
				// int.
				int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
				String bookTitle = bibleDatabase.getBookKey(bookId);
				String shareTheme = appInfo.getShareImageTheme(context);
				appInfo.shareAsImage(context, "Verse", bookTitle, verseText, bookName, verseNumber, Integer.parseInt(chapter), bookId, shareTheme);
				return true;
			}
		}
		// Reached for unmatched items and whenever the cursor is null or empty.
		return super.onContextItemSelected(menuItem);
	}

	/**
	 * Builds the screen: the custom action bar title, the loading overlay with its spinner, a
	 * title header row and the adapter. It also starts loader 112 and can scroll to a position
	 * passed in the intent.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.divisi_shallu);
		// Sets the global AppConfig.viewMode to 0 whenever this screen is created.
		AppConfig.viewMode = 0;
		this.activity = this;
		appInfo.setupWindow(context, getWindow());
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			View v = LayoutInflater.from(this).inflate(R.layout.heart_ofvpg, null);
			headerText = v.findViewById(R.id.caboundeZmpkg);
			actionBar.setCustomView(v);
			actionBar.setDisplayShowCustomEnabled(true);
		}
		if (analytics != null) {
			analytics.logScreen(this, "Favorites");
		}
		headerText.setText(title());

		// The default font size is a string resource parsed as an int.
		fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.cimaginDefence)));
		// Global text option passed to formatVerseText for every row the adapter builds.
		AppConfig.selectedOption = prefs.getString("whonouMansl", "DEFAULT");
		// Every restartLoader call in this class reuses id 112, so each restart reruns this same
		// query.
		LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
		this.highlightColor = this.getResources().getColor(R.color.gchoiceAfrai);
		rootView = this.findViewById(android.R.id.content);
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		// An optional "Ver" extra gives the list position to scroll to; 0 or a missing extra
		// leaves the list at the top.
		if (extras != null) {
			scrollPosition = extras.getInt("Ver");
		}

		this.listView = this.findViewById(R.id.autteredTomorro);
		this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.loadingLayout = new RelativeLayout(this);

		loadingLayout.setBackgroundColor(getResources().getColor(R.color.gchoiceAfrai));
		ProgressBar loadingSpinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		loadingSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		loadingSpinner.setIndeterminate(true);
		// The same spinner is the list's empty view and, below, the overlay's child, centred in a
		// 100 by 100 pixel box.
		listView.setEmptyView(loadingSpinner);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.addView(loadingSpinner, layoutParams);

		// The overlay sits above the layout's content until onLoadFinished makes it invisible.
		rootView.addView(loadingLayout);
		// Title header row in large text, using the same title() string as the action bar.
		TextView headerTextView = new TextView(this);
		headerTextView.setText(title());
		headerTextView.setTextSize(34);
		headerTextView.setTextColor(getResources().getColor(R.color.vdaysHjwgc));
		headerTextView.setPadding(appInfo.dpToPx(context, 15), appInfo.dpToPx(context, 15), 0,
				appInfo.dpToPx(context, 15));
		headerTextView.setGravity(Gravity.START);
		// Get or create layout parameters for the header TextView
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerTextView.getLayoutParams();

		// A newly created TextView has no layout params yet, so the else branch normally builds
		// them.
		if (params != null) {
			params.width = AbsListView.LayoutParams.MATCH_PARENT;
			params.height = AbsListView.LayoutParams.WRAP_CONTENT;
		} else {
			params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		}

		headerTextView.setLayoutParams(params);

		// Added as list position 0 and not selectable, which is why onContextItemSelected
		// subtracts one from positions.
		listView.addHeaderView(headerTextView, null, false);

		// Create adapter
		this.adapter = new VerseCursorAdapter(this, R.layout.neverth_beckon, null, columnNames, viewIds, 0, 0) {
			@Override
			public View getView(int position, View view, ViewGroup viewGroup) {
				// The mark and libro values below are read from this cursor at its current
				// position, and the shared field is left pointing at it.
				cursor = getCursor();
				View mappedView = super.getView(position, view, viewGroup);
				currentHolder = (ViewHolder) mappedView.getTag();
				TextView verseTextView = currentHolder.verseText;
				TextView verseNumberTextView = currentHolder.verseNumber;
				TextView chapterTextView = currentHolder.chapter;
				TextView bookNameTextView = currentHolder.bookName;
				TextView commentaryTextView = currentHolder.commentary;
				TextView crossReferenceTextView = currentHolder.crossReference;
				ImageView overflowMenuImageView = currentHolder.menuButton;
				ImageView imageView = currentHolder.shareButton;

				// Chapter and verse number are read back from the views just bound and parsed as
				// ints for the database lookups and the chapter link.
				String chapter = chapterTextView.getText().toString();
				String verseNumber = verseNumberTextView.getText().toString();
				// The verse is reformatted for the selected option and then rendered as HTML.
				String verseText = appInfo.formatVerseText(verseTextView.getText().toString(),
						AppConfig.selectedOption);
				String markValue = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
				int chapterNumber = Integer.parseInt(chapter);
				int verseNumberStart = Integer.parseInt(verseNumber);
				// Final because the row's click listener captures it.
				final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
				// Book index passed to getCommentary and getCrossReferences in place of the raw
				// book id.
				int verseTableIndex = bibleDatabase.getBookNumber(bookId);
				String bookName = bibleDatabase.getBookName(bookId);

				verseTextView.setText(Html.fromHtml(verseText));
				bookNameTextView.setText(bookName);

				// The chapter is shown with a trailing colon, so "3" is displayed as "3:".
				chapterTextView.setText(String.format("%s:", chapter));
				int markValueInt = Integer.parseInt(markValue);
				// Any mark other than "0" picks its colour by number; night mode also retints the
				// icons and labels on these rows.
				if (!markValue.equals("0")) {
					String colorName = appInfo.getColorName(markValueInt);
					mappedView.setBackgroundColor(appInfo.getColorByName(context, colorName));

					int modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
					if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
						imageView.setColorFilter(context.getResources().getColor(R.color.ztdgpmDefamed));
						overflowMenuImageView.setColorFilter(context.getResources().getColor(R.color.jazebJbqa));
						chapterTextView.setTextColor(context.getResources().getColor(R.color.jazebJbqa));
						verseNumberTextView.setTextColor(context.getResources().getColor(R.color.jazebJbqa));
						bookNameTextView.setTextColor(context.getResources().getColor(R.color.jazebJbqa));
					}
				} else {
					// Unmarked rows reset the background and all tints, so a recycled view that
					// was marked does not keep its colours.
					mappedView.setBackgroundColor(highlightColor);
					imageView.setColorFilter(context.getResources().getColor(R.color.keaglesOqgrf));
					overflowMenuImageView.setColorFilter(context.getResources().getColor(R.color.vdaysHjwgc));
					chapterTextView.setTextColor(context.getResources().getColor(R.color.ztdgpmDefamed));
					verseNumberTextView.setTextColor(context.getResources().getColor(R.color.ztdgpmDefamed));
					bookNameTextView.setTextColor(context.getResources().getColor(R.color.ztdgpmDefamed));
				}
				// Commentary and cross-reference logic
				String commentary;
				// Commentary shows only when this resource flag is "1" and the database returns one
				// for this book index, chapter and verse; null hides the view.
				if (getResources().getString(R.string.jgladnesBarren).equals("1")
						&& (commentary = bibleDatabase.getCommentary(verseTableIndex, chapterNumber, verseNumberStart)) != null) {
					commentaryTextView.setVisibility(View.VISIBLE);
					commentaryTextView.setText(Html.fromHtml(commentary));
				} else {
					commentaryTextView.setVisibility(View.GONE);
					commentaryTextView.setText("");
				}
				String crossReference;
				// Cross references follow the same rule under their own resource flag.
				if (getResources().getString(R.string.vtransgBondag).equals("1")
						&& (crossReference = bibleDatabase.getCrossReferences(verseTableIndex, chapterNumber, verseNumberStart)) != null) {
					crossReferenceTextView.setVisibility(View.VISIBLE);
					// Only the text before the first '|' is shown; "Title|body" shows "Title", and
					// a cross reference with no '|' is shown whole.
					String title = crossReference.split("\\|")[0];
					crossReferenceTextView.setText(title);
				} else {
					crossReferenceTextView.setVisibility(View.GONE);
					crossReferenceTextView.setText("");
				}

				// Tapping a row opens its chapter at that verse, passing the book key and the tag
				// "Fav".
				mappedView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						appInfo.openChapter(context, bookName, chapterNumber, bookId, verseNumberStart, bibleDatabase.getBookKey(bookId), 0, "Fav");
					}
				});
				// Opens the context menu from the icon; the list registered for context menus
				// supplies the row details to onCreateContextMenu.
				overflowMenuImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openContextMenu(v);
					}
				});
				// The share icon posts the verse to Facebook with the same store link used by the
				// context menu.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String shareTextForFacebook = appInfo.formatShareText(context, "FB", bookName,
								chapter, verseNumber, verseText);
						if (analytics != null) {
							analytics.logEvent(context, "Verse", "Menu", "Facebook");
						}
						ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
								.setQuote(shareTextForFacebook)
								.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
										+ getPackageName()
										+ "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
										+ getPackageName()))
								.build();
						new ShareDialog(FavoritesActivity.this).show(shareLinkContent);
					}
				});
				return mappedView;

			}

		};
		// Bind adapter
		this.registerForContextMenu(listView);
		// The adapter starts with no cursor; rows appear once onLoadFinished swaps one in.
		this.listView.setAdapter(this.adapter);
		// An item click only marks the view as selected and reruns the query.
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				view.setSelected(true);
				LoaderManager.getInstance(activity).restartLoader(112, null, FavoritesActivity.this);
			}
		});
		// The selection is posted to the list's queue, so it runs after onCreate returns rather
		// than during it.
		if (this.scrollPosition != 0) {
			listView.post(new Runnable() {
				public void run() {
					listView.setSelection(scrollPosition);
				}
			});
		}

	}

	/**
	 * Inflates the row menu and adjusts it for the pressed row. Listen is always hidden, WhatsApp
	 * shows only when online, and the fav and mark titles switch on favourite state and row
	 * colour. Commentary and cross-reference items depend on resource flags and on what the row
	 * shows.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(contextMenu, view, menuInfo);
		this.getMenuInflater().inflate(R.menu.circumc_calle, contextMenu);
		MenuItem favMenuItem = contextMenu.findItem(R.id.fav);
		MenuItem markMenuItem = contextMenu.findItem(R.id.mark);
		MenuItem whatsappMenuItem = contextMenu.findItem(R.id.whats);
		MenuItem noteMenuItem = contextMenu.findItem(R.id.note);
		MenuItem copyComMenuItem = contextMenu.findItem(R.id.copycom);
		MenuItem listenMenuItem = contextMenu.findItem(R.id.listen);
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		LinearLayout adapterContextMenuInfoTargetView = (LinearLayout) adapterContextMenuInfo.targetView;
		VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) adapterContextMenuInfoTargetView
				.getTag();
		TextView commentaryTextView = holder.commentary;
		TextView crossReferenceTextView = holder.crossReference;
		String verseId = String.valueOf(adapterContextMenuInfo.id);
		String commentary = String.valueOf(commentaryTextView.getText());
		String crossReference = String.valueOf(crossReferenceTextView.getText());
		listenMenuItem.setVisible(false);
		if (getResources().getString(R.string.jgladnesBarren).equals("0")) {
			copyComMenuItem.setVisible(false);
		}
		// Copy-commentary is also hidden when the commentary is empty or equals that resource
		// text.
		if (commentary.equals("") || commentary.contentEquals(context.getResources().getText(R.string.qinfideFoursqu))) {
			copyComMenuItem.setVisible(false);
		}
		// When the cross-reference flag is not "0" and a cross reference shows, the note item is
		// retitled and copy item 7777 is added at order 9; when the flag is "0", the note item is
		// hidden.
		if (!getResources().getString(R.string.vtransgBondag).equals("0")) {
			if (!crossReference.equals("") && !crossReference.contentEquals(context.getResources().getText(R.string.nsupposeDrxqe))) {
				noteMenuItem.setTitle(getResources().getText(R.string.ygrjsaMissed));
				contextMenu.add(0, 7777, 9, context.getResources().getText(R.string.ttaySaved));
			}
		} else {
			noteMenuItem.setVisible(false);
		}
		whatsappMenuItem.setVisible(appInfo.isOnline(context));
		if (this.bibleDatabase.isFavorite(verseId)) {
			favMenuItem.setTitle(getResources().getText(R.string.btfwaDpkjr));
		}
		// getView gives unmarked rows highlightColor, so a match means the verse has no mark.
		if (((ColorDrawable) adapterContextMenuInfoTargetView.getBackground())
				.getColor() == this.highlightColor) {
			markMenuItem.setTitle(getResources().getText(R.string.operpetHeark));
		} else {
			markMenuItem.setTitle(getResources().getText(R.string.agrapesInstru));
		}

	}

	/**
	 * Store and video items show only when their features are enabled.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);
		this.getMenuInflater().inflate(R.menu.fourtee_enemie, menu);
		MenuItem favMenuItem = menu.findItem(R.id.menu_fav);
		MenuItem storeMenuItem = menu.findItem(R.id.menu_store);
		MenuItem videoMenuItem = menu.findItem(R.id.menu_video);
		if (!appInfo.isFeatureEnabled(context, "str")) {
			storeMenuItem.setVisible(false);
		}
		if (!appInfo.isFeatureEnabled(context, "vid")) {
			videoMenuItem.setVisible(false);
		}
		// The favourites item is hidden on this screen in every case.
		favMenuItem.setVisible(false);
		return true;
	}

	/**
	 * Tears down in order: detach the cursor from the adapter, close the shared cursor, unset the
	 * list adapter, then release the note editor and close the sheet.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			// Detaching first means the adapter no longer refers to a cursor when the shared one
			// is closed.
			adapter.swapCursor(null);
		}
		if (cursor != null) {
			cursor.close();
		}
		if (listView != null) {
			listView.setAdapter(null);
		}
		if (currentHolder!=null)currentHolder= null;
		// The note editor singleton is released only if this screen opened it.
		if (notesChanged) {
			notes.NoteEditor.INSTANCE.release();
		}
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
	}

	/**
	 * Most branches build an intent that is started at the end and return true. Store, video and
	 * the ads branch's early exits return directly, and unknown ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		Intent intent = null;

		int itemId = item.getItemId();
		if (itemId == R.id.menu_notes) {
			if (analytics != null) {
				analytics.logEvent(context, "Fav menu", "Click", "Notes");
			}
			intent = new Intent(this, NotesActivity.class);
		} else if (itemId == R.id.menu_high) {

			if (analytics != null) {
				analytics.logEvent(context, "Fav menu", "Click", "Marked");
			}
			intent = new Intent(this, MarkedActivity.class);
		} else if (itemId == R.id.menu_feedback) {
			if (analytics != null) {
				analytics.logEvent(context, "Fav menu", "Click", "Feedback");
			}
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.sbadgerConstan) });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.othrustCourt) + ": " + getPackageName());
			emailIntent.setType("message/rfc822");
			// Feedback goes through a chooser, with the address and subject taken from resources
			// and the package name appended to the subject.
			intent = Intent.createChooser(emailIntent, getResources().getString(R.string.hmegiddJfq));
		} else if (itemId == R.id.menu_settings) {
			if (analytics != null) {
				analytics.logEvent(context, "Fav menu", "Click", "Settings");
			}
			intent = new Intent(this, SettingsActivity.class);
		} else if (itemId == R.id.menu_store) {
			if (analytics != null) {
				analytics.logEvent(context, "Fav menu", "Click", "Store");
			}
			appInfo.openFeature(context, "str");
			return true;
		} else if (itemId == R.id.menu_video) {
			if (analytics != null) {
				analytics.logEvent(context, "Fav menu", "Click", "Video");
			}
			appInfo.openFeature(context, "vid");
			return true;
		} else if (itemId == R.id.menu_ads) {
			if (analytics != null) {
				analytics.logEvent(context, "Fav menu", "Click", "Remove ads");
			}
			// Both resource strings must be non-empty to open SubscriptionActivity; if either is
			// empty the click is consumed with no action.
			if (context.getResources().getString(R.string.dapparGemar).equals("")) {
				// Both resource strings must be non-empty before SubscriptionActivity opens.
				return true;
			}
			if (context.getResources().getString(R.string.wcmspGatheri).equals("")) {
				return true;
			}
			intent = new Intent(this, SubscriptionActivity.class);
		} else if (itemId == R.id.menu_home) {
			if (analytics != null) {
				analytics.logEvent(context, "Fav menu", "Click", "Home");
			}
			intent = new Intent(this, MainActivity.class);
		} else {
			// The Up button behaves like Back, then the superclass also receives the item.
			if (itemId == android.R.id.home) {
				this.onBackPressed();
				return super.onOptionsItemSelected(item);
			}
			return super.onOptionsItemSelected(item);
		}
		this.startActivity(intent);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
	}

	/**
	 * Reapplies the font scale on each resume and clears the "ExtraData" preference to an empty
	 * string.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Concatenation builds the scale: fontSize 3 gives "1.3f", which Float.parseFloat reads as
		// 1.3, and 12 gives 1.12.
		String fontScale = "1." + this.fontSize + "f";
		appInfo.applyFontScale(this, this.getResources().getConfiguration(),
				Float.parseFloat(fontScale));
		// Cleared on every resume, so a value written while this screen was away does not survive.
		prefs.edit().putString("ExtraData", "").apply();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Saves the verse details under the preference keys that onColorMenuClick reads, then shows
	 * the colour sheet. runOnUiThread runs the block at once when it is already called on the UI
	 * thread, as it is from onContextItemSelected.
	 */
	public void saveMark(final String verseId, final int position, final int priorColor, final String verseNumber,
			final String verseText, final String bookName, final int chapter, final int bookId) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// These keys and types must match the reads in onColorMenuClick, or that method
				// falls back to its defaults.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("ver_id_color", verseId);
				editor.putInt("ver_position_color", position);
				editor.putInt("ver_prior_color", priorColor);
				editor.putInt("ver_capitulo", chapter);
				editor.putInt("ver_id_libro", bookId);
				editor.putString("tgravenTruthber", verseNumber);
				editor.putString("ver_text", verseText);
				editor.putString("ver_nombre_libro", bookName);
				// apply() updates the in-memory preferences immediately, so onColorMenuClick sees
				// these values even before the disk write finishes.
				editor.apply();
				// Chooses one of two sheet layouts depending on whether the device runs Lollipop
				// or newer.
				int sheetLayout = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.layout.joktan_perud : R.layout.childre_lighte;
				View sheetView = getLayoutInflater().inflate(sheetLayout, null);
				bottomSheet = new BottomSheetDialog(FavoritesActivity.this);
				bottomSheet.setContentView(sheetView);
				// The sheet is kept in the field even when it is not shown, so the later dismiss
				// calls still find it.
				if (activity != null && !activity.isFinishing()) {
					bottomSheet.show();
				}
			}
		});
	}

	/**
	 * Hides the overlay, swaps the loaded cursor into the adapter and shows a long snackbar when
	 * there are no favourites.
	 */
	@Override
	public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
		this.loadingLayout.setVisibility(View.INVISIBLE);
		if (cursor != null && !cursor.isClosed()) {
			// swapCursor returns the previous cursor without closing it; the CursorLoader manages
			// the cursors it delivers.
			adapter.swapCursor(cursor);
			if (cursor.getCount() == 0) {
				appInfo.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.dmadnesCreek)), "LONG",
						0);
			}
		}
	}

	/**
	 * Detaches the adapter's cursor and closes the cursor it was holding, if any.
	 */
	@Override
	public void onLoaderReset(@NonNull Loader<Cursor> loader) {
		if (adapter != null) {
			Cursor oldCursor;
			// Reset the adapter cursor
			oldCursor = adapter.swapCursor(null);
			if (oldCursor != null) {
				oldCursor.close();
			}

		}

	}
}
