/*
 * Checks, under Robolectric's application context, that SharedPreferencesUtils stores replies
 * built by JsonParserTest's helpers and reads them back as beans under the app id and column id. A
 * lookup with another app or column finds nothing: sections and categories then give an empty
 * list, and whispers give null.
 */
package com.fenberen.fchelper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reply caches, kept per app and column. Each test uses its own ids: the instance is static. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilsTest {

	private final SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());

	@Test
	public void sectionsAndCategoriesAreCachedPerAppAndColumn() throws Exception {
		prefs.saveAppSections("1", JsonParserTest.reply("{\"list\":[" + JsonParserTest.section("10", "music") + "]}"));
		// This msg is a bare array, as in the getCateList test, and is kept only under app 1 and
		// column 10.
		prefs.saveCategorys("1", "10", JsonParserTest.reply("[{\"total\":\"3\",\"cateid\":\"7\",\"catename\":\"c\","
				+ "\"appid\":\"1\",\"columnid\":\"10\",\"cateorder\":\"0\",\"img\":\"\",\"info\":\"\"}]"));

		assertEquals("10", prefs.getAppSections("1").get(0).getColumnid());
		assertTrue(prefs.getAppSections("2").isEmpty());
		assertEquals("7", prefs.getCategorys("1", "10").get(0).getCateid());
		assertTrue(prefs.getCategorys("1", "12").isEmpty());
		assertTrue(prefs.getCategorys("2", "10").isEmpty());
	}

	@Test
	public void whisperCacheIsPerColumnAndNullWhenNothingIsSaved() throws Exception {
		prefs.saveWhisperList("3", "30", JsonParserTest.reply("{\"list\":[" + JsonParserTest.whisper("9", true) + "]}"));

		assertEquals("9", prefs.getWhisperList("3", "30").get(0).getId());
		// A whisper miss gives null rather than an empty list, so callers must check for null
		// before reading.
		assertNull(prefs.getWhisperList("3", "31"));
		assertNull(prefs.getWhisperList("4", "30"));
	}
}
