/*
 * Checks names the user types and shows a short toast through IMToastUtils when one fails. App
 * names are rejected when empty, blank or too long, while category names are cut down in place as
 * they are edited.
 */
package com.fenberen.fchelper.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;

/**
 * 名称检查：不合格时用Toast提示
 */
public class FcTextUtils {

	/** 应用名称最多的字数 */
	static final int APP_NAME_MAX_LENGTH = 10;

	/** 分类名称最多的字数 */
	static final int CATEGORY_NAME_MAX_LENGTH = 10;

	/**
	 * 生成应用前检查应用名称：不能为空或全是空格，不能超过APP_NAME_MAX_LENGTH个字
	 */
	public static boolean checkAppName(Context context, String name) {
		// TextUtils.isEmpty catches both null and "", and the trim check catches names made only
		// of spaces, such as "   ".
		if (TextUtils.isEmpty(name) || name.trim().length() == 0) {
			IMToastUtils.showShort(context, "请输入应用名称。");
			return false;
		}
		// The length is taken from the untrimmed name, so " abc" counts as 4 chars.
		if (name.length() > APP_NAME_MAX_LENGTH) {
			IMToastUtils.showShort(context, "应用名称不能超过" + APP_NAME_MAX_LENGTH + "个字。");
			return false;
		}
		return true;
	}

	/**
	 * 输入分类名称时（afterTextChanged）调用：超过CATEGORY_NAME_MAX_LENGTH个字时删去多出的字并提示。
	 * 空名称由调用者处理（新建时用"新分类"，重命名时提示）。
	 */
	public static void checkCategoryName(Context context, Editable name) {
		if (name != null && name.length() > CATEGORY_NAME_MAX_LENGTH) {
			// For a 13-char name this removes chars 10 to 12. If this runs from afterTextChanged,
			// the deletion calls it again, and that call finds exactly CATEGORY_NAME_MAX_LENGTH
			// chars and stops.
			name.delete(CATEGORY_NAME_MAX_LENGTH, name.length());
			IMToastUtils.showShort(context, "分类名称不能超过" + CATEGORY_NAME_MAX_LENGTH + "个字。");
		}
	}

	/**
	 * 同FileUtils.getUploadFileName
	 */
	public static String getUploadFileName(String path) {
		return FileUtils.getUploadFileName(path);
	}
}
