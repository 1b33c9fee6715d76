package com.talvenix.generaltracking;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Notification settings (sound, vibration, ringtone), kept in the default SharedPreferences
 * where Utility reads them.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
