/*
 * Starts MessagingService for every broadcast it receives, whatever its action, and logs that it
 * did so.
 */
package com.talvenix.generaltracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, MessagingService.class);
		context.startService(serviceIntent);

		Log.i("Autostart", "started");
	}
}
