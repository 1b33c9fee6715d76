/*
 * Handles two GCM broadcasts: a registration result and a pushed message. The registration id is
 * stored and then reported to the server, and a pushed message is processed only while a user is
 * logged in. A pushed message starts MessagingService and is saved to the local database with the
 * current time and its lat/long extras. It is then shown either by opening the Messages screen,
 * when an activity is visible, or as a status-bar notification. Notifications use the fixed id
 * 10001, so each new one replaces the last, and any exception in onReceive is printed and
 * swallowed.
 */
package com.talvenix.generaltracking;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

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
import java.net.URL;
import java.util.Date;

/**
 * Receives GCM registration results and push messages.
 */
public class AxesBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Action strings delivered by the GCM service; onReceive ignores every other action.
	 */
	private static final String GCM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String GCM_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			// A null action throws here, and the catch below swallows it, so that broadcast is
			// ignored.
			if (action.equals(GCM_REGISTRATION)) {
				String registrationId = intent.getStringExtra("registration_id");
				// A registration broadcast without a "registration_id" extra is ignored.
				if (registrationId != null) {
					AxesTrackApplication.setRegistrationId(registrationId, context);
					SendGCMRegistrationId(registrationId, context);
				}
			} else if (action.equals(GCM_RECEIVE)) {
				Log.i("OnReceive", "AxesBroadcastReceiver Push");
				if (AxesTrackApplication.isLoggedIn(context)) {
					Intent intentS = new Intent(context, MessagingService.class);
					context.startService(intentS);

					String vehicleId = intent.getStringExtra("vehicleId");
					String message = intent.getStringExtra("message");
					String lati = intent.getStringExtra("lat");
					String longi = intent.getStringExtra("long");
					CustomMessage custMessage = new CustomMessage(message,
							new Date(), lati, longi);

					DatabaseHandler db = new DatabaseHandler(context);
					// The message is stored before it is shown, so it is kept even if the display
					// step below throws.
					db.addMessage(custMessage);

					if (AxesTrackApplication.isActivityVisible()) {

						Intent intents = new Intent(context,
								com.talvenix.generaltracking.Messages.class);
						// NEW_TASK is required to start an activity from a receiver's context;
						// CLEAR_TOP brings an existing Messages screen to the top instead of
						// stacking another copy.
						intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intents);
					} else {
						cancelNotification(context);
						showNotification(context, message);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * It shows the message received as a notification message
	 * 
	 * @param context
	 *            the application context
	 * @param msg
	 *            the message received
	 */
	public void showNotification(Context context, String msg) {
		Notification notification = new Notification(R.drawable.appicon, msg,
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Alert sound and vibration
		if (Utility.IsSoundEnabled(context)
				&& Utility.IsVibrationEnabled(context)) {
			notification.sound = Utility.GetCurrentSelectedRingtone(context);
			notification.defaults |= Notification.DEFAULT_VIBRATE; // Use
																	// default
																	// vibrate
		}

		else if (Utility.IsSoundEnabled(context)) {
			notification.sound = Utility.GetCurrentSelectedRingtone(context);

		}

		else if (Utility.IsVibrationEnabled(context)) {
			notification.defaults |= Notification.DEFAULT_VIBRATE; // Use
																	// default
																	// vibrate
		}
		// if sound and vibration both are not enabled from settings
		else {
			notification.defaults = 0;
			notification.sound = Uri.parse("");
		}

		// The LED blinks yellow, 500 ms on and 500 ms off, and FLAG_SHOW_LIGHTS enables it.
		notification.ledARGB = Color.YELLOW;
		notification.ledOnMS = 500;
		notification.ledOffMS = 500;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		Intent notificationIntent = new Intent(context, Messages.class);
		// Tapping opens the Messages screen; with request code 0 and no flags, the same
		// PendingIntent is reused for every notification.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, Constants.ApplicationAlertName,
				msg, pendingIntent);

		NotificationManager m = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The same id is used by cancelNotification, and posting again replaces the earlier
		// notification.
		m.notify(10001, notification);
	}

	public void cancelNotification(Context context) {
		if (Context.NOTIFICATION_SERVICE != null) {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager nMgr = (NotificationManager) context
					.getApplicationContext().getSystemService(ns);
			// Uses the id from showNotification, so this removes only the notification that method
			// posted.
			nMgr.cancel(10001);
		}
	}

	/**
	 * Sends the GCM registration id to the server on a background thread,
	 * retrying every minute until the server answers "true".
	 * 
	 * @param context
	 *            the context used to read the stored user data
	 */
	public static void SendGCMRegistrationId(String registrationId,
			Context context) {

		final Context myContext = context;

		// The request repeats until the lower-cased reply equals "true"; any other reply, or a
		// failed request, leads to another attempt.
		Thread sendDataThread = new Thread() {
			@Override
			public void run() {

				boolean isSuccess = false;
				while (!isSuccess) {
					StringBuilder response = new StringBuilder();
					HttpURLConnection con = null;
					try {

						// The registration id in the path is read back from storage, so
						// setRegistrationId must run before this call, as it does in onReceive.
						// Only the user name is encoded, and the last segment is always
						// "basic_tracking".
						URL url = new URL(
								"http://www.fleet-portal.example/androidinsertuser/"
										+ Uri.encode(AxesTrackApplication
												.getUserName(myContext))
										+ "/"
										+ AxesTrackApplication
												.getWebCompanyId(myContext)
										+ "/"
										+ AxesTrackApplication
												.getWebUserId(myContext)
										+ "/"
										+ AxesTrackApplication
												.GetDeviceId(myContext)
										+ "/"
										+ AxesTrackApplication
												.getRegistrationId(myContext)
										+ "/"
										+ AxesTrackApplication
												.getCurrentUserId(myContext)
										+ "/basic_tracking");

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
					} finally {
						if (con != null) con.disconnect();
					}

					// After a failed request the builder is empty, so the check below fails and
					// the loop goes round again.
					String returnValue = response.toString();

					if (returnValue.toLowerCase().equals("true")) {
						isSuccess = true;
					}

					try {
						// Attempts are spaced 60 seconds apart; an interrupt is printed and only
						// cuts that wait short.
						Thread.sleep(60000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		};
		sendDataThread.start();
	}
}
