/*
 * Checks the login screen against the stub server. A successful login stores uid "1" and fills the
 * same name and password when the screen opens again. An empty password or a wrong one keeps the
 * user on the screen with a toast.
 */
package com.fenberen.fchelper.activity;

import static com.fenberen.fchelper.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A3: log in; the fields are checked, a wrong password is told, the name and password are kept. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void seed() throws Exception {
		server();
	}

	@Test
	public void logsInAndFillsTheSavedNameAndPasswordNextTime() throws Exception {
		loggedIn();
		assertEquals("1", MyApplication.getInstance().getUid());
		// A new LoginActivity, not the one loggedIn used, so the filled fields can only come from
		// what the first login kept.
		LoginActivity again = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
		assertEquals("tester", ((EditText) again.findViewById(R.id.et_username)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
	}

	@Test
	public void emptyFieldAndWrongPasswordStayOnLogin() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
		type(login, R.id.et_username, "tester");
		type(login, R.id.et_password, "");
		tap(login, R.id.btn_login);
		// The toast is read right after the tap, while the wrong password below needs waitFor
		// because its answer comes back from the server.
		assertEquals("昵称，密码不能为空！", toast());

		type(login, R.id.et_password, "654321");
		tap(login, R.id.btn_login);
		waitFor(() -> "用户名或密码错误".equals(toast()));
		// No activity was started, so a refused login leaves the user where they are.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
