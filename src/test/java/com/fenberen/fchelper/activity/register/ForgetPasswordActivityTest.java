/*
 * Drives the forgot-password screen against the stub server, starting each test from the login
 * screen and asking for an SMS code for one fixed phone number before anything is submitted. One
 * test checks that a matching submission closes the screen and that the new password then logs in.
 * The other checks that a wrong code and a mismatched confirmation are each refused and leave the
 * screen open.
 */
package com.fenberen.fchelper.activity.register;

import static com.fenberen.fchelper.AppDriver.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A6 forgot password: phone, SMS code, new password twice, auth/updatepwd; the new password logs in. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
	private static final String PHONE = "13800138000";
	private LoginActivity login;
	private ForgetPasswordActivity forget;

	/** Opens the screen from login and has the code sent to the seed account's phone. */
	@Before
	public void codeSent() throws Exception {
		server();
		login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
		tap(login, R.id.tv_forget_password);
		forget = next(ForgetPasswordActivity.class);
		type(forget, R.id.et_phonenumber, PHONE);
		tap(forget, R.id.btn_get_captcha);
		waitForToast("获取验证码成功，请留意短信通知");
	}

	private void submit(String code, String password, String confirm) throws Exception {
		type(forget, R.id.et_captcha, code);
		type(forget, R.id.et_new_password, password);
		type(forget, R.id.et_confirm_password, confirm);
		tap(forget, R.id.btn_submit);
	}

	@Test
	public void setsANewPasswordThatLogsIn() throws Exception {
		submit(smsCode(PHONE), "654321", "654321");
		waitForToast("修改密码成功");
		assertTrue(forget.isFinishing());
		loggedIn(login, "tester", "654321");
	}

	@Test
	public void wrongCodeAndDifferentPasswordsAreRefused() throws Exception {
		// Appending a digit makes the code one character longer than the one the server sent, so
		// it cannot match. The second submit restores the right code and changes only the
		// confirmation, so each refusal has a single cause.
		submit(smsCode(PHONE) + "0", "654321", "654321");
		waitForToast("验证码错误");
		submit(smsCode(PHONE), "654321", "654320");
		waitForToast("输入的密码不一致");
		assertFalse(forget.isFinishing());
	}
}
