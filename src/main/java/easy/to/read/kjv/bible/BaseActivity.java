package easy.to.read.kjv.bible;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import easy.to.read.kjv.bible.core.BibleDatabase;

import helpers.Analytics;
import helpers.AppInfo;

/**
 * Base of every screen. The shared helpers are held under each of the names the screens use;
 * every field is set before the subclass's onCreate goes on.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected final AppInfo appInfo = AppInfo.INSTANCE, appUtils = appInfo, utils = appInfo;
    protected final Analytics analytics = Analytics.INSTANCE, tracker = analytics;
    /** The activity itself, so dialogs can be shown on it. */
    protected Context context, appContext;
    /** The "BiblePreferences" file. */
    protected SharedPreferences prefs, preferences;
    protected BibleDatabase bibleDb, bibleDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = appContext = this;
        prefs = preferences = appInfo.getPreferences(this);
        bibleDb = bibleDatabase = BibleDatabase.getInstance(this);
        super.onCreate(savedInstanceState);
    }
}
