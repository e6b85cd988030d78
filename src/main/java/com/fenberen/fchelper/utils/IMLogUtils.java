/*
 * Writes debug and info log lines tagged with the given class's full name, but only while isDebug
 * is true.
 */
package com.fenberen.fchelper.utils;

import android.util.Log;

public class IMLogUtils {
	
	private static boolean isDebug = true;

	public static void d(Class<?> cla, String msg) {
		if (isDebug) {
			Log.d(cla.getName(), msg);
		}
	}
	
	public static void i(Class<?> cla, String msg) {
		if (isDebug) {
			Log.i(cla.getName(), msg);
		}
	}
}
