package com.talvenix.generaltracking;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	@Test
	public void launcherShowsTheLoginForm() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull((EditText) main.findViewById(R.id.editUserName));
		assertNotNull((EditText) main.findViewById(R.id.editPassword));
		assertTrue(((Button) main.findViewById(R.id.login_button)).isEnabled());
	}
}
