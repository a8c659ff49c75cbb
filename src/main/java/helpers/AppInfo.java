/*
 * Holds the helpers the screens share, as one enum instance. Stored values go through the
 * "BiblePreferences" file, except the daily verse time, which comes from the default preferences
 * that the settings screen writes. Saved verses are JSON string arrays under a key, marks map
 * between a 1-based code and a colour name, and the sharing, dialog and screen-opening methods
 * build intents from those values. The daily alarm is scheduled once, guarded by "isAlarm". The
 * appRunning and homeActive flags live only in memory.
 */
package helpers;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;

import easy.to.read.kjv.bible.AppConfig;
import easy.to.read.kjv.bible.BibleApp;
import easy.to.read.kjv.bible.MainActivity;
import easy.to.read.kjv.bible.R;
import easy.to.read.kjv.bible.activities.ReaderActivity;
import easy.to.read.kjv.bible.activities.VerseActivity;
import easy.to.read.kjv.bible.ui.LaunchActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import notifications.DailyVerseReceiver;

/**
 * What the screens share: preferences, saved verses, mark colours, sharing, dialogs, the daily
 * verse alarm and the device facts sent with the push registration.
 */
public enum AppInfo {
    INSTANCE;

    /** Colour names of the mark codes 1 to 10, and their colours. */
    private static final String[] MARKS = {"hwinteBrings", "qasuppimDuzps", "qpetitiZechari", "cdnwEygqp",
            "zthereaWzxpd", "omahaliStric", "lzcayhGiving", "tconcerGroves", "iclothePosua", "btreioWhen"};
    /**
     * This array runs parallel to MARKS: the colour at index i belongs to mark code i + 1, so both
     * arrays must keep the same order and length.
     */
    private static final int[] MARK_COLORS = {R.color.hwinteBrings, R.color.qasuppimDuzps, R.color.qpetitiZechari,
            R.color.cdnwEygqp, R.color.zthereaWzxpd, R.color.omahaliStric, R.color.lzcayhGiving,
            R.color.tconcerGroves, R.color.iclothePosua, R.color.btreioWhen};
    /** Packages of getSocialStatus 1 to 5: fb, tw, ig, wa, ch. */
    private static final String[] SOCIAL = {"com.facebook.katana", "com.twitter.android", "com.instagram.android",
            "com.whatsapp", "com.android.chrome"};
    /**
     * installShortcut stores this number under "ShorcutInstalled", and getShortcutVersion returns
     * it.
     */
    private static final int SHORTCUT_VERSION = 1;

    private AppConfig config;
    /**
     * Starts true, so shouldFinish is false until setAppRunning(false). It is not stored, so a new
     * process starts out running again.
     */
    private boolean appRunning = true;
    private boolean homeActive;

    public void init(AppConfig config) {
        this.config = config;
    }

