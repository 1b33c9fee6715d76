/*
 * Static helpers for network and service status, toasts, notification preferences, time zone
 * offset, device id, push deregistration and logout. When a caller passes a null Context, most
 * helpers fall back to the service or the messages activity held by AxesTrackApplication, though
 * the order of that fallback differs between methods. Login state and role flags live in the
 * private preferences file "AxesTrackSettings", while sound, vibration and ringtone settings come
 * from the default preferences.
 */
package com.talvenix.generaltracking.Common;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.talvenix.generaltracking.MainActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Utility {


    /**
     * Returns true as soon as any network known to the ConnectivityManager reports CONNECTED. It
     * returns false when no manager can be obtained, when the list is null or when no network is
     * connected. With a null context the service is tried before the messages activity.
     */
    public static boolean isConnectedToInternet(Context context) {
        NetworkInfo[] netInfo = null;
        ConnectivityManager cm = null;

        if (context != null)
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        else {

            if (AxesTrackApplication.get_service() != null) {
                cm = (ConnectivityManager) AxesTrackApplication.get_service().getSystemService(Context.CONNECTIVITY_SERVICE);
            } else if (AxesTrackApplication.getMessagesActivity() != null)
                cm = (ConnectivityManager) AxesTrackApplication.getMessagesActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        }


        if (cm != null) {
            netInfo = cm.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
                        return true;
                }
            }
        }
        return false;
    }


    public static boolean isMyServiceRunning() {
        if (AxesTrackApplication.get_service() == null)
            return false;
        ActivityManager manager = (ActivityManager) AxesTrackApplication.get_service().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. The match is on the fully qualified
        // class name string, so renaming or moving MessagingService stops it from matching.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.talvenix.generaltracking.MessagingService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void MessageBox(String message, Context context) {
        if (context != null)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        else {
            if (AxesTrackApplication.get_service() != null)
                Toast.makeText(AxesTrackApplication.get_service(), message, Toast.LENGTH_SHORT).show();
            else if (AxesTrackApplication.getMessagesActivity() != null)
                Toast.makeText(AxesTrackApplication.getMessagesActivity(), message, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Returns null when the context is null and neither the messages activity nor the service is
     * available. With a null context the messages activity is checked first, the reverse of
     * isConnectedToInternet.
     */
    public static SharedPreferences GetSharedPreferences(Context context) {
        SharedPreferences sharedPreferences = null;

        if (context != null)
            sharedPreferences = context.getSharedPreferences(
                    "AxesTrackSettings", Context.MODE_PRIVATE);
        else {
            if (AxesTrackApplication.getMessagesActivity() != null)
                sharedPreferences = AxesTrackApplication.getMessagesActivity().getSharedPreferences(
                        "AxesTrackSettings", Context.MODE_PRIVATE);
            else if (AxesTrackApplication.get_service() != null)
                sharedPreferences = AxesTrackApplication.get_service().getSharedPreferences(
                        "AxesTrackSettings", Context.MODE_PRIVATE);
        }

        return sharedPreferences;
    }

    /**
     * A null context falls back only to the service, never to the messages activity. A key that
     * was never stored reads as true, so sound is on by default.
     */
    public static boolean IsSoundEnabled(Context context) {
        if (context == null) {
            return PreferenceManager.getDefaultSharedPreferences(AxesTrackApplication.get_service()).getBoolean("notifications_Sound_On", true);
        } else {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications_Sound_On", true);

        }
    }

    public static boolean IsVibrationEnabled(Context context) {
        if (context == null) {
            return PreferenceManager.getDefaultSharedPreferences(AxesTrackApplication.get_service()).getBoolean("notifications_new_message_vibrate", true);

        } else {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications_new_message_vibrate", true);

        }
    }

    public static Uri GetCurrentSelectedRingtone(Context context) {
        if (context == null) {
            return Uri.parse(PreferenceManager.getDefaultSharedPreferences(AxesTrackApplication.get_service()).getString("notifications_new_message_ringtone", "Default Ringtone"));
        } else {
            return Uri.parse(PreferenceManager.getDefaultSharedPreferences(context).getString("notifications_new_message_ringtone", "Default Ringtone"));

        }

    }

    /**
     * Offset from UTC at the current instant, so daylight saving is included. Integer division
     * drops leftover milliseconds; for example, UTC+5:30 gives 19800000 ms, which becomes 330.
     */
    public static int getCurrentTimezoneOffset() {

        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

        // converted to minutes
        return offsetInMillis / 60000;
    }

    /**
     * Sends the C2DM unregister request to the Google Play services package, with a PendingIntent
     * under "app" identifying the calling application.
     */
    public static void DeRegistrationWork(Context context) {
        Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        unregIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        unregIntent.setPackage("com.google.android.gms");
        context.startService(unregIntent);
    }

    /**
     * Any exception from the lookup is swallowed and the empty string is returned. If getDeviceId
     * itself returns null, null is passed back.
     */
    public static String GetDeviceId(Context context) {
        String imeistring = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imeistring = telephonyManager.getDeviceId();
        } catch (Exception e) {

        }

        return imeistring;
    }


    /**
     * Resets local state in order: the message table is recreated and push is deregistered, then
     * preferences are wiped. MainActivity is started only after those commits.
     */
    public static void Logout_Task(Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        db.dropMessageTableAndRecreate();

        //To de register from push notifications
        DeRegistrationWork(context);

        SharedPreferences sharedPreferences = GetSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The flag is committed first. The clear below then removes every key in the file, this
        // one included, so later reads fall back to their defaults.
        editor.putString("isLoggedIn", "false");
        editor.commit();


        try {
            sharedPreferences.edit().clear().commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        MainActivity.isCpUser = false;

        Intent myIntent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK drops the
        // existing back stack so earlier screens cannot be returned to.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(myIntent);
    }


    /**
     * Reads a role flag named by type from the same file as GetSharedPreferences. Missing keys
     * read as false, which after logout means all of them. Unlike the other helpers, there is no
     * fallback for a null context.
     */
    public static boolean GetRoles(Context context, String type) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "AxesTrackSettings", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(type, false);
    }


}
