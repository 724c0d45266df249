package garratro.turboeditor.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import garratro.turboeditor.R;

/**
 * The settings that PreferenceHelper reads: hide dot files and the list type.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
