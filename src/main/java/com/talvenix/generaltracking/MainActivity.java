/*
 * Handles login and the first-run message-count choice, storing results in the "AxesTrackSettings"
 * preferences. onCreate tries to load saved credentials; if all of them parse, it goes straight to
 * the vehicle list, otherwise it shows the login form. A login click checks the input and
 * connectivity, then a background thread calls the authentication service and posts the outcome to
 * a main-thread handler. On success the handler stores the user type and feature flags and calls
 * StartPrepareMessages. That method records the user in the local database and switches to a
 * message-count screen, and saving that choice opens the vehicle list.
 */
package com.talvenix.generaltracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.talvenix.generaltracking.Common.AxesTrackApplication;
import com.talvenix.generaltracking.Common.Constants;
import com.talvenix.generaltracking.Common.CustomMessage;
import com.talvenix.generaltracking.Common.DatabaseHandler;
import com.talvenix.generaltracking.Common.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends Activity {
	/**
	 * Computed once, at class load: one second after the elapsed-realtime reading at that moment.
	 */
	public static final long ALARM_TRIGGER_AT_TIME = SystemClock.elapsedRealtime() + 1000;
	private String userNamevalue = null;
	private String passwordValue = null;
	ArrayList<CustomMessage> custMsgList = new ArrayList<CustomMessage>();
	/**
	 * Message count: 100 when nothing valid is saved, otherwise one of 20, 50, 100, 200, 300 or
	 * 500.
	 */
	private int maxMsgValue = 0;
	/**
	 * Static, so the checkbox choice outlives this instance.
	 */
	public static boolean isCpUser = false;
	public Context context;
	public Thread loginThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AxesTrackApplication.setMainWindow(this);
		context = getBaseContext();
		// Saved settings skip the login form; finish removes this activity so Back does not return
		// to it.
		if (LoadSettingsAtStartup()) {
			Intent myIntent = new Intent(this,
					com.talvenix.generaltracking.VehicleListActivity.class);
			startActivity(myIntent);
			finish();
		} else {
			setContentView(R.layout.activity_main);
		}
	}

	public boolean LoadSettingsAtStartup() {
		boolean isLoginParamExists = false;
		String MY_PREFS_NAME = "AxesTrackSettings";
		SharedPreferences settings = getSharedPreferences(MY_PREFS_NAME,
				MODE_PRIVATE);
		// Default kept if NumberOfMessage is missing or not numeric.
		maxMsgValue = 100;

		try {
			// Settings count as present only if all four reads succeed. For example, a user who
			// logged in but never saved a message count has no NumberOfMessage, so parsing ""
			// throws, the flag stays false and the login form is shown again.
			maxMsgValue = Integer.parseInt(settings
					.getString("NumberOfMessage", "").toString());
			userNamevalue = settings.getString("UserName", "").toString();
			passwordValue = settings.getString("Password", "").toString();
			int userId = Integer.parseInt(settings.getString("UserId", "")
					.toString());
			AxesTrackApplication.setCurrentUserId(userId);
			isLoginParamExists = true;
		} catch (Exception e) {
		}
		return isLoginParamExists;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void onCheckboxClicked(View view) {
		// Is the view now checked?
		boolean checked = ((CheckBox) view).isChecked();

		EditText editPassword = (EditText) findViewById(R.id.editPassword);

		// Check which checkbox was clicked
		switch (view.getId()) {
		case R.id.checkbox_cpUser:
			isCpUser = checked;
			break;
		case R.id.checkbox_togglePassword:
			// Show Password or Hide Password
			if (checked)
				editPassword
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			else
				editPassword
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			// Puts the cursor back at the end of the text after the transformation change.
			editPassword.setSelection(editPassword.getText().length());
			break;
		default:
			break;
		}
	}

	public void loginButtonClick(View v) {
		Button lButton = (Button) findViewById(R.id.login_button);
		// Disabled so a second login cannot start; each branch that starts no thread re-enables
		// it, and the handler re-enables it when the thread reports back.
		lButton.setEnabled(false);
		EditText utext = (EditText) findViewById(R.id.editUserName);
		userNamevalue = utext.getText().toString().trim();
		EditText ptext = (EditText) findViewById(R.id.editPassword);
		passwordValue = ptext.getText().toString().trim();

		// Both fields were trimmed, so input made only of whitespace counts as empty.
		if (userNamevalue.length() > 0 && passwordValue.length() > 0) {
			if (Utility.isConnectedToInternet(getBaseContext())) {
				StartLoginProcess();
			} else {
				Utility.MessageBox("Please check your internet!!",
						getBaseContext());
				lButton.setEnabled(true);
			}
		} else {
			Utility.MessageBox("Please enter Username/Password",
					getBaseContext());
			lButton.setEnabled(true);
		}

	}

	/**
	 * Created on the activity's thread, so the login result is handled and the UI updated there
	 * rather than in loginThread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Button lButton = (Button) findViewById(R.id.login_button);
			lButton.setEnabled(true);

			// arg1 0 carries error text to show; arg1 1 carries the raw response body to parse.
			if (msg.arg1 == 0) {
				Utility.MessageBox((String) msg.obj, getBaseContext());
			} else if (msg.arg1 == 1) {
				JSONArray jarray;
				JSONArray outerJarray;
				JSONArray jarrayInner;
				String status = (String) msg.obj;
				if (!(status.equals("false"))) {

					try {
						// Expected shape: element 0 is an array whose first row holds the company
						// id at index 0, the user id at 1 and the user type at 9; element 1's
						// first row holds seven feature booleans at indexes 1 to 7.
						outerJarray = new JSONArray(status);
						jarray = outerJarray.getJSONArray(0);
						jarrayInner = jarray.getJSONArray(0);
						String companyId = jarrayInner.getString(0);
						String userId = jarrayInner.getString(1);
						String userType = jarrayInner.getString(9);

						// Fetch User Features
						jarray = outerJarray.getJSONArray(1);
						jarrayInner = jarray.getJSONArray(0);
						Boolean ViewonMap = jarrayInner.getBoolean(1);
						Boolean InfoButton = jarrayInner.getBoolean(2);
						Boolean Reports = jarrayInner.getBoolean(3);
						Boolean Locking = jarrayInner.getBoolean(4);
						Boolean AlertList = jarrayInner.getBoolean(5);
						Boolean RouteMapper = jarrayInner.getBoolean(6);
						Boolean KmsSummary = jarrayInner.getBoolean(7);

						// SP settings
						SharedPreferences.Editor editor = getBaseContext()
								.getSharedPreferences("AxesTrackSettings", MODE_PRIVATE)
								.edit();
						editor.putString("isLoggedIn", "true");
						editor.putString("userType", userType);
						editor.putBoolean(
								Constants.ViewonMap,
								ViewonMap);
						editor.putBoolean(
								Constants.InfoButton,
								InfoButton);
						editor.putBoolean(
								Constants.Reports,
								Reports);
						editor.putBoolean(
								Constants.Locking,
								Locking);
						editor.putBoolean(
								Constants.AlertList,
								AlertList);
						editor.putBoolean(
								Constants.RouteMapper,
								RouteMapper);
						editor.putBoolean(
								Constants.KmsSummary,
								KmsSummary);
						// commit writes the flags synchronously before the login continues.
						editor.commit();

						int webCompanyId = Integer.parseInt(companyId);
						int webUserId = Integer.parseInt(userId);

						StartPrepareMessages(webCompanyId, webUserId);
					} catch (JSONException e) {
						e.printStackTrace();
						Utility.MessageBox(e.getMessage(), getBaseContext());
					}
				} else {
					Utility.MessageBox(
							"Your login credentials do not match.",
							getBaseContext());
				}
			}
		}
	};

	public void StartLoginProcess() {
		loginThread = new Thread() {
			@Override
			public void run() {
				StringBuilder response = new StringBuilder();
				BufferedReader reader = null;
				InputStream in = null;
				HttpURLConnection con = null;
				Message myMessage = new Message();
				// The same 30000 ms value is used for the read timeout too.
				int TimeOutVal = 30000;

				try {
					// Uri.encode percent-encodes the credentials so characters like slashes or
					// spaces cannot split the path segments.
					URL url = new URL(
							"http://www.tracking-service.example/AxesAuth/"
									+ Uri.encode(userNamevalue) + "/" + Uri.encode(passwordValue));
					con = (HttpURLConnection) url.openConnection();
					con.setConnectTimeout(TimeOutVal);// set timeout to 30
														// seconds
					con.setReadTimeout(TimeOutVal);
					in = con.getInputStream();
					reader = new BufferedReader(new InputStreamReader(in));
					String line;

					// Lines are appended without separators, so a multi-line body becomes one
					// string.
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
					// A body of exactly "false" means the server rejected the credentials.
					if (response.toString().equals("false")) {
						myMessage.obj = "Wrong Credentials! Please enter the right Username and Password";
						myMessage.arg1 = 0;
					} else {
						myMessage.obj = response.toString();
						myMessage.arg1 = 1;
					}

				} catch (SocketTimeoutException e) {
					// A connect or read timeout gets its own message; any other failure forwards
					// the exception's message, which may be null.
					myMessage.obj = "Unable to reach server.Please try again after sometime";
					myMessage.arg1 = 0;
				} catch (Exception e) {
					e.printStackTrace();
					myMessage.obj = e.getMessage();
					myMessage.arg1 = 0;
				} finally {
					// Runs after both success and failure, before the result is posted.
					if (con != null) con.disconnect();
				}

				// Exactly one message is posted per login attempt, from this thread to the
				// handler.
				handler.sendMessage(myMessage);
			}

		};
		loginThread.start();
	}

	/**
	 * Called from the handler, so the database work and setContentView here run on the UI thread.
	 */
	public void StartPrepareMessages(int webCompanyId, int webUserId) {
		// Called after a successful login
		// On successful login update DB

		// DB Operations
		DatabaseHandler db = new DatabaseHandler(context);
		db.addUser(userNamevalue);
		// The local database id, not the web user id, becomes the current user id and is saved as
		// UserId.
		int userId = db.getUserId(userNamevalue);
		AxesTrackApplication.setCurrentUserId(userId);

		// Display Number of Messages Screen
		setContentView(R.layout.settings_window);

		// Update Shared Preferences
		String MY_PREFS_NAME = "AxesTrackSettings";
		SharedPreferences settings = getSharedPreferences(MY_PREFS_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Credentials and ids are saved here, but NumberOfMessage is saved only in
		// saveSettingButtonClick, and LoadSettingsAtStartup needs both to skip login next time.
		editor.putString("Password", passwordValue);
		editor.putString("UserName", userNamevalue);
		editor.putString("UserId", Integer.toString(userId));
		editor.putString("webCompanyId", Integer.toString(webCompanyId));
		editor.putString("webUserId", Integer.toString(webUserId));
		editor.commit();

		Spinner spinner = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.message_counts,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);

		// Select the saved message count
		try {
			// Maps a saved count to its spinner index, mirroring saveSettingButtonClick; a missing
			// or unknown value selects index 2, which is 100.
			switch (Integer.parseInt(settings.getString(
					"NumberOfMessage", "").toString())) {
			case 20:
				spinner.setSelection(0);
				break;
			case 50:
				spinner.setSelection(1);
				break;
			case 100:
				spinner.setSelection(2);
				break;
			case 200:
				spinner.setSelection(3);
				break;
			case 300:
				spinner.setSelection(4);
				break;
			case 500:
				spinner.setSelection(5);
				break;
			default:
				spinner.setSelection(2);
				break;
			}
		} catch (Exception e) {
			spinner.setSelection(2);
		}
	}

	public void saveSettingButtonClick(View v) {
		// Load Vehicle List Activity

		Spinner spinner = (Spinner) findViewById(R.id.spinner1);

		// Inverse of the mapping in StartPrepareMessages; for example, index 3 gives 200.
		switch (spinner.getSelectedItemPosition()) {
		case 0:
			maxMsgValue = 20;
			break;
		case 1:
			maxMsgValue = 50;
			break;
		case 2:
			maxMsgValue = 100;
			break;
		case 3:
			maxMsgValue = 200;
			break;
		case 4:
			maxMsgValue = 300;
			break;
		case 5:
			maxMsgValue = 500;
			break;
		default:
			maxMsgValue = 100;
			break;
		}

		String MY_PREFS_NAME = "AxesTrackSettings";
		SharedPreferences settings = getSharedPreferences(MY_PREFS_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("NumberOfMessage", Integer.toString(maxMsgValue));
		editor.commit();

		Intent myIntent = new Intent(getBaseContext(),
				com.talvenix.generaltracking.VehicleListActivity.class);
		myIntent.putExtra("userNamevalue", userNamevalue);
		myIntent.putExtra("maxMsgValue", Integer.toString(maxMsgValue));
		// After starting the vehicle list, finish drops the login screen from the back stack.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
		finish();
	}

}
