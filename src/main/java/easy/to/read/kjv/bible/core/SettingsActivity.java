/*
 * Hosts a preference fragment that fills the activity's content area from the R.xml.pref resource,
 * so the settings screen has no layout of its own.
 */
package easy.to.read.kjv.bible.core;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import easy.to.read.kjv.bible.BaseActivity;
import easy.to.read.kjv.bible.R;

/**
 * Settings screen: shows R.xml.pref, kept in the default preferences.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the fragment by itself, and adding another
        // one here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref, rootKey);
        }
    }
}
