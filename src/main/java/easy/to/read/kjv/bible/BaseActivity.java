/*
 * Gives every screen the same helpers: the AppInfo and Analytics singletons, the activity as a
 * context, the preferences and the BibleDatabase. onCreate fills these before calling the
 * superclass, so a subclass must call super.onCreate before it uses any of them.
 */
package easy.to.read.kjv.bible;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import easy.to.read.kjv.bible.core.BibleDatabase;

import helpers.Analytics;
import helpers.AppInfo;

/**
 * Base of every screen. Every field is set before the subclass's onCreate goes on.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected final AppInfo appInfo = AppInfo.INSTANCE;
    protected final Analytics analytics = Analytics.INSTANCE;
    /** The activity itself, so dialogs can be shown on it. */
    protected Context context;
    /** The "BiblePreferences" file. */
    protected SharedPreferences prefs;
    protected BibleDatabase bibleDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        prefs = appInfo.getPreferences(this);
        bibleDatabase = BibleDatabase.getInstance(this);
        super.onCreate(savedInstanceState);
    }
}
