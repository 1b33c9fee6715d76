/*
 * Tests MainActivity's log in against the backend started before each test. A good login leads to
 * the message-count screen, whose Save stores the user, ids and role flags in AxesTrackSettings
 * and opens the vehicle list. A saved login skips the form, bad input keeps the form and shows a
 * toast, and the show-password box switches masking on and off.
 */
package com.talvenix.generaltracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void backend() {
		AppFlow.backend();
	}

	/** Logs in as admin, picks 50 on the message-count screen and saves. */
	private MainActivity logInAndSave() throws InterruptedException {
		MainActivity main = AppFlow.submitLogin("admin", "secret");
		Spinner count = (Spinner) main.findViewById(R.id.spinner1);
		// The spinner starts on 100. Position 1 selects 50, the value the first test expects to
		// find saved.
		assertEquals("100", count.getSelectedItem().toString());
		count.setSelection(1);
		AppFlow.clickText(main.getWindow().getDecorView(), "Save");
		return main;
	}

	@Test
	public void logInSavesTheUserAndOpensTheVehicleList() throws InterruptedException {
		MainActivity main = logInAndSave();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(VehicleListActivity.class.getName(), next.getComponent().getClassName());
		SharedPreferences prefs = main.getSharedPreferences("AxesTrackSettings", 0);
		assertEquals("50", prefs.getString("NumberOfMessage", null));
		assertEquals("admin", prefs.getString("UserName", null));
		// The company id, user id and user type are the values the backend returns for admin,
		// stored as strings.
		assertEquals("7", prefs.getString("webCompanyId", null));
		assertEquals("41", prefs.getString("webUserId", null));
		assertEquals("2", prefs.getString("userType", null));
		// Each role is saved as a boolean under the UserRole_ prefix, and admin has all seven.
		for (String role : new String[] { "ViewonMap", "InfoButton", "Reports", "Locking", "AlertList", "RouteMapper", "KmsSummary" })
			assertTrue(role, prefs.getBoolean("UserRole_" + role, false));
	}

	@Test
	public void startingAgainWhenLoggedInGoesStraightToTheVehicleList() throws InterruptedException {
		logInAndSave();
		// A new MainActivity finds the saved login, starts the vehicle list directly and finishes
		// itself.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(VehicleListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void emptyFieldOrWrongPasswordIsRefused() throws InterruptedException {
		// With an empty password, the app shows the fill-in toast and leaves the button enabled
		// for another try.
		MainActivity main = AppFlow.submitLogin("admin", "");
		assertEquals("Please enter Username/Password", AppFlow.toast());
		assertTrue(main.findViewById(R.id.login_button).isEnabled());
		main = AppFlow.submitLogin("admin", "wrong");
		assertEquals("Wrong Credentials! Please enter the right Username and Password", AppFlow.toast());
		assertTrue(main.findViewById(R.id.login_button).isEnabled());
		// The form is still on screen after a wrong password.
		assertNotNull(main.findViewById(R.id.editUserName));
	}

	@Test
	public void showPasswordBoxShowsAndHidesThePassword() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText password = (EditText) main.findViewById(R.id.editPassword);
		// Each click on the checkbox switches the field between masked and plain text.
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		main.findViewById(R.id.checkbox_togglePassword).performClick();
		assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		main.findViewById(R.id.checkbox_togglePassword).performClick();
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
	}
}
