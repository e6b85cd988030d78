/*
 * Stores string settings in the private "fcHelper" preferences file, with one commit per putValue.
 */
package com.fenberen.fchelper.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存设置项，与SharedPreferencesUtils共用"fcHelper"文件
 */
public class PreferencesHelper {
	private SharedPreferences mSharedPreferences = null;

	public PreferencesHelper(Context context) {
		// The application context is used so that this holder keeps no activity alive.
		mSharedPreferences = context.getApplicationContext().getSharedPreferences("fcHelper", Context.MODE_PRIVATE);
	}

	public void putValue(String key, String value) {
		// commit writes synchronously on the calling thread.
		mSharedPreferences.edit().putString(key, value).commit();
	}
}