    /**
     * Every read and write in this class except the alarm time uses this private file, so its keys
     * stay apart from the default preferences.
     */
    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    public void setupWindow(Context context, Window window) {
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.jazebJbqa));
    }

    public void applyFontScale(Activity activity, Configuration config, float scale) {
        config.fontScale = scale;
        // Changes the given Configuration in place and applies it with the current display
        // metrics. A scale of 1.0 is normal size, and 1.3 makes sp text 30% larger.
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    public int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, so 26 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Keeps the view from taking clicks for the given milliseconds. */
    public void blockClicks(View view, int millis) {
        view.setEnabled(false);
        // While disabled the view ignores clicks, so a value such as 500 keeps a quick double tap
        // from acting twice.
        view.postDelayed(() -> view.setEnabled(true), millis);
    }

    /** Cleared when the user leaves through the exit dialog; screens then finish. */
    public void setAppRunning(Context context, boolean running) {
        appRunning = running;
    }

    /**
     * The activity is not consulted: every screen gets the same answer from the shared flag.
     */
    public boolean shouldFinish(Activity activity) {
        return !appRunning;
    }

    /** Whether the home screen is alive. */
    public void setActive(boolean active, Activity activity) {
        homeActive = active;
    }

    // ---- saved verses: [0] chapter count, [1] text, [2] book id, [3] book name, [4] verse,
    // [5] chapter, [6] unused, [7] background image

    public ArrayList<String> getSavedVerse(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // A missing key reads as "[]", which gives an empty list. A stored value that is not a
            // JSON array is logged and also gives an empty list.
            JSONArray saved = new JSONArray(getPreferences(context).getString(key, "[]"));
            for (int i = 0; i < saved.length(); i++) list.add(saved.getString(i));
        } catch (JSONException e) {
            Log.w("AppInfo", "saved verse " + key, e);
        }
        return list;
    }

    public void saveVerse(Context context, String key, List<String> verse) {
        // Replaces the whole array under the key. apply writes in the background, but later reads
        // in this process see the new value at once.
        getPreferences(context).edit().putString(key, new JSONArray(verse).toString()).apply();
    }

    /** The last chapter opened in the book, or null. */
    public String getLastChapter(Context context, String bookName) {
        // The key is "last" plus the book name, such as "lastPsalms", and the value is the chapter
        // as a string, such as "23".
        return getPreferences(context).getString("last" + bookName, null);
    }

    // ---- marks

    public int getMarkCode(String colorName) {
        // A linear search, where the code is the index plus one: the first name gives 1, and an
        // unknown or null name gives 0.
        for (int i = 0; i < MARKS.length; i++) {
            if (MARKS[i].equals(colorName)) return i + 1;
        }
        return 0;
    }

    public String getColorName(int markCode) {
        // Precondition: markCode is 1 to 10. Code 3, for example, returns MARKS[2].
        return MARKS[markCode - 1];
    }

    public int getColorByName(Context context, String colorName) {
        // Goes from name to code to colour resource. The name must be one of MARKS, since code 0
        // would index MARK_COLORS at -1.
        return ContextCompat.getColor(context, MARK_COLORS[getMarkCode(colorName) - 1]);
    }

    public void animateBackgroundColor(Context context, View view, int from, int to, int duration, int delay) {
        // ofArgb blends each colour channel separately, so a fade from red to blue passes through
        // purple. Every frame sets the background directly.
        ValueAnimator animator = ValueAnimator.ofArgb(from, to);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.addUpdateListener(a -> view.setBackgroundColor((int) a.getAnimatedValue()));
        animator.start();
    }

    /** The list's row at an adapter position, also when it is off screen. */
    public View getViewByPosition(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        // Visible rows are children counted from the first visible position. With first 10 and 8
        // children, position 12 is child 2. Any other position is built fresh by the adapter, so
        // that view is detached and changes to it are not shown.
        if (position < first || position >= first + listView.getChildCount()) {
            return listView.getAdapter().getView(position, null, listView);
        }
        return listView.getChildAt(position - first);
    }

    public void showSnackbar(Context context, ViewGroup root, String message, String length, int kind) {
        // Any length other than "LONG" is short. context and kind are not read.
        Snackbar.make(root, message, "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    // ---- verse text and sharing

    /** Only the "DEFAULT" style exists: the text shows as stored. */
    public String formatVerseText(String text, String style) {
        return text;
    }

    /** The verse with its reference; all but Facebook, which links the app itself, add the store link. */
    public String formatShareText(Context context, String kind, String bookName, String chapter, String verse,
                                  String text) {
        // For example, "In the beginning" from Genesis 1:1 becomes "\"In the beginning\" Genesis
        // 1:1". Every kind but "FB" then adds a newline and the store link.
        String shared = "\"" + text + "\" " + bookName + " " + chapter + ":" + verse;
        return kind.equals("FB") ? shared : shared + "\n" + storeLink(context);
    }

    /** Pictures follow the night mode: "dark" in it, else "light". */
    public String getShareImageTheme(Context context) {
        // Reads "modType" from the app's own preferences, defaulting to MODE_NIGHT_NO. Any value
        // other than MODE_NIGHT_YES gives "light".
        return getPreferences(context).getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES
                ? "dark" : "light";
    }

    /** Draws the verse and its reference on a picture and shares it. */
    public void shareAsImage(Context context, String kind, String bookKey, String text, String bookName,
                             String verse, int chapter, int bookId, String theme) {
        boolean dark = theme.equals("dark");
        String reference = bookName + " " + chapter + ":" + verse;
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(48);
        paint.setColor(dark ? Color.WHITE : Color.BLACK);
        int padding = 60;
        // The text wraps to 960 px, which is 1080 less 60 on each side. It is centred, with the
        // reference two lines below. A multiplier of 1 and 0 extra keep the font's own line
        // spacing.
        StaticLayout layout = new StaticLayout(text + "\n\n" + reference, paint, 1080 - 2 * padding,
                Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        // The height follows the wrapped text: a layout 700 px tall gives a 1080 by 820 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(1080, layout.getHeight() + 2 * padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(dark ? Color.BLACK : Color.WHITE);
        // StaticLayout draws from (0,0), so shifting the canvas puts the text inside the margin.
        canvas.translate(padding, padding);
        layout.draw(canvas);

        // There is one file per kind under the cache, so sharing the same kind again overwrites
        // the earlier picture. If mkdirs fails, the write below fails and is logged.
        File file = new File(context.getCacheDir(), "shared/" + kind + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w("AppInfo", "share image", e);
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        // getUriForFile needs a FileProvider with this authority whose paths include the file, or
        // it throws IllegalArgumentException.
        send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".files", file));
        // The caption always uses the "Other" format, so it always carries the store link.
        send.putExtra(Intent.EXTRA_TEXT, formatShareText(context, "Other", bookName, String.valueOf(chapter), verse, text));
        // The grant lets the chosen app read the content URI, although the file lies in the app's
        // private cache.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(send, context.getString(R.string.ylogosUwrik)));
    }

    // ---- opening screens and links

    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, String bookKey,
                            int daily, String from) {
        // bookKey is not passed on. The reader gets the book id, chapter, verse, name, daily value
        // and source under the keys below.
        Intent intent = new Intent(context, ReaderActivity.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        intent.putExtra("sweptAlemeth", from);
        context.startActivity(intent);
    }

    public void openDailyVerse(Context context, String from, int chapQuant, String text, String bookName,
                               String verse, int chapter, int bookId, int background) {
        Analytics.INSTANCE.logEvent(context, "Daily verse", "Open", from);
        Intent intent = new Intent(context, VerseActivity.class);
        intent.putExtra("ChapQuant", chapQuant);
        intent.putExtra("v_text", text);
        intent.putExtra("b_name", bookName);
        // verse must be a plain number string: "16" becomes 16, while "16-17" throws
        // NumberFormatException before the screen opens.
        intent.putExtra("v_number", Integer.parseInt(verse));
        intent.putExtra("c_number", chapter);
        intent.putExtra("b_id", bookId);
        intent.putExtra("imgBg", background);
        intent.putExtra("sweptAlemeth", "Daily");
        context.startActivity(intent);
    }

    /** The store ("str") and video ("vid") links; a feature without a link is off. */
    public boolean isFeatureEnabled(Context context, String feature) {
        // A feature counts as on when its string resource is not empty. Any name other than "str"
        // reads the video link.
        return !featureLink(context, feature).isEmpty();
    }

    public void openFeature(Context context, String feature) {
        openLink(context, featureLink(context, feature));
    }

    public void openRateApp(Context context) {
        openLink(context, storeLink(context));
    }

    /** from is "tool" (home) or "dial" (chapters); rating stops that dialog. */
    public Dialog showRateDialog(Context context, String from) {
        // Each origin has its own stop flag, so rating from one dialog does not silence the other.
        // Any value other than "tool" maps to "rateMeCall".
        String key = from.equals("tool") ? "rateMeTool" : "rateMeCall";
        return new AlertDialog.Builder(context)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                    // The flag is written before the store opens, so it is set even if opening the
                    // link fails.
                    getPreferences(context).edit().putInt(key, 1).apply();
                    openRateApp(context);
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }

    public boolean canShowPromo(Context context) {
        return isOnline(context);
    }

    /** Offers the maker's other apps; opening them stops the promo. */
    public Dialog showPromoDialog(Context context, Activity activity) {
        // The dialog is built on the activity, not the context, because an AlertDialog needs an
        // activity window.
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.promo_message)
                .setPositiveButton(R.string.promo_open, (dialog, which) -> {
                    getPreferences(context).edit().putInt("rateMeNow", 1).apply();
                    openLink(context, context.getString(R.string.bbecamDesola));
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }

    public void finishIntro(Context context, String from) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("sweptAlemeth", from);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    // ---- home screen shortcut

    public int getShortcutVersion(Context context) {
        return SHORTCUT_VERSION;
    }

    public boolean canInstallShortcut(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    public void installShortcut(Context context) {
        // The shortcut opens LaunchActivity, so it takes the same first-run and push-registration
        // path as the app icon.
        Intent launch = new Intent(context, LaunchActivity.class).setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "home")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(launch)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        // The launcher may still refuse the pin, but the version is stored straight away, so it
        // records the request rather than a confirmed shortcut.
        getPreferences(context).edit().putInt("ShorcutInstalled", SHORTCUT_VERSION).apply();
    }

    // ---- daily verse alarm

    public String getDefaultTime() {
        return "08:00";
    }

    public boolean needsStartupTask(Context context) {
        // Stays true until runStartupTask stores isAlarm 1, so the alarm is scheduled once for the
        // stored data.
        return getPreferences(context).getInt("isAlarm", 0) == 0;
    }

    /** Schedules the daily verse every day at "verTime" (HH:mm). */
    public void runStartupTask(Context context) {
        String[] time = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("verTime", getDefaultTime()).split(":");
        Calendar at = Calendar.getInstance();
        // For example, "21:30" read at 22:00 is already past, so the next line moves the first
        // alarm to tomorrow at 21:30, and it repeats about daily after that.
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        at.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        at.set(Calendar.SECOND, 0);
        if (at.before(Calendar.getInstance())) at.add(Calendar.DATE, 1);
        // Request code 0 with the same receiver intent always matches one PendingIntent, so a
        // second call replaces the alarm rather than adding another. FLAG_IMMUTABLE is required
        // from Android 12.
        PendingIntent daily = PendingIntent.getBroadcast(context, 0, new Intent(context, DailyVerseReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Inexact RTC: the system may shift the time to batch alarms, and a sleeping device gets
        // the alarm only when it wakes.
        alarms.setInexactRepeating(AlarmManager.RTC, at.getTimeInMillis(), AlarmManager.INTERVAL_DAY, daily);
        getPreferences(context).edit().putInt("isAlarm", 1).apply();
    }

    // ---- device and app facts

    public boolean isOnline(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // getActiveNetworkInfo is null with no network, which reads as offline.
        return network != null && network.isConnected();
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isInstalled(context, "com.whatsapp");
    }

    /** 1 when the app of that index (1 fb, 2 tw, 3 ig, 4 wa, 5 ch) is installed, else 0. */
    public int getSocialStatus(int index, Context context) {
        // The index is 1-based into SOCIAL, so 0 or 6 fall outside it. From Android 11 the lookup
        // sees only packages the app may query, and any other package reads as not installed.
        return isInstalled(context, SOCIAL[index - 1]) ? 1 : 0;
    }

    public String encode(String text) {
        // Uses the UTF-8 bytes and standard Base64 with no line breaks, so "ab" becomes "YWI=".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** A random id made on first use and kept. */
    public String getUserId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String id = prefs.getString("uid", "");
        // An empty stored value counts as missing: the id is made on the first call and reused
        // after that, and clearing the app's data makes a new one.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("uid", id).apply();
        }
        return id;
    }

    public String getAppName() {
        // Uses BibleApp's application context, so no caller context is needed once the app object
        // exists.
        return BibleApp.getAppContext().getString(R.string.app_name);
    }

    /** The Android release. */
    public String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getCountry(Context context) {
        // Gives the ISO country code of the registered mobile network, in lowercase such as "us",
        // or empty when not registered.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
    }

    public int getAppVersion(Context context) {
        return (int) getVersionCode(context);
    }

    public long getVersionCode(Context context) {
        return PackageInfoCompat.getLongVersionCode(packageInfo(context));
    }

    public String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    /** The store that installed the app, empty when unknown. */
    public String getInstallSource(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    public boolean isDebuggable(Context context) {
        // Reads the debuggable flag of the running build's application info.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isEmulator(Context context) {
        // A match on any one of the four build strings is enough.
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk");
    }

    private PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The running app's own package always exists, so the checked exception is turned into
            // an unchecked one rather than declared on every caller.
            throw new IllegalStateException(e);
        }
    }

    private boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private String featureLink(Context context, String feature) {
        // Any feature other than "str" gets the video link.
        return context.getString(feature.equals("str") ? R.string.store_url : R.string.video_url);
    }

    private String storeLink(Context context) {
        // Built from the running package name rather than a resource.
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    private void openLink(Context context, String link) {
        // Hands the link to whichever app handles ACTION_VIEW for its scheme.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
