/*
 * Started service that registers itself with AxesTrackApplication and, on every start request,
 * resends the registration id and replaces its worker thread. It returns START_STICKY, and
 * stopService shuts down ClientSocket before stopping itself.
 */
package com.talvenix.generaltracking;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.talvenix.generaltracking.Common.AxesTrackApplication;
import com.talvenix.generaltracking.Common.Utility;

public class MessagingService extends Service {

	/**
	 * Action that Messages filters on for incoming message broadcasts.
	 */
	public final static String BROADCAST_ACTION = "com.talvenix.service";
	// Tag for the service
	private static final String TAG = "AxestrackMessagingService";
	private Thread serviceThread;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onDestroy() {
		Utility.MessageBox("My Service Stopped",  this.getBaseContext());
		Log.d(TAG, "onDestroy");
	}
	
	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		AxesTrackApplication.set_service(this);	
	}
	
	public void stopService(){
		ClientSocket.GetInstance().stopAllFromMainActivity();
		this.stopService(new Intent(this, MessagingService.class));
	}
	
	@Override
	public void onStart(Intent intent, int startid) {
		AxesTrackApplication.set_service(this);	
		startServiceProcess();
		Log.d(TAG, "onStart");
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AxesTrackApplication.set_service(this);	
		startServiceProcess();
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	public void startServiceProcess(){
		// Relies on set_service having been called just before by onStart or onStartCommand.
		Context myContext = AxesTrackApplication.get_service().getBaseContext();
		AxesBroadcastReceiver.SendGCMRegistrationId(AxesTrackApplication.getRegistrationId(myContext),myContext);		
		
		try{
			// On the first start the thread is null, so interrupt throws and the catch leaves it
			// null.
			serviceThread.interrupt();
			serviceThread=null;
		}
		catch(Exception ex){
			serviceThread=null;
		}
		serviceThread = new Thread(){
			@Override
			public void run(){
					
					}
				};
			serviceThread.setName("serviceThread");
			serviceThread.start();
	}

}
