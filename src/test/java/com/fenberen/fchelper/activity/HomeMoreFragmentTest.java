/*
 * Drives the More tab of a logged-in home screen through four of its items in one test, with the
 * server that seed starts before it. The QR item must open the capture screen. Clearing the cache
 * asks a question that states the current size, then empties it. The share item shows a dialog
 * with a fixed title and message ending, and the about item opens a screen with the version.
 */
package com.fenberen.fchelper.activity;

import static com.fenberen.fchelper.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.more.AboutUsActivity;
import com.fenberen.fchelper.utils.FileUtils;
import com.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** H12: the More tab: scan a QR code, clear the cache, share this helper, about us. */
@RunWith(RobolectricTestRunner.class)
public class HomeMoreFragmentTest {

	@Before
	public void seed() throws Exception {
		server();
	}

	@Test
	public void scansClearsTheCacheSharesTheHelperAndShowsTheVersion() throws Exception {
		NewHomeActivity home = loggedIn();
		// The cache is made non-empty first, so the "0B" read after clearing shows a change rather
		// than a cache that was empty all along.
		waitFor(() -> !"0B".equals(FileUtils.getCacheSizeInString()));
		tap(home, R.id.tv_home_tab_more);
		tap(home, R.id.ll_item_scan_qrcode);
		next(CaptureActivity.class);

		tap(home, R.id.ll_item_clear_buffer);
		Dialog ask = ShadowDialog.getLatestDialog();
		String question = ((TextView) ask.findViewById(R.id.tv_alertdialog_content)).getText().toString();
		// The size accepts digits and dots with an optional K or M before B, so "12.5KB", "3MB"
		// and "800B" all match.
		assertTrue(question, question.matches("缓存大小为[0-9.]+[KM]?B，是否清除缓存？"));
		tap(ask.findViewById(R.id.btn_alertdialog_ensure));
		assertEquals("清除缓存成功", toast());
		assertFalse(ask.isShowing());
		assertEquals("0B", FileUtils.getCacheSizeInString());

		tap(home, R.id.ll_item_share_to_friends);
		ShadowAlertDialog panel = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("分享到：短信、QQ、QQ空间、微信、微信朋友圈", panel.getTitle().toString());
		assertTrue(panel.getMessage().toString().endsWith("你们感受下~ http://www.pgyer.com/fczs"));

		tap(home, R.id.ll_item_about_us);
		AboutUsActivity about = next(AboutUsActivity.class);
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_versionName)).getText().toString());
	}
}
