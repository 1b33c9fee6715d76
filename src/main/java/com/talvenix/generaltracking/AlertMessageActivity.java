/*
 * Fetches the alert messages for the current vehicle from the server on a background thread and
 * shows them in a list, with logout and settings in the menu. The worker posts either the parsed
 * list (arg1 1) or an error text (arg1 0) to the handler. The handler either fills the list view
 * or shows the error, and in both cases stops the progress indicator. Logout asks for confirmation
 * through DialogMessageBox type 2 where the platform supports it, and the dialog callback
 * completes it.
 */
package com.talvenix.generaltracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.talvenix.generaltracking.Common.AxesTrackApplication;
import com.talvenix.generaltracking.Common.CustomMessage;
import com.talvenix.generaltracking.Common.Utility;
import com.talvenix.generaltracking.Common.VehicleInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertMessageActivity extends Activity implements
		DialogMessageBox.NoticeDialogListener {

	VehicleInfo myvehicleInfo;
	public Thread getAlertMessageListThread;
	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the platform throws;
		// GetAlertDataProcess turns on the progress indicator requested here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_alert_message);

		myvehicleInfo = AxesTrackApplication.getVehicleInfo();

		Button button = (Button) findViewById(R.id.back_alert_button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must be set before GetAlertDataProcess runs, because its worker and the handler both
		// read it.
		context = getBaseContext();
		GetAlertDataProcess();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.alert_message, menu);
		return true;
	}

	/* Starts the thread to get the alert messages of the vehicle from server */
	public void GetAlertDataProcess() {
		setProgressBarIndeterminateVisibility(true);

		getAlertMessageListThread = new Thread() {
			@Override
			public void run() {
				ArrayList<CustomMessage> messages = new ArrayList<CustomMessage>();

				StringBuilder response = new StringBuilder();
				HttpURLConnection con = null;

				try {

					// Spaces in the vehicle name become "@@" and '/' becomes '#' before encoding,
					// and '@' is left unescaped. For example, "Truck 7/A" becomes "Truck@@7#A" and
					// then "Truck@@7%23A".
					String urlString = "http://fleet-portal.example/mobiledata/getalertdata/"
							+ myvehicleInfo.getCompanyId()
							+ "/"
							+ AxesTrackApplication.getWebUserId(context)
							+ "/"
							+ Uri.encode(myvehicleInfo.getVehicleName()
									.replaceAll(" ", "@@")
									.replaceAll("/", "#"), "@");

					URL url = new URL(urlString);
					con = (HttpURLConnection) url
							.openConnection();
					InputStream in = con.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));
					String line = null;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message myMessage = new Message();
					myMessage.obj = e.getMessage();
					myMessage.arg1 = 0;
					handler.sendMessage(myMessage);
					// A network failure ends the worker here, so the JSON step is skipped and no
					// list is posted.
					return;
				} finally { if (con != null) con.disconnect(); }
				try {

					// Each array element must carry a "message" string. A malformed reply or
					// element stops parsing, but the messages collected before that point are
					// still posted as a success.
					JSONArray jarray = new JSONArray(response.toString());

					for (int i = 0; i < jarray.length(); i++) {
						JSONObject obj = jarray.getJSONObject(i);
						String message = obj.getString("message");
						CustomMessage custMessage = new CustomMessage(message,
								null, "", "");
						messages.add(custMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Message myMessage = new Message();
				myMessage.obj = messages;
				myMessage.arg1 = 1;
				handler.sendMessage(myMessage);
			}
		};
		getAlertMessageListThread.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {

				ArrayList<CustomMessage> messages;
				messages = (ArrayList<CustomMessage>) msg.obj;
				// An empty list, whether the server sent no alerts or parsing failed at the first
				// element, gets one placeholder entry so the list is never blank.
				if (messages.size() == 0) {
					CustomMessage custMessage = new CustomMessage(
							"No Alert Message found", null, "", "");
					messages.add(custMessage);
				}
				ListView ls2 = (ListView) findViewById(R.id.listViewAlertMessage);
				CustomAdapter lvAdapter = new CustomAdapter(context, messages);
				ls2.setAdapter(lvAdapter);
				setProgressBarIndeterminateVisibility(false);
			} else if (msg.arg1 == 0) {
				Utility.MessageBox((String) msg.obj, context);
				setProgressBarIndeterminateVisibility(false);
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_logout:
			// Above Honeycomb a type-2 confirmation dialog is shown and onDialogPositiveClick does
			// the logout; on older versions the logout runs at once.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				// Message box type 2: logout confirmation
				DialogMessageBox dmb1 = new DialogMessageBox("Sure to LOGOUT?",
						2);
				dmb1.show(getFragmentManager(), "DialogMessageBox");
			} else {
				Logout();
			}
			break;
		case R.id.action_settings:
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		}

		return true;
	}

	@Override
	public void onDialogPositiveClick(DialogMessageBox dialog) {
		// Only type 2, the logout confirmation, is acted on; other dialog types are ignored.
		switch (dialog.getMessageBoxType()) {
		case 2:
			Logout();
			break;
		}

	}

	/**
	 * Both logout paths, the confirmed dialog and the pre-Honeycomb branch, end here, so they
	 * behave the same.
	 */
	public void Logout() {
		Utility.Logout_Task(context);
		finish();
	}

	/**
	 * Declining the dialog leaves the user on this screen.
	 */
	@Override
	public void onDialogNegativeClick(DialogMessageBox dialog) {
	}

}
