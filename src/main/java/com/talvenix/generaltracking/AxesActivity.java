package com.talvenix.generaltracking;

import android.app.Activity;
import android.os.Bundle;

/**
 * Empty activity that closes itself right away without being shown to the
 * user.
 */
public class AxesActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onBackPressed();

	}

	@Override
	public void onResume() {
		super.onResume();
		finish();
	}
}
