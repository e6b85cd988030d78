/*
 * Login screen: it fills in saved credentials, checks that both fields are non-empty, and sends a
 * login request whose result arrives in httpHandler. On success, the handler stores the returned
 * user with the password typed in, sets the uid and token on MyApplication, refreshes UploadUtils
 * and opens the home screen. On failure it only hides the progress view.
 */
package com.fenberen.fchelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.upload.UploadUtils;
import com.fenberen.fchelper.bean.UserModel;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.CommonUI;
import com.fenberen.fchelper.utils.HttpHandler;
import com.fenberen.fchelper.utils.IMToastUtils;
import com.fenberen.fchelper.utils.JsonParser;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.utils.UserInfoUtils;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity  {

	public final static int REQUEST_CODE_AUTH = 1;

	private boolean islogin = false;
	private CheckBox cb_remember_pwd;
	private EditText et_nickname, et_password;
	private String userName;
	private String password;
	/**
	 * Its callbacks read the password field that login() set just before sending the request.
	 */
	Handler httpHandler = new HttpHandler(this,false){

		@Override
		protected void succeed(String command, JSONObject jObject)
		{
			super.succeed(command,jObject);
			CommonUI.hideProgressView2();
			UserModel user =JsonParser.getInstance().getUserfromLogin(jObject);
			// The password comes from the field typed by the user, not from the response.
			user.setPassword(password);
			UserInfoUtils.getInstance(LoginActivity.this).setUserInfo(user);
			UserInfoUtils.getInstance(LoginActivity.this).setPassword(password);
			MyApplication.getInstance().setUid(String.valueOf(user.userid));
			MyApplication.getInstance().setToken(user.getToken());
			UploadUtils.getInstance(LoginActivity.this).refresh();
			goHome();
		}

		@Override
		protected void failed(String command, JSONObject jObject)
		{
			CommonUI.hideProgressView2();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		MyApplication.getInstance().addActivity(this);
		MyApplication.getInstance().loginOff();
		// initView must run first because initData writes into the EditTexts that initView looks
		// up.
		initView();
		initData();
	}

	private void initData() {
		userName = UserInfoUtils.getInstance(this).getUserName();
		password = UserInfoUtils.getInstance(this).getPassword();
		// The fields are filled in unless both stored values are null.
		if(userName==null&&password==null){
		}else{
			et_nickname.setText(userName);
			et_password.setText(password);
		}
	}

	private void initView() {

		View iv_login = findViewById(R.id.btn_login);
		iv_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores a press that comes right after a previous one, so a double tap does not
				// send two logins.
				if (FCActivityManager.isFastDoubleClick()) {
					return;
				}
				login();
			}
		});

		setViewOnclickListener(R.id.btn_register, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FCActivityManager.isFastDoubleClick()) {
					return;
				}
				FCActivityManager.showRegisterActivity(LoginActivity.this);
			}
		});
		setViewOnclickListener(R.id.tv_forget_password, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FCActivityManager.showForgetPasswordActivity(LoginActivity.this);
			}
		});
		et_nickname = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);

	}

	/**
	 * 登录操作
	 */
	private void login() {

		userName = et_nickname.getText().toString();
		password = et_password.getText().toString();
		// Both fields must be non-empty; text made only of spaces still passes.
		if (userName == null || userName.equals("") || password == null || password.equals(""))
		{
			IMToastUtils.showShort(getApplicationContext(), "昵称，密码不能为空！");
			return;
		}

		// 显示进度对话框
		new WebServiceAPI(this).apiLogin(httpHandler,userName,password);
		// The progress view is shown after the request is sent, and either handler callback hides
		// it.
		CommonUI.showProgressView2(LoginActivity.this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 跳转到home主界面
	 */
	protected void goHome(){
		FCActivityManager.showHomeActivity(LoginActivity.this);
		// Removes this screen from MyApplication's activity list once the home screen has been
		// launched.
		MyApplication.getInstance().removeActivity(LoginActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


}
