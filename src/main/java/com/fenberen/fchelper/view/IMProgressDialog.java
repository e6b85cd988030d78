/*
 * A plain ProgressDialog subclass used for waiting, adding nothing beyond its constructor.
 */
package com.fenberen.fchelper.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 注册、找回密码时的等待框，用setMessage设置提示文字。
 * dismiss()可在工作线程调用：Dialog会把它转到界面线程执行。
 */
public class IMProgressDialog extends ProgressDialog {

	public IMProgressDialog(Context context) {
		super(context);
	}
}
