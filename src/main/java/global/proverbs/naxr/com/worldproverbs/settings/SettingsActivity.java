package global.proverbs.naxr.com.worldproverbs.settings;

import android.os.Bundle;

import global.proverbs.naxr.com.worldproverbs.R;

/**
 * The settings screen opened from the menu. The preferences are saved in the default shared
 * preferences, where MainActivity, MainActivityFragment and ProverbItemFragment read them.
 */
public class SettingsActivity extends DelegatePreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
