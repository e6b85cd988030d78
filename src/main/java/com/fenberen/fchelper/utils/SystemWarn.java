/*
 * Static helpers that show short toasts, simple alert dialogs and a confirmation before the app
 * exits. The dialog helper keeps the last builder it made in a static field, which getAlert and
 * setAlert read and replace.
 */
package com.fenberen.fchelper.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class SystemWarn {
	private static AlertDialog.Builder alert;
	
	public static void SystemToastWarn(Context context,String msg,View v){
		Toast toast=Toast.makeText(context, msg, Toast.LENGTH_SHORT);   
		if(v!=null){
			int xOffset = v.getLeft();   
			// The toast is offset from the top of the screen by the view's left and top positions,
			// which are measured inside its parent, with 60 pixels added below.
			int yOffset = v.getTop() + 60;   
			toast.setGravity(Gravity.TOP, xOffset, yOffset);
		}
		toast.show(); 
	}
	
	public static void SystemDialogWarn(Context context,String title,String msg,View cv){
		String btnStr = "确定";
		if(context!=null){
			alert =  new AlertDialog.Builder(context).setTitle(title);
			alert.setCancelable(true);
			// A custom view replaces the message, and the single button gets the cancel label. Its
			// null listener means the button only dismisses the dialog.
			if(cv!=null){
				alert.setView(cv);
				btnStr = "取消";
			}else{
				alert.setMessage(msg);
			}
			alert.setPositiveButton(btnStr, null);
			AlertDialog aDialog = alert.create();
			aDialog.show();
		}
	}
	
	public static void ExitApp(final Activity activity){
		new AlertDialog.Builder(activity)
		.setTitle("提示")
		.setMessage("确定退出蜂巢助手吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The logged-out flag is written first because killProcess ends this process.
				new PreferencesHelper(activity).putValue("hasLogin", "0");
				Process.killProcess(Process.myPid());
				activity.finish();
			}
		}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create().show();
	}

	public static AlertDialog.Builder getAlert() {
		return alert;
	}

	public static void setAlert(AlertDialog.Builder alert) {
		SystemWarn.alert = alert;
	}
}
