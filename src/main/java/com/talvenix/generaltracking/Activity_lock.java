/*
 * Lets the user send a lock, unlock or time-based lock command for the current vehicle after
 * re-entering their password, by swapping layouts inside one activity. The three buttons of the
 * first screen set LockType to 1, 2 or 3, and that value steers each later step: the confirmation
 * screen, a settings screen used only by type 3, the password screen and the handling of server
 * replies. The password check and the command request each run on their own thread and report
 * through the one handler, which tells them apart by arg1: 0 for a failure, 1 for the command
 * reply, 2 for the password reply. The command fields are shared state, filled in by the settings
 * screen and the handler before SetLockMessageProcess builds its request path from them.
 */
package com.talvenix.generaltracking;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.talvenix.generaltracking.Common.AxesTrackApplication;
import com.talvenix.generaltracking.Common.Utility;
import com.talvenix.generaltracking.Common.VehicleInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * LOCK ACTIVITY
 */
public class Activity_lock extends Activity {

    public String Imei;
    public String vtype;
    /**
     * Sent as "1" in every command; nothing in this class changes it.
     */
    public String flag = "1";
    public int company_id;
    public int userId;
    public String distmts;
    public String locmins;
    /**
     * Stays 0 until a first-screen button is pressed, then 1 (immediate lock), 2 (unlock) or 3
     * (time-based lock); with any other value the switches below do nothing.
     */
    public int LockType = 0;
    public Context context;

