/*
 * Tests the push path. GCM broadcasts sent to the app register it and deliver messages, which are
 * stored and then either notified or passed to the open inbox; MessagingService and the boot
 * broadcast send or start the registration again. Its static helpers for broadcasts, stored
 * counts, notifications and polling are also used by InboxTest and ExpandableListAdapterTest.
 */
package com.talvenix.generaltracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.talvenix.generaltracking.Common.AxesTrackApplication;
import com.talvenix.generaltracking.Common.DatabaseHandler;
import com.talvenix.generaltracking.Common.Utility;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Sends a GCM broadcast to the app as the host would. */
	static void gcm(String action, String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent." + action);
		// Extras come as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		app().sendBroadcast(intent);
		// Idling runs the receiver and anything it posts before the caller checks results.
		AppFlow.idle();
	}

	static void push(String message, String lat, String lng) {
		gcm("RECEIVE", "vehicleId", "1", "message", message, "lat", lat, "long", lng);
	}

	static int stored() {
		return new DatabaseHandler(app()).getMessagesCount();
	}

	static Notification notification() {
		// Reads the app's notification posted under id 10001, or null when none was posted.
		return shadowOf((NotificationManager) app().getSystemService(NotificationManager.class)).getNotification(10001);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 400 times at 50 ms, about 20 seconds, running main-looper tasks between
		// tries. It then fails if the condition still does not hold.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			AppFlow.idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The next started service with this action or component class, skipping the others. */
	static Intent startedService(String match) {
		// Reading an intent consumes it, so services skipped here are gone for later calls.
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;)
			if (match.equals(i.getAction()) || i.getComponent() != null && match.equals(i.getComponent().getClassName()))
				return i;
		return null;
	}

	static long sends(String id) {
		// Counts backend requests to the register endpoint that carry both admin and this id.
		return AppFlow.backend().requests().stream().filter(u -> u.contains("/androidinsertuser/admin/") && u.contains("/" + id + "/")).count();
	}

	@Test
	public void registrationIsStoredSentAndResentByServiceAndBoot() throws Exception {
		AppFlow.logIn("admin", "secret", 0);
		// The nanoTime suffix makes the id unique, so sends counts only this test's requests.
		String id = "reg-" + System.nanoTime();
		gcm("REGISTRATION", "registration_id", id);
		assertEquals(id, AxesTrackApplication.getRegistrationId(app()));
		waitFor(() -> id.equals(AppFlow.backend().pushIds().get("admin")));
		// An error registration leaves the stored id unchanged.
		gcm("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		assertEquals(id, AxesTrackApplication.getRegistrationId(app()));

		// Clears the private static _service field by reflection before the service is started.
		// The wait below then requires the service to send the id once more.
		Field service = AxesTrackApplication.class.getDeclaredField("_service");
		service.setAccessible(true);
		service.set(null, null);
		long before = sends(id);
		Robolectric.buildService(MessagingService.class).create().startCommand(0, 1);
		waitFor(() -> sends(id) > before);

		shadowOf(app()).clearStartedServices();
		// A boot-completed broadcast must start MessagingService.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppFlow.idle();
		assertNotNull(startedService(MessagingService.class.getName()));
	}

	@Test
	public void serviceIsSeenRunningAndStopsItself() throws Exception {
		Field field = AxesTrackApplication.class.getDeclaredField("_service");
		field.setAccessible(true);
		field.set(null, null);
		// With the field cleared and no running services listed, the check is false. It turns true
		// once ActivityManager lists this service's component.
		assertFalse(Utility.isMyServiceRunning());
		MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(service, MessagingService.class);
		shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		assertTrue(Utility.isMyServiceRunning());
		service.stopService();
		// stopService must stop that same component.
		assertEquals(info.service, shadowOf(app()).getNextStoppedService().getComponent());
	}

	@Test
	public void pushIsStoredAndNotifiedOrBringsUpTheOpenInbox() throws Exception {
		// Before log in, a push is neither stored nor notified.
		gcm("RECEIVE", "vehicleId", "1", "message", "Truck 7-Overspeed", "lat", "1", "long", "2");
		assertEquals(0, stored());
		assertNull(notification());

		AppFlow.logIn("admin", "secret", 0);
		ActivityController<Messages> inbox = Robolectric.buildActivity(Messages.class).setup();
		shadowOf(app()).clearNextStartedActivities();
		push("Truck 7-Overspeed", "1", "2");
		assertEquals(1, stored());
		// While the inbox is resumed, a push starts Messages instead of posting a notification.
		assertEquals(Messages.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertNull(notification());

		// Once the inbox is paused, the next push posts a notification with the message as ticker,
		// with sound and vibration, and starts nothing.
		inbox.pause();
		push("Bus 12-Stopped", "", "");
		assertEquals(2, stored());
		Notification n = notification();
		assertEquals("Bus 12-Stopped", n.tickerText.toString());
		assertNotNull(n.sound);
		assertNotEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void soundTurnedOffInSettingsLeavesTheNextNotificationSilent() throws Exception {
		VehicleListActivity list = AppFlow.logIn("admin", "secret", 0);
		// Marks the app as in the background, so the push below posts a notification.
		AxesTrackApplication.activityPaused();
		shadowOf(list).clickMenuItem(R.id.action_settings);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		for (String key : new String[] { "notifications_Sound_On", "notifications_new_message_vibrate", "notifications_new_message_ringtone" })
			assertNotNull(key, settings.findPreference(key));
		ListView screen = settings.getListView();
		// Clicks the first preference on the settings screen; the next notification then has no
		// sound but still vibrates.
		screen.performItemClick(screen.getAdapter().getView(0, null, screen), 0, 0);

		push("Van 3-Ignition on", "", "");
		Notification n = notification();
		assertNull(n.sound);
		assertNotEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);
	}
}
