/*
 * Checks the Messages inbox and the DatabaseHandler store behind it. Pushes are stored and listed
 * newest first, live broadcasts add rows only while the inbox is resumed, and the refresh and
 * logout menu items ask through DialogMessageBox before deleting anything. Messages arrive through
 * PushTest's GCM broadcasts after an AppFlow log in, since pushes that come while logged out are
 * not stored.
 */
package com.talvenix.generaltracking;

import static com.talvenix.generaltracking.PushTest.app;
import static com.talvenix.generaltracking.PushTest.push;
import static com.talvenix.generaltracking.PushTest.stored;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.talvenix.generaltracking.Common.AxesTrackApplication;
import com.talvenix.generaltracking.Common.CustomMessage;
import com.talvenix.generaltracking.Common.DatabaseHandler;
import com.talvenix.generaltracking.Common.VehicleInfo;

import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {

	/** Opens the inbox from the vehicle list's menu. */
	private static Messages openInbox(VehicleListActivity list) {
		// Clears earlier start intents, so the next one read is the inbox that this menu click
		// starts.
		shadowOf(app()).clearNextStartedActivities();
		shadowOf(list).clickMenuItem(R.id.action_SwitchAlerts);
		return Robolectric.buildActivity(Messages.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** The shown DialogMessageBox: checks its question and presses Yes or No. */
	private static void answer(Activity screen, String question, boolean yes) {
		AppFlow.idle();
		// Looks the dialog up by the tag the app shows it under. The idle before it lets the
		// fragment transaction run.
		AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getFragmentManager().findFragmentByTag("DialogMessageBox")).getDialog();
		assertEquals(question, shadowOf(dialog).getMessage().toString());
		dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		AppFlow.idle();
	}

	private static String row(ListView view, int i) {
		// Renders the row fresh through the adapter and reads its first line, the message text.
		return ((TextView) view.getAdapter().getView(i, null, view).findViewById(android.R.id.text1)).getText().toString();
	}

	private static void tap(ListView view, int i) {
		view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
	}

	private static String started() {
		Intent next = shadowOf(app()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void inboxShowsNewestFirstTrimmedAndOpensTheMap() throws Exception {
		VehicleListActivity list = AppFlow.logIn("admin", "secret", 0);
		// This makes 22 pushes in all, but the store and the list keep 20. The two oldest, Alert 1
		// and Alert 2, drop out, so row 19 is Alert 3.
		for (int i = 1; i <= 21; i++)
			push("Truck 7-Alert " + i, "26.9", "75.8");
		push("Van 3 no position", "", "");
		ListView view = (ListView) openInbox(list).findViewById(R.id.listView);
		assertEquals(20, view.getAdapter().getCount());
		assertEquals(20, stored());
		assertEquals("Van 3 no position", row(view, 0));
		assertEquals("Truck 7-Alert 21", row(view, 1));
		assertEquals("Truck 7-Alert 3", row(view, 19));

		shadowOf(app()).clearNextStartedActivities();
		// Row 1 has a position, so a tap opens the map. The vehicle comes out as Truck 7 and the
		// location as Alert 21, the parts before and after the hyphen.
		tap(view, 1);
		assertEquals(GMapActivity.class.getName(), started());
		VehicleInfo shown = AxesTrackApplication.getVehicleInfo();
		assertEquals("Truck 7", shown.getVehicleName());
		assertEquals("Alert 21", shown.getLocation());
		assertEquals("26.9", shown.getLatitude());

		// Row 0 was pushed with empty lat and long, so a tap only shows the No Location toast and
		// starts nothing.
		tap(view, 0);
		assertEquals("No Location", AppFlow.toast());
		assertNull(started());
	}

	@Test
	public void liveMessageIsAddedOnceAndNotWhilePaused() throws Exception {
		AppFlow.logIn("admin", "secret", 0);
		push("Bus 12-Stopped", "1", "2");
		// Pausing and resuming before the broadcast checks that the live receiver works again
		// after a resume.
		ActivityController<Messages> inbox = Robolectric.buildActivity(Messages.class).setup().pause().resume();
		app().sendBroadcast(new Intent(MessagingService.BROADCAST_ACTION).putExtra("myMessage", "Van 3-Ignition on"));
		AppFlow.idle();
		ListView view = (ListView) inbox.get().findViewById(R.id.listView);
		// The one stored message plus the live one makes 2, with the live one on top.
		assertEquals(2, view.getAdapter().getCount());
		assertEquals("Van 3-Ignition on", row(view, 0));
		inbox.pause();
		app().sendBroadcast(new Intent(MessagingService.BROADCAST_ACTION).putExtra("myMessage", "Van 3-Stopped"));
		AppFlow.idle();
		// The count stays at 2 because a broadcast that arrives while paused is not added.
		assertEquals(2, view.getAdapter().getCount());
	}

	@Test
	public void afternoonDateIsReadBackAsStoredInAnyLocale() {
		Locale locale = Locale.getDefault();
		// A German default locale must not change the month or AM/PM text. Hour 14 reads back as
		// 02 PM, and month index 2 as Mar.
		Locale.setDefault(Locale.GERMANY);
		try {
			DatabaseHandler db = new DatabaseHandler(app());
			db.addMessage(new CustomMessage("Bus 12-Stopped", new GregorianCalendar(2024, 2, 5, 14, 5, 7).getTime(), "", ""));
			assertEquals("05-Mar-24 02:05:07 PM", db.getMessage().get(0).getDate());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void refreshDeletesAllMessagesOnlyAfterConfirm() throws Exception {
		VehicleListActivity list = AppFlow.logIn("admin", "secret", 0);
		push("Bus 12-Stopped", "1", "2");
		Messages inbox = openInbox(list);
		ListView view = (ListView) inbox.findViewById(R.id.listView);
		shadowOf(inbox).clickMenuItem(R.id.action_refresh);
		// Answering Yes empties both the shown adapter and the database.
		answer(inbox, "Delete all messages!!", true);
		assertEquals(0, view.getAdapter().getCount());
		assertEquals(0, stored());
	}

	@Test
	public void inboxOpenedLoggedOutShowsLogin() {
		// Created with nobody logged in, the inbox starts the login screen and finishes itself.
		Messages inbox = Robolectric.buildActivity(Messages.class).create().get();
		assertEquals(MainActivity.class.getName(), started());
		assertTrue(inbox.isFinishing());
	}

	@Test
	public void logoutAsksThenDropsMessagesSettingsAndPushRegistration() throws Exception {
		VehicleListActivity list = AppFlow.logIn("admin", "secret", 0);
		push("Bus 12-Stopped", "1", "2");
		SharedPreferences settings = app().getSharedPreferences("AxesTrackSettings", Context.MODE_PRIVATE);
		shadowOf(app()).clearNextStartedActivities();

		shadowOf(list).clickMenuItem(R.id.action_logout);
		// Answering No leaves the login flag, the stored message and the current screen as they
		// were.
		answer(list, "Sure to LOGOUT?", false);
		assertEquals("true", settings.getString("isLoggedIn", ""));
		assertEquals(1, stored());
		assertNull(started());

		shadowOf(list).clickMenuItem(R.id.action_logout);
		// Answering Yes clears the message table and every saved setting. It also sends an
		// unregister intent to the Google services package and returns to the login screen.
		answer(list, "Sure to LOGOUT?", true);
		assertEquals(0, stored());
		assertTrue(settings.getAll().isEmpty());
		Intent unregister = PushTest.startedService("com.google.android.c2dm.intent.UNREGISTER");
		assertNotNull(unregister);
		assertEquals("com.google.android.gms", unregister.getPackage());
		assertEquals(MainActivity.class.getName(), started());
	}
}
