/*
 * Factory methods for layout parameters built from FP (fill parent) and WC (wrap content); each
 * call returns a new object.
 */
package com.fenberen.fchelper.utils;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;

public class ScreenParams {
	public static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	public static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	public static TableLayout.LayoutParams getTabBarParams(){
		return new TableLayout.LayoutParams(FP, WC);
	}
	public static ViewGroup.LayoutParams getTabContentParams(){
		return new ViewGroup.LayoutParams(FP, FP);
	}
	public static LinearLayout.LayoutParams getChildParams(){
		return new LinearLayout.LayoutParams(WC, WC);
	}
	public static LinearLayout.LayoutParams getFWParams() {
		return new LinearLayout.LayoutParams(FP, WC);
	}
	/**
	 * Wrap-content parameters with only a right margin, in pixels as setMargins takes them.
	 */
	public static LinearLayout.LayoutParams getChildParams(int margrin_right){
		LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(WC, WC);
		params.setMargins(0, 0, margrin_right, 0);
		return params;
	}
	/**
	 * Wrap-content parameters with left and top margins in pixels; right and bottom stay 0.
	 */
	public static LinearLayout.LayoutParams getTigerParams(int margrin_left, int margrin_top){
		LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(WC, WC);
		params.setMargins(margrin_left, margrin_top, 0, 0);
		return params;
	}
	public static LinearLayout.LayoutParams getWCWCParams() {
		return new LinearLayout.LayoutParams(WC, WC);
	}

}
