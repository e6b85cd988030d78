/*
 * Password reset in two stages: an SMS code is sent to an 11-digit phone number, and the new
 * password is submitted only if the typed code matches. Tapping the code button creates a 6-digit
 * code locally and sends it by SMS from a background thread, which posts the parsed reply to
 * mHandler as what == 2. The same tap starts a 60-second countdown of what == 1 messages that
 * keeps the button locked. Submit checks the phone, the code and the password pair, then sends the
 * update through mHttpHandler, which closes the screen on code "200". One progress dialog is
 * created on first use and shared by both requests; each outcome dismisses it.
 */
package com.fenberen.fchelper.activity.register;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.BaseActivity;
import com.fenberen.fchelper.cmd.CmdSendTemplateSMS;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.HttpHandler;
import com.fenberen.fchelper.utils.IMRandomUtils;
import com.fenberen.fchelper.utils.IMToastUtils;
import com.fenberen.fchelper.view.IMProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {
	private EditText mEtPhoneNumber;
	private EditText mEtCaptcha;
	private EditText mEtNewPassword;
	private EditText mEtConfirmPassword;
	private Button mBtnGetCaptcha;
	private Button mBtnSubmit;
	/**
	 * Code from the latest request, compared on submit. It stays null until the first request, so
	 * submit always reports a wrong code before then; each new request overwrites it, so only the
	 * newest code matches.
	 */
	private String mStrCaptcha;
	private Handler mHandler = null;
	private HttpHandler mHttpHandler = null;
	
	/**
	 * Created lazily by whichever request runs first and reused afterwards, so the message text is
	 * set again before each show.
	 */
	private IMProgressDialog mIMProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		init();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog that is still showing when the activity is destroyed, so it does not
		// outlive the activity's window.
		if(mIMProgressDialog != null){
			mIMProgressDialog.dismiss();
		}
	}
	
	private void init(){
		initTitleBar();
		initViews();
		initViewListener();
		// mHandler and mHttpHandler are built after the listeners are attached; this works because
		// they are read only inside click callbacks, which cannot run before onCreate returns.
		initHandler();
	}
	
	private void initTitleBar() {
		setTitleBarTitle("找回密码");
		setTitleBarLeftButton("", true, null);
		setTitleBarRightButtonVisible(false);
	}
	
	private void initViews(){
		mEtPhoneNumber = (EditText) findViewById(R.id.et_phonenumber);
		mEtCaptcha = (EditText) findViewById(R.id.et_captcha);
		mEtNewPassword = (EditText) findViewById(R.id.et_new_password);
		mEtConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
		mBtnGetCaptcha = (Button) findViewById(R.id.btn_get_captcha);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
	}

	private void initHandler(){
		mHttpHandler = new HttpHandler(this, false){
			@Override
			protected void succeed(String command,JSONObject jObject){
				super.succeed(command, jObject);
				if(command == "auth/updatepwd"){
					if(mIMProgressDialog != null){
						mIMProgressDialog.dismiss();
					}
					
					// Only the string code "200" counts as success and closes the screen; any
					// other code leaves the form open, with only the base class handling the
					// reply.
					if(jObject != null && ("200".equals(jObject.optString("code")))){
						IMToastUtils.showShort(ForgetPasswordActivity.this,"修改密码成功");
						finish();
					}
				}
			}
			
			@Override
			protected void failed(String command,JSONObject jObject){
				super.failed(command, jObject);
				if(mIMProgressDialog != null){
					mIMProgressDialog.dismiss();
				}
			}
		};
		
		// what == 1: countdown tick, what == 2: SMS send result
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if(msg.what == 1){
					// Trace: beginCountdown sets 60, so the first tick shows "60秒" and stores 59.
					// Ticks follow every 1000 ms until a tick finds 0, about 60 seconds later, and
					// then unlocks the button. mSeconds is left at 0, so beginCountdown can start
					// again.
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
						// description is shown, or a generic retry message if the description is
						// empty.
						if("0".equals(cmd.response.returnCode)) {
							IMToastUtils.showShort(ForgetPasswordActivity.this,"获取验证码成功，请留意短信通知");
						} else {
							if(!TextUtils.isEmpty(cmd.response.description)){
								IMToastUtils.showShort(ForgetPasswordActivity.this, cmd.response.description);
							}else{
								IMToastUtils.showShort(ForgetPasswordActivity.this,"获取验证码失败，请重试");
							}
						}
					}
				}
			}
		};
	}
	
	private void initViewListener(){
		setViewOnclickListener(R.id.btn_get_captcha, new View.OnClickListener(){
			@Override
			public void onClick(View v){
				final String phoneNumber = mEtPhoneNumber.getText().toString();
				if(isPhoneNumber(phoneNumber)){
					if(mIMProgressDialog == null){
						mIMProgressDialog = new IMProgressDialog(ForgetPasswordActivity.this);
					}
					
					// The button is locked before the request starts, so repeated taps cannot
					// start overlapping requests. The phone field is disabled, so the number later
					// submitted is the one the code was sent to.
					mBtnGetCaptcha.setClickable(false);
					mBtnGetCaptcha.setFocusable(false);
					
					mIMProgressDialog.setMessage("正在获取验证码...");
					mIMProgressDialog.show();
					
					mEtPhoneNumber.setEnabled(false);
					beginCountdown();
					
					// Set before the thread starts, so the thread sends the same code that submit
					// will compare against.
					mStrCaptcha = IMRandomUtils.getRandom(6);
					new Thread(){
						public void run(){
							String response = WebServiceAPI.apiSendTemplateSMS(phoneNumber, mStrCaptcha);
							// A null or empty response is treated as a network failure, and the
							// toast is posted through mHandler so that it runs on the main thread.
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
										IMToastUtils.showShort(ForgetPasswordActivity.this,"网络不给力，请稍候重试");
									}
								});
							}
						};
					}.start();
				}else{
					IMToastUtils.showShort(ForgetPasswordActivity.this,"请输入正确的手机号");
				}
			}
		});
	
		setViewOnclickListener(R.id.btn_submit, new View.OnClickListener(){
			@Override
			public void onClick(View v){
				String strPhoneNumber = mEtPhoneNumber.getText().toString();
				boolean bCanSubmit = false;
				
				// Checks run in order (phone format, then a non-empty code, then an exact match
				// with mStrCaptcha), and only the first failure is reported.
				if(!isPhoneNumber(strPhoneNumber)){
					IMToastUtils.showShort(ForgetPasswordActivity.this,"请输入正确的手机号码");
				}else{
					String strCaptcha = mEtCaptcha.getText().toString();
					if(TextUtils.isEmpty(strCaptcha)){
						IMToastUtils.showShort(ForgetPasswordActivity.this,"请输入验证码");
					}else if(mStrCaptcha != null && mStrCaptcha.equals(strCaptcha)){
						bCanSubmit = true;
					}else{
						IMToastUtils.showShort(ForgetPasswordActivity.this,"验证码错误");
					}
				}
				
				if(bCanSubmit){
					String newPassword = mEtNewPassword.getText().toString();
					String confirmPassword = mEtConfirmPassword.getText().toString();
					
					// The only strength rule enforced is a length of at least 6 characters;
					// "abc12" is rejected and "abc123" passes to the confirmation check.
					if(TextUtils.isEmpty(newPassword) ||
					   newPassword.length() < 6){
						IMToastUtils.showShort(ForgetPasswordActivity.this,"请输入6位以上字母、数字和特殊字符组合的密码");
					}else if(newPassword.equals(confirmPassword)){
						if(mIMProgressDialog == null){
							mIMProgressDialog = new IMProgressDialog(ForgetPasswordActivity.this);
						}
						
						mIMProgressDialog.setMessage("正在修改密码...");
						mIMProgressDialog.show();
						
						WebServiceAPI server = new WebServiceAPI(ForgetPasswordActivity.this);
						// The reply arrives in mHttpHandler's succeed or failed with its command
						// name, and both of those dismiss the dialog shown above.
						server.apiAuthUpdatePwd(mHttpHandler, strPhoneNumber, "", newPassword, confirmPassword, "1");
					}else{
						IMToastUtils.showShort(ForgetPasswordActivity.this,"输入的密码不一致");
					}
				}
			}
		});
	}
	
	private int mSeconds;
	private void beginCountdown(){
		// Starts only when no countdown is running, so a second request during the 60 seconds does
		// not queue a second chain of ticks.
		if(mSeconds == 0){
			mSeconds = 60;
			mHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Requires exactly 11 characters, a leading "1" and digits only: "13800000000" passes,
	 * "23800000000" fails the prefix check and "1380000000a" fails the digit check.
	 */
	public boolean isPhoneNumber(String phoneNumber) {
		return (phoneNumber != null &&
				phoneNumber.length() == 11 &&
		        phoneNumber.startsWith("1") &&
		        isNumeric(phoneNumber));
	}
	
	public boolean isNumeric(String str){ 
		// matches() must cover the whole string, so any non-digit fails; an empty string would
		// match, but isPhoneNumber already rejects it by length.
		Pattern pattern = Pattern.compile("[0-9]*"); 
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}
}
