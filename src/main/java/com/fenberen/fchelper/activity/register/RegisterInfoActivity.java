/*
 * Collects a username, two password entries and an email for a phone number handed over by the
 * previous screen. It checks the username and passwords locally, then sends a register request
 * through WebServiceAPI. The reply arrives on the HttpHandler built in initHandler, and a reply
 * with a nonzero uid and a nonempty token ends the activity with RESULT_OK. A single progress
 * dialog is shown before the request and dismissed on success, on failure or when the activity is
 * destroyed.
 */
package com.fenberen.fchelper.activity.register;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.BaseActivity;
import com.fenberen.fchelper.cmd.CmdAuthRegister;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.HttpHandler;
import com.fenberen.fchelper.utils.IMLogUtils;
import com.fenberen.fchelper.utils.IMToastUtils;
import com.fenberen.fchelper.view.IMProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 填写注册信息界面
 */
public class RegisterInfoActivity extends BaseActivity {

	private EditText mEtUserName;
	private EditText mEtPassword;
	private EditText mEtConfirmPassword;
	private EditText mEtEmail;

	private String mPhoneNumber;
	/**
	 * Created in initHandler and passed to every register request, so each reply lands on its
	 * succeed or failed callback.
	 */
	private Handler mHandler;
	
	private IMProgressDialog mIMProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_info);
		init();
	}
	
	@Override
	protected void onDestroy() {
		// Closes a dialog still open when the activity ends before the request has answered.
		if(mIMProgressDialog!=null){
			mIMProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * The click listener set in initViews reads mHandler and mPhoneNumber only when tapped, so
	 * initHandler and initData may run after it.
	 */
	private void init() {
		initTitleBar();
		initViews();
		initHandler();
		initData();
	}
	/** 初始化标题栏 */
	private void initTitleBar() {
		setTitleBarTitle("填写信息");
		setTitleBarLeftButton("", true, null);
		setTitleBarRightButtonVisible(false);
	}

	private void initViews() {
		mEtUserName = (EditText) findViewById(R.id.et_username);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mEtConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
		mEtEmail = (EditText) findViewById(R.id.et_email);

		this.setViewOnclickListener(R.id.btn_finish_register, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, each showing its own toast:
				// first the username, then password length and match; the email is sent as typed.
				String userName = mEtUserName.getText().toString();
				if (isLegalUserName(userName)) {
					String password = mEtPassword.getText().toString();
					String confirmPassword = mEtConfirmPassword.getText().toString();
					if (isLegalPassword(password, confirmPassword)) {
						String email = mEtEmail.getText().toString();
							// The dialog is built on the first tap and reused on every later one.
							if(mIMProgressDialog==null){
								mIMProgressDialog = new IMProgressDialog(RegisterInfoActivity.this);
								mIMProgressDialog.setMessage("正在注册中...");
							}
							mIMProgressDialog.show();
							WebServiceAPI webServiceAPI = new WebServiceAPI(RegisterInfoActivity.this);
							webServiceAPI.apiAuthRegister(mHandler, mPhoneNumber, password, confirmPassword, email, userName);
					}
				}
			}
		});
	}
	/** 初始化Handler */
	private void initHandler() {
		mHandler = new HttpHandler(this, false){
			@Override
			protected void succeed(String command, JSONObject jObject) {
				super.succeed(command, jObject);
				if(mIMProgressDialog!=null){
					mIMProgressDialog.dismiss();
				}
				// The success callback alone is not enough: the response must carry a nonzero uid
				// and a nonempty token, otherwise the dialog closes and the screen stays open.
				CmdAuthRegister cmdAuthRegister = new CmdAuthRegister();
				cmdAuthRegister.fromJSON(jObject);
				if(cmdAuthRegister.response.uid!=0&&!TextUtils.isEmpty(cmdAuthRegister.response.token)){
					IMToastUtils.showShort(RegisterInfoActivity.this, "注册成功");
					setResult(RESULT_OK);
					finish();
				}
			}
			
			@Override
			protected void failed(String command, JSONObject jObject) {
				super.failed(command, jObject);
				if(mIMProgressDialog!=null){
					mIMProgressDialog.dismiss();
				}
			}
		};
	}

	private void initData() {
		// Null if the starting intent has no phonenumber extra; it is passed to the register
		// request unchanged.
		mPhoneNumber = getIntent().getStringExtra("phonenumber");
	}

	/**
	 * 是否是合法的用户名
	 */
	private boolean isLegalUserName(String username) {
		boolean isLegal = false;

		// Empty input, more than 20 characters, or any character outside ASCII letters and digits
		// fails with its own toast; for example "abc123" passes while "abc_1" fails the pattern.
		if (TextUtils.isEmpty(username)) {
			IMToastUtils.showShort(this, "请先输入用户名");
		} else if (username.length() > 20) {
			IMToastUtils.showShort(this, "您输入的用户名过长");
		} else {
			String regexREG = "^[0-9a-zA-Z]+$";
			Pattern p2 = Pattern.compile(regexREG);
			Matcher matcher = p2.matcher(username);
			IMLogUtils.d(RegisterActivity.class, "isMatcher" + matcher.matches());
			if (matcher.matches()) {
				isLegal = true;
			} else {
				IMToastUtils.showShort(this, "用户名只能由20字符以内的字母或者数字组成");
			}
		}
		return isLegal;
	}

	/**
	 * 验证两次密码是否相同
	 */
	private boolean isLegalPassword(String password, String confirmPassword) {
		boolean b = false;
		// Passwords shorter than 6 characters fail before the two entries are compared; for
		// example "12345" fails on length even when both entries match, while "123456" against
		// "123457" fails as a mismatch.
		if (TextUtils.isEmpty(password) || password.length() < 6) {
			IMToastUtils.showShort(this, "您输入的密码过短，请输入6位以上字母、数字和特殊字符组合作为密码");
		} else {
			if (!password.equals(confirmPassword)) {
				IMToastUtils.showShort(this, "密码不一致，请重新输入");
			} else {
				b = true;
			}
		}
		return b;
	}

	/**
	 * 是否是合法的邮箱账号
	 */
	private boolean isLegalEmail(String email) {
		boolean b = false;
		if(TextUtils.isEmpty(email)){
			IMToastUtils.showShort(this, "请填写邮箱地址");
		}
		Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");  
        Matcher m = p.matcher(email);  
        if(m.matches()){  
        	b = true;  
        }else{  
        	IMToastUtils.showShort(this, "邮箱地址不合法");
        }  
		return b;
	}
}
