/*
 * Checks ExpandableListAdapter against the vehicle list fetched at log in: one group per vehicle,
 * a child row whose icon strip follows the user's roles, and filtering by name. Each adapter is
 * built after an AppFlow log in, so AxesTrackApplication already holds the vehicle list it reads.
 */
package com.talvenix.generaltracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.talvenix.generaltracking.Common.AxesTrackApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpandableListAdapterTest {

	private static ExpandableListAdapter adapter(String user, String password) throws Exception {
		VehicleListActivity list = AppFlow.logIn(user, password, 0);
		return new ExpandableListAdapter(list, AxesTrackApplication.GetVehicleList());
	}

	/** The icon strip of the child row of the named vehicle's group. */
	private static ViewGroup icons(ExpandableListAdapter adapter, String name) {
		// Finds the group by rendering each group view and searching it for the name. The icon
		// strip is then taken as the first child of the child row's first child, so any change to
		// that nesting breaks this lookup.
		for (int g = 0; g < adapter.getGroupCount(); g++)
			if (AppFlow.findText(adapter.getGroupView(g, false, null, null), name) != null) {
				ViewGroup row = (ViewGroup) adapter.getChildView(g, 0, true, null, null);
				assertTrue(row instanceof VehicleAdapterExpandedView);
				return (ViewGroup) ((ViewGroup) row.getChildAt(0)).getChildAt(0);
			}
		throw new AssertionError("no group shows " + name);
	}

	private static void filter(ExpandableListAdapter adapter, String text, int groups) throws InterruptedException {
		adapter.getFilter().filter(text);
		// The filter result is posted back asynchronously, so the group count is polled instead of
		// being read at once.
		PushTest.waitFor(() -> adapter.getGroupCount() == groups);
	}

	@Test
	public void groupsShowVehiclesWithRoleIconsThatOpenTheirScreensAndFilterByName() throws Exception {
		ExpandableListAdapter adapter = adapter("admin", "secret");
		assertEquals(4, adapter.getGroupCount());
		assertTrue(adapter.getGroupView(0, false, null, null) instanceof VehicleAdapterMainView);
		// Lists the expected screens in icon order. Admin's strip must have exactly these four,
		// and each click must start the matching activity with Bus 12 as the selected vehicle.
		Class<?>[] screens = { GMapActivity.class, EventViewerActivity.class, AlertMessageActivity.class, RouteMapperActivity.class };
		ViewGroup icons = icons(adapter, "Bus 12");
		assertEquals(screens.length, icons.getChildCount());
		for (int i = 0; i < screens.length; i++) {
			icons.getChildAt(i).performClick();
			assertEquals(screens[i].getName(), shadowOf(PushTest.app()).getNextStartedActivity().getComponent().getClassName());
			assertEquals("Bus 12", AxesTrackApplication.getVehicleInfo().getVehicleName());
		}

		// Matching ignores case: tRu leaves only Truck 7, and an empty filter brings all four
		// groups back.
		filter(adapter, "tRu", 1);
		icons(adapter, "Truck 7");
		filter(adapter, "", 4);
	}

	@Test
	public void childRowHasNoIconsWithoutRoles() throws Exception {
		// The viewer account has no roles, so the child row still has a strip but it holds no
		// icons.
		assertEquals(0, icons(adapter("viewer", "viewer1"), "Van 3").getChildCount());
	}
}
