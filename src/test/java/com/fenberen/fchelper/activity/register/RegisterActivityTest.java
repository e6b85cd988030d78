package com.fenberen.fchelper.activity.register;

import static com.fenberen.fchelper.AppDriver.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A4 register: phone, SMS code through the gateway, the code checked on the phone, the agreement
 * (A5), then name, email and password twice make the account on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private static final String PHONE = "13912345678";
	private LoginActivity login;

	@Before
	public void seed() throws Exception {
		server();
		login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
	}

	/** Opens the register screen from login, has the code sent to the phone and ticks the agreement. */
	private RegisterActivity codeSent() throws Exception {
		tap(login, R.id.btn_register);
		RegisterActivity register = next(RegisterActivity.class);
		type(register, R.id.et_phone_number, PHONE);
		tap(register, R.id.btn_get_captcha);
		waitForToast("获取验证码成功，请留意短信通知");
		((CheckBox) register.findViewById(R.id.checkbox_readed_protocol)).setChecked(true);
		return register;
	}

	/** Types the code, goes to the second step, fills it and taps finish; returns the second step. */
	private static RegisterInfoActivity finish(RegisterActivity register, String password, String confirm)
			throws Exception {
		type(register, R.id.et_captcha, smsCode(PHONE));
		tap(register, R.id.btn_next_step);
		RegisterInfoActivity info = next(RegisterInfoActivity.class);
		type(info, R.id.et_username, "newbee");
		type(info, R.id.et_email, "newbee@fchelper.example");
		type(info, R.id.et_password, password);
		type(info, R.id.et_confirm_password, confirm);
		tap(info, R.id.btn_finish_register);
		return info;
	}

	@Test
	public void registersWithTheSmsCodeAndThenLogsIn() throws Exception {
		RegisterActivity register = codeSent();
		tap(register, R.id.btn_imusic_protocol);
		IMusicProtocolActivity agreement = next(IMusicProtocolActivity.class);
		assertTrue(((TextView) agreement.findViewById(R.id.tv_protocol)).getText().toString().startsWith("FC助手用户协议"));

		RegisterInfoActivity info = finish(register, "abc123", "abc123");
		waitForToast("注册成功");
		assertTrue(info.isFinishing());
		shadowOf(register).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), null);
		assertTrue(register.isFinishing());

		loggedIn(login, "newbee", "abc123");
	}

	@Test
	public void wrongCodeAndDifferentPasswordsAreRefused() throws Exception {
		RegisterActivity register = codeSent();
		type(register, R.id.et_captcha, smsCode(PHONE) + "0");
		tap(register, R.id.btn_next_step);
		waitForToast("验证码错误");
		assertNull(shadowOf(app()).getNextStartedActivity());

		RegisterInfoActivity info = finish(register, "abc123", "abc124");
		waitForToast("密码不一致，请重新输入");
		assertFalse(info.isFinishing());
	}
}
