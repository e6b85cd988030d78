/*
 * Checks the app and category choosers used for uploads. The user taps the seed app and waits for
 * its two categories. Choosing one must finish ChooseAppActivity with RESULT_OK and a ChooseInfo
 * holding the app, column and category. Cancelling must finish it with RESULT_CANCELED. The
 * chooseApp field lets those results be read through the chooser's shadow, and a third test
 * expects a pull to end when the server cannot be reached.
 */
package com.fenberen.fchelper.activity;

import static com.fenberen.fchelper.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.music.NewMusicUploadActivity;
import com.fenberen.fchelper.bean.ChooseInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** H11: upload from home: the upload screen, then the app and the category that it asks for. */
@RunWith(RobolectricTestRunner.class)
public class ChooseAppActivityTest {

	@Before
	public void seed() throws Exception {
		server();
	}

	/**
	 * Set by chooseCategories or by the pull test before use. JUnit makes a new instance for each
	 * test, so it never carries over between tests.
	 */
	private ChooseAppActivity chooseApp;

	@Test
	public void uploadFromHomeChoosesAnAppThenACategory() throws Exception {
		NewHomeActivity home = homeWithApps();
		tap(home, R.id.btn_titlebar_top_right);
		tap(popup().findViewById(R.id.tv_music));
		Intent upload = sent();
		assertEquals(NewMusicUploadActivity.class.getName(), upload.getComponent().getClassName());
		// Home starts the upload with an empty appid and cateid, leaving both for the choosers to
		// fill.
		assertEquals("", upload.getStringExtra("appid"));
		assertEquals("", upload.getStringExtra("cateid"));

		// The chooser is opened directly, as an upload screen would open it, so its result can be
		// read here.
		ChooseAppCateActivity chooseCate = chooseCategories(home, ChooseAppActivity.CATE_TYPE_MUSIC);
		tapRow((ListView) chooseCate.findViewById(R.id.lv_cate), "民谣");
		tap(chooseCate, R.id.tv_choose);
		returnTo(chooseApp, chooseCate);
		// Choosing in the category screen must also close the app chooser, with RESULT_OK.
		assertTrue(chooseApp.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooseApp).getResultCode());
		ChooseInfo chosen = (ChooseInfo) shadowOf(chooseApp).getResultIntent().getSerializableExtra(ChooseInfo.TAG);
		assertEquals("1001", chosen.getAppId());
		assertEquals("蜂巢电台", chosen.getAppName());
		assertEquals("http://upload-server.example/files/cover.png", chosen.getAppIconUrl());
		assertEquals("11", chosen.getColumnId());
		// 22 is the seed's id for 民谣 under column 11, the music column the section grid test also
		// sees.
		assertEquals("22", chosen.getCateId());
		assertEquals("民谣", chosen.getCateName());
	}

	@Test
	public void cancellingTheCategoryClosesBothChoosersCancelled() throws Exception {
		ChooseAppCateActivity chooseCate = chooseCategories(homeWithApps(), ChooseAppActivity.CATE_TYPE_PHOTO);
		// Only checks that the 风景 row exists; the title bar's right button then cancels.
		row((ListView) chooseCate.findViewById(R.id.lv_cate), "风景");
		tap(chooseCate, R.id.btn_titlebar_top_right);
		returnTo(chooseApp, chooseCate);
		assertTrue(chooseApp.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(chooseApp).getResultCode());
	}

	@Test
	public void aPullThatCannotReachTheServerEnds() throws Exception {
		homeWithApps();
		chooseApp = start(ChooseAppActivity.class, new Intent(app(), ChooseAppActivity.class));
		PullToRefreshListView list = (PullToRefreshListView) chooseApp.findViewById(R.id.lv_app);
		// true asks for a pull down, matching the list tests, where true refreshes and false loads
		// more.
		pullWithoutServer(list, true);
	}

	private static NewHomeActivity homeWithApps() throws Exception {
		NewHomeActivity home = loggedIn();
		final ListView apps = ((PullToRefreshListView) home.findViewById(R.id.lv_app)).getRefreshableView();
		// Waits for the app rows so later taps find the seed app.
		waitFor(() -> apps.getChildCount() > 2);
		return home;
	}

	/** Opens the app chooser as an upload screen does; the user taps the seed app and sees its categories. */
	private ChooseAppCateActivity chooseCategories(Activity caller, int type) throws Exception {
		betweenTaps();
		FCActivityManager.showChooseAppActivity(caller, type);
		chooseApp = next(ChooseAppActivity.class);
		tapRow(((PullToRefreshListView) chooseApp.findViewById(R.id.lv_app)).getRefreshableView(), "蜂巢电台");
		ChooseAppCateActivity chooseCate = next(ChooseAppCateActivity.class);
		final ListView cates = (ListView) chooseCate.findViewById(R.id.lv_cate);
		// Two children, one for each of the seed's two categories.
		waitFor(() -> cates.getChildCount() == 2);
		return chooseCate;
	}
}