    public Thread loginThread;
    public Thread setLockMessageThread;
    VehicleInfo myvehicleInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen1);

        myvehicleInfo = AxesTrackApplication.getVehicleInfo();
        // Used for message boxes and for reading stored user data, including from the worker
        // threads.
        context = getBaseContext();

        Button buttonBack = (Button) findViewById(R.id.back_VL_S1_button);
        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button buttonImmediate = (Button) findViewById(R.id.buttonImmediateLock);
        buttonImmediate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LockType = 1;
                SetWarningWindow();
            }
        });

        Button buttonUnlock = (Button) findViewById(R.id.buttonUnlock);
        buttonUnlock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LockType = 2;
                SetWarningWindow();
            }
        });

        Button buttonTimeBased = (Button) findViewById(R.id.buttonTimeBasedLock);
        buttonTimeBased.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LockType = 3;
                SetWarningWindow();
            }
        });
    }

    /**
     * Each screen binds its own buttons because setContentView discards the views, and their
     * listeners, of the previous layout. Back and No close the activity without sending anything.
     */
    public void SetWarningWindow() {
        setContentView(R.layout.activity_lock_screen2);

        Button buttonBack = (Button) findViewById(R.id.back_VL_S2_button);
        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button buttonYes = (Button) findViewById(R.id.buttonLockYes);
        buttonYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Immediate lock and unlock go straight to password entry; the time-based lock
                // first needs a time and a distance, and its settings screen then leads to the
                // same password screen.
                switch (LockType) {
                case 1:
                    SetPasswordVerifyWindow();
                    break;
                case 2:
                    SetPasswordVerifyWindow();
                    break;
                case 3:
                    SetLockSettingWindow();
                    break;
                }
            }
        });

        Button buttonNo = (Button) findViewById(R.id.buttonLockNo);
        buttonNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Password entry is the last screen for every type, so any type-3 settings are already stored
     * in the fields when verification finishes.
     */
    public void SetPasswordVerifyWindow() {
        setContentView(R.layout.activity_lock_screen3);

        Button buttonBack = (Button) findViewById(R.id.back_VL_S3_button);
        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button buttonValidatePassword = (Button) findViewById(R.id.buttonValidatePassword);
        buttonValidatePassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText ptext = (EditText) findViewById(R.id.editTextVerifyPassword);
                String passwordValue = ptext.getText().toString().trim();
                // The input is trimmed, so a password of only spaces counts as empty and no
                // request is sent.
                if (passwordValue.length() < 1) {
                    Utility.MessageBox("Pleasde enter your password.", context);
                } else {
                    // Start verify password process...
                    StartVerifyPasswordProcess();
                }
            }
        });
    }

    /**
     * Saving here only stores values in the fields and moves on to password entry; the command
     * itself is sent after the password reply.
     */
    public void SetLockSettingWindow() {
        setContentView(R.layout.activity_lock);

        Spinner spinner = (Spinner) findViewById(R.id.spinnerDistance);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.distance_for_vehicleLock,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Preselects the second entry of the distance array as the default.
        spinner.setSelection(1);
        Button button = (Button) findViewById(R.id.back_VL_button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TimePicker) findViewById(R.id.timePickerLock)).setIs24HourView(true);

        // Default time "8:00"
        ((TimePicker) findViewById(R.id.timePickerLock)).setCurrentHour(8);
        ((TimePicker) findViewById(R.id.timePickerLock)).setCurrentMinute(0);

        Button butLockSettings = (Button) findViewById(R.id.saveLockSettings);

        butLockSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                company_id = myvehicleInfo.getCompanyId();
                userId = AxesTrackApplication.getWebUserId(context);
                Spinner spinner_distance = (Spinner) findViewById(R.id.spinnerDistance);

                // The selected item's text is used verbatim as a segment of the command path.
                distmts = spinner_distance.getSelectedItem().toString();
                Imei = myvehicleInfo.getImei();
                // Kept through password verification, because the handler overwrites vtype only
                // for types 1 and 2.
                vtype = "2";// Time-based lock
                TimePicker tp = (TimePicker) findViewById(R.id.timePickerLock);
                int Hour = tp.getCurrentHour();
                int Minute = tp.getCurrentMinute();
                // Converts the picked time to minutes since midnight. For example, the default
                // 8:00 gives 0 + 8 * 60 = 480, sent as "480", and 13:45 gives 825.
                Minute = Minute + (Hour * 60);
                locmins = Integer.toString(Minute);
                butLockSettings.setEnabled(false);
                SetPasswordVerifyWindow();
            }
        });
    }

    /**
     * Starts a thread that sends the lock command to the server and passes
     * the response to the handler.
     */
    public void SetLockMessageProcess() {
        setProgressBarIndeterminateVisibility(true);
        setLockMessageThread = new Thread() {
            @Override
            public void run() {
                StringBuilder response = new StringBuilder();
                String error = null;
                HttpURLConnection con = null;
                try {

                    // The segments go in a fixed order: Imei, vtype, flag, locmins, distmts,
                    // company id, user id, device id. They are appended as they are, with no
                    // encoding.
                    String urlString = "http://www.fleet-portal.example/app/lock/"
                            + Imei
                            + "/"
                            + vtype
                            + "/"
                            + flag
                            + "/"
                            + locmins
                            + "/"
                            + distmts
                            + "/"
                            + company_id
                            + "/"
                            + userId
                            + "/"
                            + Utility.GetDeviceId(context);
                    URL url = new URL(urlString);
                    con = (HttpURLConnection) url
                            .openConnection();
                    InputStream in = con.getInputStream();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(in));
                    String line = null;
                    // Lines are joined without separators, so a multi-line reply reaches the
                    // handler as one string.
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
                    error = e.getMessage();
                } finally {
                    // Runs whether the request succeeded or threw, releasing the connection in
                    // both cases.
                    if (con != null) con.disconnect();
                }
                Message myMessage = new Message();
                // After an exception the handler gets the exception text with arg1 0 and only
                // shows it; otherwise it gets the whole reply with arg1 1.
                myMessage.obj = error == null ? response.toString() : error;
                myMessage.arg1 = error == null ? 1 : 0;
                handler.sendMessage(myMessage);
            }
        };
        setLockMessageThread.start();
    }

    public void StartVerifyPasswordProcess() {
        // The field is read here on the UI thread, before the worker starts, because views may
        // only be touched from that thread; the worker uses only the captured string.
        EditText ptext = (EditText) findViewById(R.id.editTextVerifyPassword);
        String passwordValue = ptext.getText().toString().trim();

        loginThread = new Thread() {
            @Override
            public void run() {
                StringBuilder response = new StringBuilder();
                Message myMessage = new Message();
                HttpURLConnection con = null;
                try {
                    // Uri.encode stops a '/' or a space in the user name or password from
                    // splitting the path into extra segments; the last segment is always "false".
                    URL url = new URL("http://fleet-portal.example/androidauth/"
                            + Uri.encode(AxesTrackApplication.getUserName(context)) + "/"
                            + Uri.encode(passwordValue) + "/" + "false");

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
                    myMessage.obj = response.toString();
                    // arg1 2 marks a password reply; the handler decides from its content whether
                    // the credentials matched.
                    myMessage.arg1 = 2;

                } catch (Exception e) {
                    e.printStackTrace();
                    myMessage.obj = e.getMessage();
                    // A failed request is reported as arg1 0, so the handler shows the error and
                    // no command is sent.
                    myMessage.arg1 = 0;
                } finally {
                    if (con != null) con.disconnect();
                }
                handler.sendMessage(myMessage);
            }
        };
        loginThread.start();
    }

    /**
     * Created with the activity on the UI thread, so handleMessage runs there and can show dialogs
     * and call finish, even though both workers post from background threads.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                Utility.MessageBox((String) msg.obj, context);
            } else if (msg.arg1 == 1) {

                String resString = (String) msg.obj;
                Utility.MessageBox(resString, context);
                // Shows the server reply, then closes the activity for each of the three lock
                // types; LockType is always 1 to 3 by the time a command has been sent.
                switch (LockType) {
                case 1:
                    finish();
                    break;
                case 2:
                    finish();
                    break;
                case 3:
                    finish();
                    break;
                }
            } else if (msg.arg1 == 2) {
                String resString = (String) msg.obj;
                // Only the first '#'-separated part is checked, and the check is case-sensitive:
                // "true#5" counts as a match, while "True" or an empty reply leads to the mismatch
                // message.
                String[] resArray = resString.split("#");
                if (resArray[0].equals("true")) {
                    // Type 1 sends vtype "1" and type 2 sends "0"; type 3 keeps the "2" set on the
                    // settings screen.
                    switch (LockType) {
                    case 1:
                        vtype = "1";
                        break;
                    case 2:
                        vtype = "0";
                        break;
                    }

                    company_id = myvehicleInfo.getCompanyId();
                    userId = AxesTrackApplication.getWebUserId(context);
                    // Only the time-based lock uses a distance and a time, so types 1 and 2 send
                    // "0" for both, while type 3 keeps the values from the settings screen.
                    if (LockType != 3) distmts = "0";
                    Imei = myvehicleInfo.getImei();
                    if (LockType != 3) locmins = "0";

                    // This is the only place the command thread is started, so no lock request
                    // goes out unless the password reply began with "true".
                    SetLockMessageProcess();
                } else {
                    Utility.MessageBox("Your login credentials do not match.",
                            getBaseContext());
                }
            }
        }
    };

}
