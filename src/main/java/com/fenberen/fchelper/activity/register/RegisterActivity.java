/*
 * First registration step: checks the phone number with an SMS code and then opens the step that
 * takes the user's details. The code button creates a 6-digit code locally, sends it on a
 * background thread and posts the reply to mHandler as what == 2. The same tap runs a 60-second
 * countdown of what == 1 ticks that keeps the button locked. Next step requires a valid phone, a
 * non-empty code, the agreement checkbox and an exact code match. When a child screen returns
 * RESULT_OK for request code 1, this screen passes RESULT_OK to its own caller and closes.
 */
package com.fenberen.fchelper.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.BaseActivity;
import com.fenberen.fchelper.activity.FCActivityManager;
import com.fenberen.fchelper.cmd.CmdSendTemplateSMS;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.IMRandomUtils;
import com.fenberen.fchelper.utils.IMToastUtils;
import com.fenberen.fchelper.view.IMProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
	private EditText mEtPhoneNumber;
	private EditText mEtCaptcha;
	private Button mBtnGetCaptcha;
	private CheckBox mCheckBox;
	/**
	 * Null until the first code request, so next step always fails before then; a new request
	 * replaces it, so only the newest code matches.
	 */
	private String mStrCaptcha;
	private Handler mHandler;
	
	private IMProgressDialog mIMProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mIMProgressDialog != null){
			mIMProgressDialog.dismiss();
		}
	}
	
	private void init(){
		initTitleBar();
		initViews();
		initViewsListener();
		
		// what == 1: countdown tick, what == 2: SMS send result
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if(msg.what == 1){
					// Trace: starting from 60, each tick shows the value, decrements it and
					// schedules the next tick 1000 ms later. The tick that finds 0 unlocks the
					// button about 60 seconds after the request.
					if(mSeconds > 0){
						mBtnGetCaptcha.setText(mSeconds + "秒");
						mSeconds--;
						mHandler.sendEmptyMessageDelayed(1, 1000);
					}else{
						mBtnGetCaptcha.setClickable(true);
						mBtnGetCaptcha.setFocusable(true);
						mBtnGetCaptcha.setText("重新获取");
					}
				}else if(msg.what == 2){
					if(msg.obj instanceof CmdSendTemplateSMS){
						if(mIMProgressDialog != null){
							mIMProgressDialog.dismiss();
						}
						
						CmdSendTemplateSMS cmd = (CmdSendTemplateSMS)msg.obj;
						// A returnCode of "0" means the SMS was sent; otherwise the server's
						// description is shown if present, or a generic failure message.
						if("0".equals(cmd.response.returnCode)) {
							IMToastUtils.showShort(RegisterActivity.this,"获取验证码成功，请留意短信通知");
						} else {
							if(!TextUtils.isEmpty(cmd.response.description)){
								IMToastUtils.showShort(RegisterActivity.this, cmd.response.description);
							}else{
								IMToastUtils.showShort(RegisterActivity.this,"获取验证码失败，请重试");
							}
						}
					}
				}
			}
		};
	}
	
	private void initTitleBar() {
		setTitleBarTitle("注册");
		setTitleBarLeftButton("", true, null);
		setTitleBarRightButtonVisible(false);
	}
	
	private void initViews() {
		mEtPhoneNumber = (EditText)findViewById(R.id.et_phone_number);
		mEtCaptcha = (EditText)findViewById(R.id.et_captcha);
		mCheckBox = (CheckBox)findViewById(R.id.checkbox_readed_protocol);
		mBtnGetCaptcha = (Button)findViewById(R.id.btn_get_captcha);
	}

	private void initViewsListener() {
		setViewOnclickListener(R.id.btn_imusic_protocol, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FCActivityManager.showIMusicProtocolActivity(RegisterActivity.this);
			}
		});
		
		setViewOnclickListener(R.id.btn_get_captcha, new View.OnClickListener(){
			@Override
			public void onClick(View v){
				final String phoneNumber = mEtPhoneNumber.getText().toString();
				if(isPhoneNumber(phoneNumber)){
					// The message is set only when the dialog is created, because this screen
					// shows only one dialog text.
					if(mIMProgressDialog == null){
						mIMProgressDialog = new IMProgressDialog(RegisterActivity.this);
						mIMProgressDialog.setMessage("正在获取验证码...");
					}
					
					// The button stays locked until the countdown ends, and the phone field stays
					// fixed, so the code matches the number sent on.
					mBtnGetCaptcha.setClickable(false);
					mBtnGetCaptcha.setFocusable(false);
					
					mIMProgressDialog.show();
					
					mEtPhoneNumber.setEnabled(false);
					beginCountdown();
					
					// Assigned before the thread starts, so the SMS carries the same code that
					// next step compares against.
					mStrCaptcha = IMRandomUtils.getRandom(6);
					new Thread(){
						public void run(){
							String response = WebServiceAPI.apiSendTemplateSMS(phoneNumber, mStrCaptcha);
							// A null or empty response counts as a network failure; the toast is
							// posted through mHandler to run on the main thread.
							if(response != null && response.length() != 0){
								CmdSendTemplateSMS cmdSendTemplateSMS = new CmdSendTemplateSMS();
								cmdSendTemplateSMS.fromJSON(response);
								if(mHandler != null){
									mHandler.obtainMessage(2, cmdSendTemplateSMS).sendToTarget();
								}
							}else{
								if(mIMProgressDialog != null){
									mIMProgressDialog.dismiss();
								}
								
								mHandler.post(new Runnable(){
									public void run(){
										IMToastUtils.showShort(RegisterActivity.this,"网络不给力，请稍候重试");
									}
								});
							}
						};
					}.start();
				}else{
					IMToastUtils.showShort(RegisterActivity.this,"请输入正确的手机号");
				}
			}
		});
		
		setViewOnclickListener(R.id.btn_next_step, new View.OnClickListener(){
			@Override
			public void onClick(View v){
				String strPhoneNumber = mEtPhoneNumber.getText().toString();
				boolean bCanNextStep = false;
				// Only the first failure is reported, and the checkbox is checked before the code,
				// so an unticked box is reported even when the code is also wrong.
				if(!isPhoneNumber(strPhoneNumber)){
					IMToastUtils.showShort(RegisterActivity.this,"请输入正确的手机号码");
				}else{
					String strCaptcha = mEtCaptcha.getText().toString();
					if(TextUtils.isEmpty(strCaptcha)){
						IMToastUtils.showShort(RegisterActivity.this,"请输入验证码");
					}else if(!mCheckBox.isChecked()){
						IMToastUtils.showShort(RegisterActivity.this,"请先阅读用户协议");
					}else if(mStrCaptcha != null && mStrCaptcha.equals(strCaptcha)){
						bCanNextStep = true;
					}else{
						IMToastUtils.showShort(RegisterActivity.this,"验证码错误");
					}
				}
				
				if(bCanNextStep){
					// The number passed on is read from the phone field, which was disabled when
					// the code was requested.
					FCActivityManager.showRegisterInfoActivity(RegisterActivity.this,mEtPhoneNumber.getText()
							                                                                  .toString());
				}
			}
		});
	}
	
	private int mSeconds;
	private void beginCountdown(){
		// Runs only when mSeconds is 0, so taps during a running countdown cannot start a second
		// chain of ticks.
		if(mSeconds == 0){
			mSeconds = 60;
			mHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Valid means 11 characters, a leading "1" and digits only: "13912345678" passes and
	 * "139123456789" fails on length.
	 */
	public boolean isPhoneNumber(String phoneNumber) {
		return (phoneNumber != null &&
				phoneNumber.length() == 11 &&
		        phoneNumber.startsWith("1") &&
		        isNumeric(phoneNumber));
	}
	
	public boolean isNumeric(String str){ 
		// matches() needs the entire string to be digits; the empty string matches, but the length
		// check in isPhoneNumber rules it out.
		Pattern pattern = Pattern.compile("[0-9]*"); 
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK){
			// Only request code 1 is handled; any other result, or a result other than RESULT_OK,
			// leaves this screen open.
			if(requestCode == 1){
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
