/*
 * Tests the vehicle list screen after logging in with count position 2. It covers row contents and
 * status dots, case-insensitive search, the sort toggle, refresh both online and offline, and the
 * menu items that depend on roles and version. Rows are rendered through the adapter and flattened
 * to pipe-separated text, so each row can be compared as one string.
 */
package com.talvenix.generaltracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VehicleListTest {

	/** The row at a position as "dot|text|text...", e.g. "green|Truck 7| (date)|location|extra". */
	private static String row(ListView list, int position) {
		StringBuilder out = new StringBuilder();
		collect(list.getAdapter().getView(position, null, list), out);
		return out.toString();
	}

	/**
	 * Walks the row depth-first. An image becomes the colour name of its dot resource, or ? for
	 * any other; each text view adds a pipe and its text; groups recurse in child order.
	 */
	private static void collect(View view, StringBuilder out) {
		if (view instanceof ImageView) {
			int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			out.append(id == R.drawable.greendot ? "green" : id == R.drawable.reddot ? "red" : id == R.drawable.yellowdot ? "yellow" : "?");
		} else if (view instanceof TextView)
			out.append('|').append(((TextView) view).getText());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(row(list, i).split("\\|")[1]);
		return names;
	}

	@Test
	public void rowsShowNameDateLocationExtraAndStatusDot() throws InterruptedException {
		ListView list = AppFlow.vehicleList(AppFlow.logIn("admin", "secret", 2));
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("green|Truck 7| (01/12/2026 10:40)|Shivaji Nagar, Pune|Driver: R. Patil", row(list, 0));
		assertEquals("yellow|Bus 12| (01/12/2026 09:05)|Viman Nagar, Pune|Route 4, 38 seats", row(list, 1));
		// A vehicle without a date still shows the empty brackets, and its row has no extra field.
		assertEquals("red|Van 3| ()|Not reporting", row(list, 2));
		assertEquals("yellow|Container 21| (01/12/2026 10:15)|Sinnar, Nashik|Consignment TRK5521", row(list, 3));
	}

	@Test
	public void searchFiltersByNameWhateverTheCase() throws InterruptedException {
		VehicleListActivity activity = AppFlow.logIn("admin", "secret", 2);
		ListView list = AppFlow.vehicleList(activity);
		AppFlow.type(activity.getWindow().getDecorView(), R.id.searchTextBox, "bUS");
		// Search results arrive asynchronously, so the count is polled first.
		waitForCount(list, 1);
		assertEquals(List.of("Bus 12"), names(list));
		assertEquals(1, list.getCount());
		AppFlow.type(activity.getWindow().getDecorView(), R.id.searchTextBox, "");
		waitForCount(list, 4);
		assertEquals(List.of("Truck 7", "Bus 12", "Van 3", "Container 21"), names(list));
	}

	private static void waitForCount(ListView list, int count) throws InterruptedException {
		// Polls up to 200 times at 10 ms and returns without failing; the assertion after it is
		// what fails.
		for (int i = 0; i < 200 && list.getAdapter().getCount() != count; i++) {
			Thread.sleep(10);
			AppFlow.idle();
		}
	}

	@Test
	public void sortButtonSortsByNameAndSecondPressRestoresServerOrder() throws InterruptedException {
		VehicleListActivity activity = AppFlow.logIn("admin", "secret", 2);
		activity.findViewById(R.id.SortButton).performClick();
		// The first press sorts by name. The second press gives back the server order, not the
		// reversed name order.
		assertEquals(List.of("Bus 12", "Container 21", "Truck 7", "Van 3"), names(AppFlow.vehicleList(activity)));
		activity.findViewById(R.id.SortButton).performClick();
		assertEquals(List.of("Truck 7", "Bus 12", "Van 3", "Container 21"), names(AppFlow.vehicleList(activity)));
	}

	@Test
	public void refreshButtonFetchesTheListAgain() throws InterruptedException {
		VehicleListActivity activity = AppFlow.logIn("admin", "secret", 2);
		int before = AppFlow.backend().requests().size();
		AppFlow.clickText(activity.getWindow().getDecorView(), "Refresh");
		AppFlow.settle(activity.getVehicleListThread);
		List<String> sent = AppFlow.backend().requests();
		assertEquals(before + 1, sent.size());
		// Refresh sends exactly one more request, to homepagedata with the user, the password and
		// 2.
		assertTrue(sent.get(before), sent.get(before).contains("/axestrack/homepagedata/admin/secret/2"));
		assertEquals(List.of("Truck 7", "Bus 12", "Van 3", "Container 21"), names(AppFlow.vehicleList(activity)));
	}

	@Test
	public void refreshThatCannotReachTheServerKeepsTheListAndSaysSo() throws Exception {
		VehicleListActivity activity = AppFlow.logIn("admin", "secret", 2);
		// offline points the proxies at a closed port, so the refresh fails. The toast must
		// mention refused, and the list keeps its four rows in server order.
		AppFlow.offline(() -> {
			AppFlow.clickText(activity.getWindow().getDecorView(), "Refresh");
			AppFlow.settle(activity.getVehicleListThread);
		});
		assertTrue(AppFlow.toast(), AppFlow.toast().contains("refused"));
		assertEquals(List.of("Truck 7", "Bus 12", "Van 3", "Container 21"), names(AppFlow.vehicleList(activity)));
	}

	@Test
	public void kmsSummaryMenuItemOnlyWithThatRole() throws InterruptedException {
		VehicleListActivity admin = AppFlow.logIn("admin", "secret", 2);
		assertNotNull(findTitle(AppFlow.menu(admin), "Kms Summary"));
		// Clearing the saved settings logs admin out, so the viewer's login goes through the form
		// again.
		admin.getSharedPreferences("AxesTrackSettings", 0).edit().clear().commit();
		// The viewer lacks the KmsSummary role, so the item is left out of the menu.
		assertNull(findTitle(AppFlow.menu(AppFlow.logIn("viewer", "viewer1", 2)), "Kms Summary"));
	}

	private static Object findTitle(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(String.valueOf(menu.getItem(i).getTitle())))
				return menu.getItem(i);
		return null;
	}

	@Test
	public void versionMenuItemShowsTheManifestVersionName() throws InterruptedException {
		VehicleListActivity activity = AppFlow.logIn("viewer", "viewer1", 2);
		activity.onOptionsItemSelected(AppFlow.menu(activity).findItem(R.id.action_version));
		// The toast must contain the version name from the manifest.
		assertEquals("You are using Developer Version: 1.0 of Track Application ", AppFlow.toast());
	}
}
