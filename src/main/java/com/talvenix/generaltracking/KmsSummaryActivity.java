/*
 * Displays the application's kilometre-summary list in a ListView, with a back button and an
 * options menu for settings and logout. On older platforms logout happens at once. On newer ones a
 * confirmation dialog of type 2 is shown, and onDialogPositiveClick performs the logout when it is
 * confirmed.
 */
package com.talvenix.generaltracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.talvenix.generaltracking.Common.AxesTrackApplication;
import com.talvenix.generaltracking.Common.KmsSummary;
import com.talvenix.generaltracking.Common.Utility;

import java.util.ArrayList;

public class KmsSummaryActivity extends Activity implements
		DialogMessageBox.NoticeDialogListener {

	/**
	 * Base context saved in onCreate; Logout passes it to the logout task.
	 */
	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kms_summary);
		context = getBaseContext();

		ArrayList<KmsSummary> kmsSummaryList = AxesTrackApplication.getKmsSummaryList();
		
		// If the ListView has no adapter yet, the clearData call throws and the exception is only
		// printed.
		try {	//Clear existing data in old instance
			ListView ls2 = (ListView) findViewById(R.id.kms_summary_listView);
			KmsSummaryAdaptor myAdapter = (KmsSummaryAdaptor) ls2.getAdapter();
			myAdapter.clearData();
			myAdapter.notifyDataSetChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// fill in the list
		KmsSummaryAdaptor lvAdapter = new KmsSummaryAdaptor(getBaseContext(),kmsSummaryList);
		ListView ls2 = (ListView) findViewById(R.id.kms_summary_listView);
		ls2.setAdapter(lvAdapter);
		
		Button button = (Button) findViewById(R.id.back_kms_button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.alert_message, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_settings:
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.action_logout:
			// HONEYCOMB and below log out without confirmation; newer versions show the dialog
			// through getFragmentManager.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
				Logout();
			} else {
				DialogMessageBox dmb1 = new DialogMessageBox(
						"Sure to LOGOUT?",
						2);
				dmb1.show(getFragmentManager(), "DialogMessageBox");
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onDialogPositiveClick(DialogMessageBox dialog) {
		// Only type 2, the logout prompt built in onOptionsItemSelected, triggers an action; other
		// dialog types are ignored.
		switch (dialog.getMessageBoxType()) {
		case 2:
			Logout();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDialogNegativeClick(DialogMessageBox dialog) {
	}

	/**
	 * Runs the shared logout task with the saved context, then closes this screen.
	 */
	public void Logout() {
		Utility.Logout_Task(context);
		finish();
	}
}
