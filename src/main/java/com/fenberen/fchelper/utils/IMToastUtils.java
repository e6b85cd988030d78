package com.fenberen.fchelper.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberen.fchelper.R;

/**
 * 自定义Toast
 * 
 */
public class IMToastUtils {
	
	/**
	 * One shared Toast is reused, so a new message replaces the text of the visible one instead of
	 * queueing behind it.
	 */
	private static Toast mToast;

	private static Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Cancels and drops the shared toast when its time is up, so the next call inflates a fresh
	 * view.
	 */
	private static Runnable mRunnable = new Runnable() {
		public void run() {
			if (mToast != null) {
				mToast.cancel();
				mToast = null;
			}
		}
	};

	/**
	 * 显示
	 * 
	 * @param context
	 * @param msg
	 * @param duration
	 *            显示时长
	 */
	private static void showToast(Context context, CharSequence msg,
			int duration) {
		// The pending cancel must go first, or an older timer could dismiss the message about to
		// be shown.
		mHandler.removeCallbacks(mRunnable);
		// duration is in milliseconds (showShort 2000, showLong 3000) or one of Toast's own
		// lengths (2 s and 3.5 s). A toast takes only Toast's lengths: the long one when the timer
		// below is to end it later than the short one would.
		long millis = duration == Toast.LENGTH_SHORT ? 2000 : duration == Toast.LENGTH_LONG ? 3500 : duration;
		int length = millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;

		if (mToast == null) {
			// With no toast yet and a null context, nothing is shown.
			if (context == null) {
				return;
			}

			LayoutInflater inflate = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View v = inflate.inflate(R.layout.toast_layout, null);

			TextView tv = (TextView) v
					.findViewById(R.id.tv_toast_message);

			tv.setText(msg);

			mToast = new Toast(context);
			mToast.setDuration(length);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.setView(v);
		} else {
			// 拿到已显示的TOAST
			View v = mToast.getView();

			TextView tv = (TextView) v
					.findViewById(R.id.tv_toast_message);

			tv.setText(msg);
			mToast.setDuration(length);
		}

		// The timer counts milliseconds: 2000 for short and 3000 for long.
		mHandler.postDelayed(mRunnable, millis);

		mToast.show();
	}

	/**
	 * 显示一个短时间Toast消息
	 * 
	 * @param msg
	 *            消息
	 */
	public static void showShort(Context context, CharSequence msg) {
		showToast(context, msg, 2000);
	}

	/**
	 * 显示一个短时间Toast消息
	 * 
	 * @param resId
	 *            消息资源ID
	 */
	public static void showShort(Context context, int resId) {
		// If the resource lookup fails, the stack trace is printed and no toast is shown.
		try {
			String cs = context.getResources().getString(resId);
			showShort(context, cs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示一个长时间Toast消息
	 * 
	 * @param msg
	 *            消息
	 */
	public static void showLong(Context context, CharSequence msg) {
		showToast(context, msg, 3000);
	}

	/**
	 * 显示一个长时间Toast消息
	 * 
	 * @param resId
	 *            消息资源ID
	 */
	public static void showLong(Context context, int resId) {
		try {
			String cs = context.getResources().getString(resId);
			showLong(context, cs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示时长
	 * 
	 * @param msg
	 *            消息
	 * @param duration
	 *            显示时长
	 */
	public static void show(Context context, CharSequence msg, int duration) {
		showToast(context, msg, duration);
	}

	/**
	 * 显示时长
	 * 
	 * @param resId
	 *            消息资源
	 * @param duration
	 *            显示时长
	 */
	public static void show(Context context, int resId, int duration) {
		try {
			String cs = context.getResources().getString(resId);
			show(context, cs, duration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
