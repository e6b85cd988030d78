/*
 * Tests the name checks in FcTextUtils: checkAppName returns false with a toast for a blank or
 * over-long name, and checkCategoryName trims an Editable in place to ten characters.
 */
package com.fenberen.fchelper.utils;

import static com.fenberen.fchelper.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.Editable;
import android.text.SpannableStringBuilder;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The name checks of "create an app" and of the category add/rename fields. */
@RunWith(RobolectricTestRunner.class)
public class FcTextUtilsTest {

	private final Application context = RuntimeEnvironment.getApplication();

	@Test
	public void appNameMustBeFilledInAndShort() {
		assertFalse(FcTextUtils.checkAppName(context, ""));
		assertEquals("请输入应用名称。", toast());
		// Whitespace alone counts as empty.
		assertFalse(FcTextUtils.checkAppName(context, "   "));
		assertEquals("请输入应用名称。", toast());

		// Eleven characters, one more than the ten allowed.
		assertFalse(FcTextUtils.checkAppName(context, "一二三四五六七八九十一"));
		assertEquals("应用名称不能超过10个字。", toast());

		// Clears the earlier toasts, so a null toast() proves that the valid name shows none.
		ShadowToast.reset();
		assertTrue(FcTextUtils.checkAppName(context, "一二三四五六七八九十"));
		assertEquals(null, toast());
	}

	@Test
	public void aTooLongCategoryNameIsCutBackWithAToast() {
		Editable name = new SpannableStringBuilder("0123456789");
		FcTextUtils.checkCategoryName(context, name);
		assertEquals("0123456789", name.toString());
		assertEquals(null, toast());

		name.append("ab");
		// "0123456789ab" is twelve characters; it is cut back to the first ten in the same
		// Editable.
		FcTextUtils.checkCategoryName(context, name);
		assertEquals("0123456789", name.toString());
		assertEquals("分类名称不能超过10个字。", toast());
	}
}
