/*
 * Checks the three ways a session ends: logging off from More, being sent back to login when the
 * same account logs in elsewhere, and confirming exit with the back key. Each test registers a
 * running upload through uploading(), ends the session, and expects that upload's status to become
 * "pause". It also checks the screen each path leads to.
 */
package com.fenberen.fchelper.activity;

import static com.fenberen.fchelper.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.upload.UploadUtils;
import com.fenberen.fchelper.bean.FileUploadModel;
import com.fenberen.fchelper.service.WebServiceAPI;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A7 log off, A8 forced re-login on code 40, A9 quit: each stops the running uploads. */
@RunWith(RobolectricTestRunner.class)
public class SessionEndTest {

	@Before
	public void seed() throws Exception {
		server();
	}

	/** A running upload of the logged-in user, in the list that UploadUtils keeps. */
	private static FileUploadModel uploading() {
		// Only a task id and a status are set. The model is added straight to the list UploadUtils
		// returns, so the session-ending code finds it there as a running task.
		FileUploadModel upload = new FileUploadModel();
		upload.setTaskid("1");
		upload.setUpload_status("uploading");
		UploadUtils.getInstance(app()).getUploadList().add(upload);
		return upload;
	}

	@Test
	public void logOffOpensAnEmptyLogin() throws Exception {
		NewHomeActivity home = loggedIn();
		FileUploadModel upload = uploading();
		tap(home, R.id.tv_home_tab_more);
		tap(home, R.id.btn_log_off);
		LoginActivity login = next(LoginActivity.class);
		assertTrue(home.isFinishing());
		assertEquals("pause", upload.getUpload_status());
		// Empty fields here, against the filled ones in LoginActivityTest after a plain reopen,
		// show that logging off drops the kept name and password.
		assertEquals("", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
	}

	@Test
	public void aLoginElsewhereOpensLoginOnTheNextRequest() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
		type(login, R.id.et_username, "tester");
		type(login, R.id.et_password, "123456");
		tap(login, R.id.btn_login);
		// peekNextStartedActivity leaves the home intent in place, so next(NewHomeActivity.class)
		// below still finds it after the session has ended.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		FileUploadModel upload = uploading();
		// The same account logs in on another phone, which ends this session on the server.
		final boolean[] elsewhere = {false};
		// A second login for the same account through the app's own API class. The handler records
		// whether any message with what == 2 arrives, and |= keeps the flag true once set.
		new WebServiceAPI(app()).apiLogin(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				elsewhere[0] |= msg.what == 2;
			}
		}, "tester", "123456");
		waitFor(() -> elsewhere[0]);

		// The home screen opened now sends its first request with the ended session; that answer
		// brings the toast and the login screen.
		next(NewHomeActivity.class);
		waitForToast("您的账号在其他地方登陆，请重新登陆");
		next(LoginActivity.class);
		assertEquals("pause", upload.getUpload_status());
	}

	@Test
	public void backOnHomeConfirmedStopsUploadsAndExits() throws Exception {
		NewHomeActivity home = loggedIn();
		FileUploadModel upload = uploading();
		home.onBackPressed();
		Window dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow();
		assertEquals("是否确认退出蜂巢助手",
				((TextView) dialog.findViewById(R.id.tv_alertdialog_content)).getText().toString());
		// System.exit would end the test run: a security manager turns it into an exception.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			tap(dialog.findViewById(R.id.btn_alertdialog_ensure));
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Clearing the manager in finally means later tests run without this one checking
			// their exits and permissions.
			System.setSecurityManager(null);
		}
		// Because the exit became an exception, the state from before it can still be checked:
		// home finishing and the upload paused.
		assertTrue(home.isFinishing());
		assertEquals("pause", upload.getUpload_status());
	}
}
