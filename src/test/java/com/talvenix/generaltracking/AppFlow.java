package com.talvenix.generaltracking;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.ServerSocket;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.FleetBackend;

/** Drives the app as a user would, for the tests: the stand-in backend, log in, threads, toasts. */
class AppFlow {

	static FleetBackend backend() {
		return FleetBackend.start();
	}

	interface Step {
		void run() throws Exception;
	}

	/** Runs the step with the http and https proxies pointed at a closed port: the servers can't be reached. */
	static void offline(Step step) throws Exception {
		String http = System.getProperty("http.proxyPort"), https = System.getProperty("https.proxyPort");
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		System.setProperty("https.proxyPort", Integer.toString(closed.getLocalPort()));
		try {
			step.run();
		} finally {
			System.setProperty("http.proxyPort", http);
			System.setProperty("https.proxyPort", https);
		}
	}

	/** Lets a background thread of the app finish, then runs what it posted to the main thread. */
	static void settle(Thread thread) throws InterruptedException {
		if (thread != null)
			thread.join(20000);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Text of the latest toast, plain or the app's custom one. */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null)
			return null;
		if (toast.getView() != null && toast.getView().findViewById(R.id.toasttext) != null)
			return ((TextView) toast.getView().findViewById(R.id.toasttext)).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Fills the login form of a new MainActivity and presses the button; the answer is handled. */
	static MainActivity submitLogin(String user, String password) throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = main.getWindow().getDecorView();
		type(root, R.id.editUserName, user);
		type(root, R.id.editPassword, password);
		main.findViewById(R.id.login_button).performClick();
		settle(main.loginThread);
		return main;
	}

	/** Logs in, saves the message count at the given spinner position, and opens the vehicle list. */
	static VehicleListActivity logIn(String user, String password, int countPosition) throws InterruptedException {
		backend();
		MainActivity main = submitLogin(user, password);
		((Spinner) main.findViewById(R.id.spinner1)).setSelection(countPosition);
		clickText(main.getWindow().getDecorView(), "Save");
		Intent next = shadowOf(main).getNextStartedActivity();
		return openVehicleList(next);
	}

	/** Clicks the first view under root that shows exactly this text. */
	static void clickText(View root, String text) {
		View view = findText(root, text);
		if (view == null)
			throw new AssertionError("nothing shows " + text);
		view.performClick();
	}

	static View findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static VehicleListActivity openVehicleList(Intent intent) throws InterruptedException {
		ActivityController<VehicleListActivity> controller = Robolectric.buildActivity(VehicleListActivity.class, intent).setup();
		settle(controller.get().getVehicleListThread);
		return controller.get();
	}

	/** The vehicle list's options menu as the app fills it (Robolectric shows none here). */
	static Menu menu(VehicleListActivity activity) {
		Menu menu = new PopupMenu(activity, null).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	static ListView vehicleList(VehicleListActivity list) {
		return (ListView) list.findViewById(R.id.vehiclelistView);
	}
}
