/*
 * Static helpers for screens. A single static slot holds the current ProgressLoading for the whole
 * app, so showing a new one replaces the old. The view helpers find a child by id in the given
 * parent and set its text, background, visibility or click listener.
 */
package com.fenberen.fchelper.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * 界面的公用方法：等待框，以及设置父视图中某个子视图的文字、背景、可见性和点击
 */
public class CommonUI {

	/** showProgressView2显示的等待框，hideProgressView2关闭它 */
	private static ProgressLoading sProgressLoading = null;

	/**
	 * 显示等待框（一次只有一个），在界面线程调用
	 */
	public static void showProgressView2(Context context) {
		// Hiding first means a second show does not leave the earlier dialog open with nothing
		// left pointing at it.
		hideProgressView2();
		sProgressLoading = new ProgressLoading(context, true);
		sProgressLoading.show();
	}

	/**
	 * 关闭showProgressView2显示的等待框，没有时什么也不做
	 */
	public static void hideProgressView2() {
		if (sProgressLoading != null) {
			sProgressLoading.sendMessage(true);
			// Clearing the slot makes a repeated hide do nothing.
			sProgressLoading = null;
		}
	}

	/**
	 * Only a text change. The view must be a TextView or a subclass such as Button, or the cast
	 * throws.
	 */
	public static void setButtonText(View parent, int viewId, String text) {
		setTextViewString(parent, viewId, text);
	}

	/**
	 * Throws if the id is not found under parent (null) or the view is not a TextView.
	 */
	public static void setTextViewString(View parent, int viewId, String text) {
		((TextView) parent.findViewById(viewId)).setText(text);
	}

	public static void setViewBackground(View parent, int viewId, int resId) {
		parent.findViewById(viewId).setBackgroundResource(resId);
	}

	/**
	 * 不可见时用INVISIBLE，视图仍占位置（如标题栏的按钮）
	 */
	public static void setViewVisable(View parent, int viewId, boolean visible) {
		parent.findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Passing null as the listener removes any existing click listener.
	 */
	public static void setViewOnClick(View parent, int viewId, View.OnClickListener listener) {
		parent.findViewById(viewId).setOnClickListener(listener);
	}
}
