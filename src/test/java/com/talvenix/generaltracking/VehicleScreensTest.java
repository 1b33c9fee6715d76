/*
 * Drives the vehicle screens of the tracking app under Robolectric against the local FleetBackend
 * server, checking what each screen shows and what requests it sends. Each test first logs in or
 * picks a vehicle through open(), which sets the selected vehicle on AxesTrackApplication; each
 * screen here reads that vehicle. Screens that load data do it on a worker thread exposed as a
 * field, and the tests pass that thread to AppFlow.settle before asserting. Helpers at the end
 * pick dates through the real dialog fragments, walk the lock confirmation flow, and flatten list
 * rows into " | "-joined text so whole screens compare as string lists.
 */
package com.talvenix.generaltracking;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.talvenix.generaltracking.Common.AxesTrackApplication;
import com.talvenix.generaltracking.Common.VehicleInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VehicleScreensTest {

	@Test
	public void popupOffersOneItemPerRoleEachOpeningItsScreenForTheTappedVehicle() throws Exception {
		VehicleListActivity list = AppFlow.logIn("admin", "secret", 2);
		// Titles and screens are parallel arrays: item i must start screens[i].
		List<String> titles = asList("Map", "Info", "Reports", "Alert List", "Route Mapper", "Lock");
		Class<?>[] screens = { GMapActivity.class, VehicleDetailActivity.class, EventViewerActivity.class,
				AlertMessageActivity.class, RouteMapperActivity.class, Activity_lock.class };
		for (int i = 0; i < screens.length; i++) {
			// Cleared on every pass, so the name check below can only pass if tapping the item set
			// the vehicle again, not from the previous pass.
			AxesTrackApplication.setVehicleInfo(null);
			// Position 1 is the second list row, which the name assertion ties to "Bus 12".
			PopupWindow popup = tapVehicle(list, 1);
			assertEquals(titles, texts(popup.getContentView()));
			AppFlow.clickText(popup.getContentView(), titles.get(i));
			// Each item must dismiss the popup as well as start its screen.
			assertFalse(popup.isShowing());
			// started() takes the next intent off the shadow application's queue, so each pass
			// reads only the activity it launched.
			assertEquals(screens[i].getName(), started().getComponent().getClassName());
			assertEquals("Bus 12", AxesTrackApplication.getVehicleInfo().getVehicleName());
		}
	}

	@Test
	public void popupHasNoItemForAUserWithoutRoles() throws Exception {
		VehicleListActivity list = AppFlow.logIn("viewer", "viewer1", 2);
		// A user with no granted roles still gets a showing popup, but it holds zero children.
		assertEquals(0, ((ViewGroup) tapVehicle(list, 1).getContentView()).getChildCount());
	}

	@Test
	public void mapShowsTheVehicleWithItsInfoWindowAndTheButtonsSetTheMapType() throws Exception {
		open("Truck 7");
		GMapActivity screen = Robolectric.buildActivity(GMapActivity.class).setup().get();
		GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		// Gives the map's queued work three seconds of simulated time before the marker and camera
		// are read.
		AppFlow.idleFor(3000);
		Marker marker = map.getInfoWindowMarker();
		assertEquals(new LatLng(18.5204, 73.8567), marker.getPosition());
		assertEquals(new LatLng(18.5204, 73.8567), map.getCameraTarget());
		assertEquals("Truck 7", text(map.getInfoWindow(), R.id.markerTitle));
		assertEquals("Shivaji Nagar, Pune", text(map.getInfoWindow(), R.id.markerSnippet));
		int[][] types = { { R.id.rb_satellite, GoogleMap.MAP_TYPE_SATELLITE }, { R.id.rb_terrain, GoogleMap.MAP_TYPE_TERRAIN },
				{ R.id.rb_normal, GoogleMap.MAP_TYPE_NORMAL } };
		// Normal comes last, so the loop also proves the type can switch back from terrain.
		for (int[] type : types) {
			screen.findViewById(type[0]).performClick();
			assertEquals(type[1], map.getMapType());
		}
	}

	@Test
	public void mapScreensOpenWhenMapServicesGiveNoMap() throws Exception {
		open("Truck 7");
		// A non-zero status makes the map services give no map; the test passes as long as neither
		// map screen throws while built or while a map-type button is clicked.
		GooglePlayServicesUtil.status = 2;
		try {
			GMapActivity screen = Robolectric.buildActivity(GMapActivity.class).setup().get();
			screen.findViewById(R.id.rb_satellite).performClick();
			Robolectric.buildActivity(RouteMapperActivity.class).setup();
		} finally {
			// Reset in finally so a failing step cannot leave later tests without a map.
			GooglePlayServicesUtil.status = 0;
		}
	}

	@Test
	public void infoShowsTheBackendFieldsWithColouredSensorRowsOrTheTrackingRows() throws Exception {
		open("Truck 7");
		VehicleDetailActivity info = Robolectric.buildActivity(VehicleDetailActivity.class).setup().get();
		// All texts below are filled by getInfoThread, so it must settle first.
		AppFlow.settle(info.getInfoThread);
		assertEquals("R. Patil", text(info, R.id.textDriver));
		assertEquals("9822033333", text(info, R.id.textMobile));
		assertEquals("42 km/h", text(info, R.id.textSpeed));
		assertEquals("18.5204,73.8567", text(info, R.id.textCoordinates));
		assertEquals("Immobiliser", text(info, R.id.textcustsen31));
		assertEquals("Unlocked", text(info, R.id.textcustsen31Value));
		// Each sensor row id is paired with the exact ARGB colour its background must have; the
		// cast fails if a row has a non-colour background.
		int[][] rows = { { R.id.tableRowcustsen11, 0xFF98FB98 }, { R.id.tableRowcustsen12, 0xFF778899 },
				{ R.id.tableRowcustsen13, 0xFF228B22 }, { R.id.tableRowcustsen14, 0xFF00FFFF }, { R.id.tableRowcustsen15, 0xFFFFFF00 },
				{ R.id.tableRowcustsen16, 0xFFFF6347 }, { R.id.tableRowcustsen31, 0xFFFF0000 } };
		for (int[] row : rows)
			assertEquals(row[1], ((ColorDrawable) info.findViewById(row[0]).getBackground()).getColor());

		// A second vehicle takes the other branch: its details come from getTrackingThread as a
		// table of single-text rows, checked by count and by the texts of rows 0 and 12.
		open("Container 21");
		VehicleDetailActivity tracking = Robolectric.buildActivity(VehicleDetailActivity.class).setup().get();
		AppFlow.settle(tracking.getTrackingThread);
		TableLayout table = (TableLayout) tracking.findViewById(R.id.tableVehicleDetail);
		assertEquals(13, table.getChildCount());
		assertEquals(asList("Chakan, Pune"), texts(table.getChildAt(0)));
		assertEquals(asList("Sinnar"), texts(table.getChildAt(12)));
	}

	@Test
	public void eventReportListsTheRangeAndTheStoppageAndOverspeedBoxesNarrowIt() throws Exception {
		open("Truck 7");
		EventViewerActivity report = Robolectric.buildActivity(EventViewerActivity.class).setup().get();
		// Days 1 and 2 of December 2026; the from button then shows the picked date in dd-MMM-yyyy
		// form.
		pickDate(report, R.id.buttonFromDateSelector, "start_date_picker", 1);
		pickDate(report, R.id.buttonToDateSelector, "end_date_picker", 2);
		assertEquals("01-Dec-2026", text(report, R.id.buttonFromDateSelector));
		report.findViewById(R.id.viewEvent).performClick();
		AppFlow.settle(report.getEventListThread);
		// The first row is the list header; in each event row the date and event type share one
		// text split by a newline, and the location is a second text.
		assertEquals(asList("Event | Nearest Location", "01/12/2026 08:10\nStoppage | Hadapsar, Pune",
				"01/12/2026 09:20\nOverspeed | Magarpatta, Pune", "01/12/2026 10:05\nStoppage | Koregaon Park, Pune",
				"02/12/2026 14:30\nIgnition On | Shivaji Nagar, Pune"), rows(report, R.id.event_viewer_listView));

		((CheckBox) report.findViewById(R.id.checkBoxStoppage)).setChecked(true);
		// AppFlow.type is given the content root to search for the edit text.
		AppFlow.type(report.findViewById(android.R.id.content), R.id.editTextStoppage, "10");
		((CheckBox) report.findViewById(R.id.checkBoxOverSpeed)).setChecked(true);
		AppFlow.type(report.findViewById(android.R.id.content), R.id.editTextOverSpeed, "80");
		// With both boxes checked only stoppages and overspeeds at or above their limits remain:
		// the ignition event and the 10:05 stoppage drop out, so that stoppage lasted under the
		// limit.
		report.findViewById(R.id.viewEvent).performClick();
		AppFlow.settle(report.getEventListThread);
		assertEquals(asList("Event | Nearest Location", "01/12/2026 08:10\nStoppage | Hadapsar, Pune",
				"01/12/2026 09:20\nOverspeed | Magarpatta, Pune"), rows(report, R.id.event_viewer_listView));
		// requests() returns a copy in arrival order, so the last entry is the event query just
		// sent.
		List<String> requests = AppFlow.backend().requests();
		String sent = requests.get(requests.size() - 1);
		// The 10 typed in the stoppage box reaches the server as 600, so the app multiplies by 60
		// and FleetBackend compares it with event durations in seconds; the overspeed limit passes
		// unchanged.
		assertTrue(sent, sent.contains("&cbstoppage=true&stoppage=600&cboverspeed=true&overspeed=80&"));
	}

	@Test
	public void eventReportNamesTheMissingDates() throws Exception {
		open("Truck 7");
		EventViewerActivity report = Robolectric.buildActivity(EventViewerActivity.class).setup().get();
		// Neither date is set yet.
		report.findViewById(R.id.viewEvent).performClick();
		assertEquals("Please enter valid From Date and To Date", AppFlow.toast());
		pickDate(report, R.id.buttonFromDateSelector, "start_date_picker", 1);
		report.findViewById(R.id.viewEvent).performClick();
		assertEquals("Please enter valid To Date", AppFlow.toast());
		// A fresh screen is needed for the to-only case, since report already holds a from date.
		EventViewerActivity other = Robolectric.buildActivity(EventViewerActivity.class).setup().get();
		pickDate(other, R.id.buttonToDateSelector, "end_date_picker", 2);
		other.findViewById(R.id.viewEvent).performClick();
		assertEquals("Please enter valid From Date", AppFlow.toast());
		// No validation failure may start a request thread.
		assertNull(report.getEventListThread);
	}

	@Test
	public void eventReportListsAnEventThatHasNoPosition() throws Exception {
		open("Truck 7");
		// The backend keeps its JSON in the private field data, so reflection appends an event
		// with an empty LatLong to vehicle 1007's events.
		Field data = standin.FleetBackend.class.getDeclaredField("data");
		data.setAccessible(true);
		JSONArray events = ((JSONObject) data.get(AppFlow.backend())).getJSONObject("events").getJSONArray("1007");
		events.put(new JSONObject().put("DateTime", "01/12/2026 11:30").put("Event", "Ignition Off").put("Duration", "0")
				.put("NearestLocation", "Camp, Pune").put("NearestSite", "").put("Remark", "").put("LatLong", ""));
		try {
			EventViewerActivity report = Robolectric.buildActivity(EventViewerActivity.class).setup().get();
			pickDate(report, R.id.buttonFromDateSelector, "start_date_picker", 1);
			// Both ends on 1 December, so the new 11:30 event sorts after that day's earlier
			// events.
			pickDate(report, R.id.buttonToDateSelector, "end_date_picker", 1);
			report.findViewById(R.id.viewEvent).performClick();
			AppFlow.settle(report.getEventListThread);
			List<String> rows = rows(report, R.id.event_viewer_listView);
			// Header plus three events of 1 December plus the new one: an empty LatLong must not
			// drop the row.
			assertEquals(5, rows.size());
			assertEquals("01/12/2026 11:30\nIgnition Off | Camp, Pune", rows.get(4));
		} finally {
			// Removed in finally because the backend's data object outlives this test; later event
			// counts would otherwise be off by one.
			events.remove(events.length() - 1);
		}
	}

	@Test
	public void datePickersSurviveTheScreenBeingRecreatedWhileOpen() throws Exception {
		open("Truck 7");
		ActivityController<EventViewerActivity> report = Robolectric.buildActivity(EventViewerActivity.class).setup();
		// Idle lets the dialog fragment commit before the activity is recreated.
		report.get().findViewById(R.id.buttonFromDateSelector).performClick();
		AppFlow.idle();
		report.recreate();
		// After recreate the fragment manager must restore the same tagged picker with its dialog
		// still showing; both date screens are checked.
		assertTrue(((DialogFragment) report.get().getFragmentManager().findFragmentByTag("start_date_picker")).getDialog().isShowing());
		ActivityController<RouteMapperActivity> route = Robolectric.buildActivity(RouteMapperActivity.class).setup();
		route.get().findViewById(R.id.buttonToDateSelector_route).performClick();
		AppFlow.idle();
		route.recreate();
		assertTrue(((DialogFragment) route.get().getFragmentManager().findFragmentByTag("end_date_picker")).getDialog().isShowing());
	}

	@Test
	public void alertListShowsTheVehicleAlertsOrSaysThereAreNone() throws Exception {
		open("Truck 7");
		AlertMessageActivity alerts = Robolectric.buildActivity(AlertMessageActivity.class).setup().get();
		AppFlow.settle(alerts.getAlertMessageListThread);
		assertEquals(asList("Overspeed 86 km/h near Magarpatta at 01/12/2026 09:20", "Stoppage of 25 min at Hadapsar Depot"),
				rows(alerts, R.id.listViewAlertMessage));
		open("Van 3");
		AlertMessageActivity none = Robolectric.buildActivity(AlertMessageActivity.class).setup().get();
		AppFlow.settle(none.getAlertMessageListThread);
		// With no alerts the list holds one message row instead of being empty.
		assertEquals(asList("No Alert Message found"), rows(none, R.id.listViewAlertMessage));
	}

	@Test
	public void alertListReportsAFailedRequestInsteadOfNoAlerts() throws Exception {
		open("Truck 7");
		// Inside offline the request fails, and the screen must leave the list without an adapter
		// and show a toast, unlike the "No Alert Message found" row for a vehicle that has none.
		AppFlow.offline(() -> {
			AlertMessageActivity alerts = Robolectric.buildActivity(AlertMessageActivity.class).setup().get();
			AppFlow.settle(alerts.getAlertMessageListThread);
			assertNull(((ListView) alerts.findViewById(R.id.listViewAlertMessage)).getAdapter());
			assertNotNull(AppFlow.toast());
		});
	}

	@Test
	public void routeMapperReplaysTheRouteWithPauseAndResumeAndReturnsToTheForm() throws Exception {
		open("Truck 7");
		RouteMapperActivity route = Robolectric.buildActivity(RouteMapperActivity.class).setup().get();
		GoogleMap map = ((SupportMapFragment) route.getSupportFragmentManager()
				.findFragmentById(R.id.map_routemapper)).getMap();
		pickDate(route, R.id.buttonFromDateSelector_route, "start_date_picker", 1);
		pickDate(route, R.id.buttonToDateSelector_route, "end_date_picker", 1);
		route.findViewById(R.id.viewEvent_route).performClick();
		AppFlow.settle(route.getRouteDataThread);
		// A loaded route swaps the form for the map: the map container shows, the form's scroll
		// view is gone, and the camera starts away from where the replay will end.
		assertEquals(View.VISIBLE, route.findViewById(R.id.divmap).getVisibility());
		assertEquals(View.GONE, route.findViewById(R.id.routemapper_ScrollView).getVisibility());
		assertEquals(new LatLng(18.5018, 73.9330), map.getCameraTarget());

		TextView start = (TextView) route.findViewById(R.id.btn_routemapper_StartPause);
		// The one button cycles Start, Pause, Resume, Pause; its label is the only replay state
		// the test reads.
		start.performClick();
		assertEquals("Pause", start.getText().toString());
		// 2.2 seconds of replay draws two line segments.
		AppFlow.idleFor(2200);
		assertEquals(2, map.getPolylines().size());
		start.performClick();
		assertEquals("Resume", start.getText().toString());
		// While paused, five more seconds add no segment.
		AppFlow.idleFor(5000);
		assertEquals(2, map.getPolylines().size());
		start.performClick();
		assertEquals("Pause", start.getText().toString());
		// After resuming, the replay runs to the end: six segments, one marker per event in the
		// range, and the camera on the last point.
		AppFlow.idleFor(5000);
		assertEquals(6, map.getPolylines().size());
		List<String> markers = new ArrayList<String>();
		for (Marker marker : map.getMarkers())
			markers.add(marker.getTitle());
		assertEquals(asList("Stoppage", "Overspeed", "Stoppage"), markers);
		assertEquals(new LatLng(18.5204, 73.8567), map.getCameraTarget());

		// Back resets everything: form visible, map hidden, button label Start again.
		route.findViewById(R.id.back_Route_map_button).performClick();
		assertEquals(View.VISIBLE, route.findViewById(R.id.routemapper_ScrollView).getVisibility());
		assertEquals(View.GONE, route.findViewById(R.id.divmap).getVisibility());
		assertEquals("Start", start.getText().toString());

		// 5 to 6 December has no route points; FleetBackend answers "false", which the screen must
		// turn into the toast while keeping the map hidden.
		pickDate(route, R.id.buttonFromDateSelector_route, "start_date_picker", 5);
		pickDate(route, R.id.buttonToDateSelector_route, "end_date_picker", 6);
		route.findViewById(R.id.viewEvent_route).performClick();
		AppFlow.settle(route.getRouteDataThread);
		assertEquals("No data found for this search criteria", AppFlow.toast());
		assertEquals(View.GONE, route.findViewById(R.id.divmap).getVisibility());
	}

	@Test
	public void kmsMenuItemOpensTheSummaryWithAHeaderAndOneRowPerVehicle() throws Exception {
		VehicleListActivity list = AppFlow.logIn("admin", "secret", 2);
		// The summary is the options-menu item with id 0.
		MenuItem item = AppFlow.menu(list).findItem(0);
		assertEquals("Kms Summary", item.getTitle().toString());
		list.onOptionsItemSelected(item);
		// Selecting the item loads the data on getKmsSummaryThread and then starts
		// KmsSummaryActivity; the started intent is reused to build that screen with the same
		// extras.
		AppFlow.settle(list.getKmsSummaryThread);
		KmsSummaryActivity kms = Robolectric.buildActivity(KmsSummaryActivity.class, started()).setup().get();
		// Header row, then one row per vehicle; Van 3 shows zeros rather than being left out.
		assertEquals(asList("Vehicle | Today | Yesterday | Month", "Truck 7 | 62 | 140 | 202", "Bus 12 | 18 | 96 | 114",
				"Van 3 | 0 | 0 | 0", "Container 21 | 84 | 210 | 294"), rows(kms, R.id.kms_summary_listView));
		View row = ((ListView) kms.findViewById(R.id.kms_summary_listView)).getAdapter().getView(1, null, null);
		// Measuring at an exact 1000 px width and laying out gives the cells real widths; the
		// second cell must come out wider than the first.
		row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 1000, row.getMeasuredHeight());
		ViewGroup cells = (ViewGroup) ((ViewGroup) row).getChildAt(0);
		assertTrue(cells.getChildAt(1).getWidth() > cells.getChildAt(0).getWidth());
	}

	@Test
	public void immediateLockAndUnlockAreConfirmedPasswordCheckedAndSent() throws Exception {
		open("Truck 7");
		// Lock commands pile up in the backend across tests, so only those added after this count
		// are compared.
		int before = AppFlow.backend().lockCommands().size();
		Activity_lock lock = confirm(R.id.buttonImmediateLock);
		enterPassword(lock, "secret");
		assertEquals("Lock now sent to Truck 7", AppFlow.toast());
		// A sent command finishes the lock screen.
		assertTrue(lock.isFinishing());
		enterPassword(confirm(R.id.buttonUnlock), "secret");
		assertEquals("Unlock sent to Truck 7", AppFlow.toast());
		List<String> sent = AppFlow.backend().lockCommands();
		assertEquals(asList("Lock now sent to Truck 7", "Unlock sent to Truck 7"), sent.subList(before, sent.size()));
	}

	@Test
	public void timeBasedLockSendsTheChosenTimeAndDistance() throws Exception {
		open("Truck 7");
		Activity_lock lock = confirm(R.id.buttonTimeBasedLock);
		TimePicker time = (TimePicker) lock.findViewById(R.id.timePickerLock);
		// 18:30 is sent as 1110 minutes since midnight (18 × 60 + 30), which FleetBackend.lock
		// turns back into 18:30 with 1110 / 60 and 1110 % 60.
		time.setHour(18);
		time.setMinute(30);
		((Spinner) lock.findViewById(R.id.spinnerDistance)).setSelection(3);
		lock.findViewById(R.id.saveLockSettings).performClick();
		enterPassword(lock, "secret");
		assertEquals("Lock at 18:30 within 1000 metres sent to Truck 7", AppFlow.toast());
		List<String> requests = AppFlow.backend().requests();
		// lock() reads these path segments as IMEI, lock type 2 (time based), flag 1, minutes
		// 1110, metres 1000, company 7 and user 41.
		assertTrue(requests.get(requests.size() - 1).contains("/356938035643807/2/1/1110/1000/7/41/"));
	}

	@Test
	public void lockNeedsTheUsersOwnPasswordAndSendsNothingWithout() throws Exception {
		open("Truck 7");
		int before = AppFlow.backend().lockCommands().size();
		Activity_lock lock = confirm(R.id.buttonImmediateLock);
		// An empty password gets a prompt, and no login thread is started.
		lock.findViewById(R.id.buttonValidatePassword).performClick();
		assertTrue(AppFlow.toast(), AppFlow.toast().contains("enter your password"));
		assertNull(lock.loginThread);
		// A wrong password fails the login, so no lock thread starts and the backend records no
		// command.
		enterPassword(lock, "wrong1");
		assertEquals("Your login credentials do not match.", AppFlow.toast());
		assertNull(lock.setLockMessageThread);
		assertEquals(before, AppFlow.backend().lockCommands().size());
	}

	@Test
	public void lockWorksForANameAndPasswordWithSpaceAndSlash() throws Exception {
		// FleetBackend splits paths on "/" and needs an exact segment count, so login with a space
		// in the name and a slash in the password only succeeds if the app percent-encodes them;
		// all four vehicles must load.
		assertEquals(4, AppFlow.vehicleList(AppFlow.logIn("night desk", "gate 4/B", 2)).getAdapter().getCount());
		open("Truck 7");
		enterPassword(confirm(R.id.buttonImmediateLock), "gate 4/B");
		assertEquals("Lock now sent to Truck 7", AppFlow.toast());
	}

	@Test
	public void lockThatCannotReachTheServerSaysSoAndStaysOpen() throws Exception {
		open("Truck 7");
		Activity_lock lock = confirm(R.id.buttonImmediateLock);
		// The first attempt runs fully offline, so login itself fails with a refused connection
		// and no lock thread starts.
		AppFlow.offline(() -> enterPassword(lock, "secret"));
		assertTrue(String.valueOf(AppFlow.toast()), String.valueOf(AppFlow.toast()).contains("refused"));
		assertNull(lock.setLockMessageThread);
		// Second attempt: login runs online and is joined, then the queued lock request runs
		// offline, so only the send fails.
		lock.findViewById(R.id.buttonValidatePassword).performClick();
		lock.loginThread.join(20000);
		AppFlow.offline(() -> {
			AppFlow.idle();
			AppFlow.settle(lock.setLockMessageThread);
		});
		assertTrue(String.valueOf(AppFlow.toast()), String.valueOf(AppFlow.toast()).contains("refused"));
		// A failed send leaves the screen open for another try.
		assertFalse(lock.isFinishing());
	}

	/** Logs in as admin and sets the named vehicle of the loaded list, as the popup does. */
	private static void open(String name) throws Exception {
		// Logs in only when needed, so a test that logged in first keeps its session.
		if (!AxesTrackApplication.isLoggedIn(RuntimeEnvironment.getApplication()))
			AppFlow.logIn("admin", "secret", 2);
		for (VehicleInfo vehicle : AxesTrackApplication.GetVehicleList())
			if (vehicle.getVehicleName().equals(name))
				AxesTrackApplication.setVehicleInfo(vehicle);
		// Fails if no vehicle in the loaded list has this name.
		assertEquals(name, AxesTrackApplication.getVehicleInfo().getVehicleName());
	}

	private static PopupWindow tapVehicle(VehicleListActivity list, int position) {
		ListView rows = AppFlow.vehicleList(list);
		// The row's index is passed as both position and id.
		rows.performItemClick(rows.getChildAt(position), position, position);
		// Reads the most recent popup the shadow application recorded.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private static Intent started() {
		// Consumes the intent, so the next call returns the following one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the date picker with its button and sets the given day of December 2026, as OK does. */
	private static void pickDate(Activity screen, int button, String tag, int day) {
		screen.findViewById(button).performClick();
		// Idle so the dialog fragment's transaction is committed before findFragmentByTag.
		AppFlow.idle();
		DialogFragment picker = (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
		DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
		// Month 11 is December because DatePickerDialog months count from 0.
		dialog.updateDate(2026, 11, day);
		// Pressing OK, not just updating the picker, fires the screen's date listener.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the screen handle the set date before the caller reads it.
		AppFlow.idle();
	}

	private static Activity_lock confirm(int button) {
		Activity_lock lock = Robolectric.buildActivity(Activity_lock.class).setup().get();
		lock.findViewById(button).performClick();
		// The lock type button opens a confirmation; Yes accepts it.
		lock.findViewById(R.id.buttonLockYes).performClick();
		return lock;
	}

	private static void enterPassword(Activity_lock lock, String password) throws InterruptedException {
		AppFlow.type(lock.getWindow().getDecorView(), R.id.editTextVerifyPassword, password);
		lock.findViewById(R.id.buttonValidatePassword).performClick();
		// Login is settled first, since the lock thread only starts after a successful login.
		AppFlow.settle(lock.loginThread);
		AppFlow.settle(lock.setLockMessageThread);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The rows of a list as its adapter draws them: the non-empty texts of each row joined by " | ". */
	private static List<String> rows(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(String.join(" | ", texts(adapter.getView(i, null, list))));
		return rows;
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Empty texts are dropped, so blank cells leave no empty entries between the " | "
		// separators.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		// Depth-first in child order, so texts come out in layout order.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
