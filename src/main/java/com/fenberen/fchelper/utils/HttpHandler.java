/*
 * Handles, on the thread whose looper it is bound to, the messages an upload connection posts: a
 * start message, an error carrying an Exception, and a success carrying an HttpRespContent.
 * Subclasses override start, succeed, failed and dlBitmap to react. The base versions only dismiss
 * the optional progress dialog that start opens. A JSON body whose code is "200" goes to succeed;
 * other codes show a toast and then go to failed. Every message that does not end in a redirect to
 * LoginActivity is then passed on to otherHandleMessage.
 */
package com.fenberen.fchelper.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenberen.fchelper.activity.LoginActivity;
import com.fenberen.fchelper.activity.upload.UploadUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHandler extends Handler {
	private Context context;
	/**
	 * When false, no dialog is ever opened or dismissed; the one-argument constructor keeps it
	 * true.
	 */
	private boolean pdShow = true;// 决定是否显示正在处理的进度条
	private ProgressDialog progressDialog;

	public HttpHandler(Context context) {
		this.context = context;
	}

	public HttpHandler(Context context, boolean pdShow) {
		this.context = context;
		this.pdShow = pdShow;
	}

	/**
	 * A cancelable indeterminate dialog opens only when the context is an Activity that is not
	 * finishing. For any other context progressDialog stays null, and every dismiss check skips
	 * it.
	 */
	protected void start() {
		if (this.pdShow && this.context != null
				&& (this.context instanceof Activity)
				&& !((Activity) this.context).isFinishing()) {
			this.progressDialog = ProgressDialog.show(this.context,
					"请稍后...", "处理中...", true);
			this.progressDialog.setCancelable(true);
		}
	}

	/**
	 * handleMessage dismisses the dialog before calling these, so on that path the check here
	 * finds it no longer showing.
	 */
	protected void succeed(String command, JSONObject jObject) {
		if (this.pdShow && this.progressDialog != null
				&& this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	protected void failed(String command, JSONObject jObject) {
		if (this.pdShow && this.progressDialog != null
				&& this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	protected void dlBitmap(String command, Bitmap bitmap) {
		if (this.pdShow && this.progressDialog != null
				&& this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	protected void otherHandleMessage(Message msg) {

	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case UploadConnectionUtils.DID_START:
			// start
			Log.d(this.context.getClass().getSimpleName(),
					"http connection start...");
			start();
			break;
		case UploadConnectionUtils.DID_ERROR:
			// exception
			if (this.pdShow && this.progressDialog != null
					&& this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}
			Exception excep = (Exception) msg.obj;
			if (excep != null) {
				excep.printStackTrace();
				Log.e(this.context.getClass().getSimpleName(),
						"connection fail." + excep.getMessage());
			}
			IMToastUtils.showShort(this.context, "网络连接失败，请检查网络设置");
			break;
		case UploadConnectionUtils.DID_SUCCEED:
			// success
			try {
				if (this.pdShow && this.progressDialog != null
						&& this.progressDialog.isShowing()) {
					this.progressDialog.dismiss();
				}
				HttpRespContent hrc = (HttpRespContent) msg.obj;
				Log.d(this.context.getClass().getSimpleName(),
						"http connection return." + hrc.getCommand());
				// A response with no text but a bitmap is sent to dlBitmap. The break leaves the
				// switch, so otherHandleMessage still runs.
				if (hrc.getContent() == null && hrc.getBitmap() != null) {
					dlBitmap(hrc.getCommand(), hrc.getBitmap());
					break;
				}
				String response = (String) hrc.getContent();

				Log.d(this.context.getClass().getSimpleName(),
						"http connection return." + response);
				JSONObject jObject = null;

				// A null body becomes "", which JSONObject rejects with JSONException. That lands
				// in the catch below and shows the not-json toast. A body without "code", or a
				// failing one without "detail", ends up there the same way.
				jObject = new JSONObject(response == null ? "" : response.trim());
				Log.d(this.context.getClass().getSimpleName(),
						"http response code=" + jObject.getString("code"));
				if ("200".equals(jObject.getString("code")))
					succeed(hrc.getCommand(), jObject);
				else {
					String failMsg = jObject.getString("detail");
					if ("auth/login" == hrc.getCommand()) {
						if ("认证失败".equals(failMsg)) {
							failMsg = "用户名或密码错误";
						} else if("认证不通过".equals(failMsg)){
							failMsg = "用户名或密码错误";
						}
						IMToastUtils.showShort(this.context, failMsg);
					} else if ("music/getCate" != hrc.getCommand()
							&& "video/getCate" != hrc.getCommand()
							&& "photo/getCate" != hrc.getCommand()) {

						// Code "40" shows the logged-in-elsewhere toast, calls UploadUtils stopAll
						// and opens LoginActivity. It then returns, so neither failed nor
						// otherHandleMessage runs. If any of that throws, control falls through to
						// failed.
						if ("40".equals(jObject.getString("code"))) {
							IMToastUtils.showShort(this.context, "您的账号在其他地方登陆，请重新登陆");

							try {
								UploadUtils.getInstance(this.context).stopAll();
								Intent intent = new Intent(this.context,
										LoginActivity.class);
								context.startActivity(intent);
								return;
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							IMToastUtils.showShort(this.context, failMsg);
						}
					} else if ("40".equals(jObject.getString("code"))) {
						IMToastUtils.showShort(this.context, "您的账号在其他地方登陆，请重新登陆");
						try {
							UploadUtils.getInstance(this.context).stopAll();
							Intent intent = new Intent(this.context,
									LoginActivity.class);
							context.startActivity(intent);
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					failed(hrc.getCommand(), jObject);
				}
			} catch (JSONException e) {
				if (this.pdShow && this.progressDialog != null
						&& this.progressDialog.isShowing()) {
					this.progressDialog.dismiss();
				}
				e.printStackTrace();
				IMToastUtils.showShort(this.context, "Response data is not json data");
			}
			break;
		default:
			break;
		}
		this.otherHandleMessage(msg);
	}

}
