/*
 * Drives the app details screen, reached from the logged-in home list through details(). Each test
 * reseeds the server first. One test checks that tapping a section sends a MusicCateActivity
 * intent carrying the app, column and section name. The other checks that the title bar's right
 * button opens the usage help and that its left button closes it.
 */
package com.fenberen.fchelper.activity;

import static com.fenberen.fchelper.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.music.MusicCateActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** H7: an app's sections to their category screens; H10: the usage help. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailsActivityTest {

	@Before
	public void seed() throws Exception {
		server();
	}

	@Test
	public void showsTheSectionsOfAnAppAndOpensASectionsCategories() throws Exception {
		final GridView sections = (GridView) details().findViewById(R.id.gv_column);
		// Waits for all four sections before rows are looked up by label. They are the three found
		// below plus 音乐, which is tapped.
		waitFor(() -> sections.getChildCount() == 4);
		row(sections, "视频");
		row(sections, "图片");
		row(sections, "私语");
		// Tapping 音乐 must send app 1001 and column 11, the ids the seed gives the music section.
		tapRow(sections, "音乐");
		Intent music = sent();
		assertEquals(MusicCateActivity.class.getName(), music.getComponent().getClassName());
		assertEquals("1001", music.getStringExtra("appid"));
		assertEquals("11", music.getStringExtra("columnid"));
		assertEquals("音乐", music.getStringExtra("name"));
	}

	@Test
	public void showsTheUsageHelp() throws Exception {
		AppDetailsActivity details = details();
		tap(details, R.id.btn_titlebar_top_right);
		UseHelpActivity help = next(UseHelpActivity.class);
		assertEquals("操作说明", ((TextView) help.findViewById(R.id.tv_titlebar_top_center)).getText().toString());
		// Closing the help is checked through isFinishing, since the help starts no further
		// screen.
		tap(help, R.id.btn_titlebar_top_left);
		assertTrue(help.isFinishing());
	}

	/** Taps the seed app in the list of my apps and opens its "编辑应用" screen. */
	private static AppDetailsActivity details() throws Exception {
		final ListView apps = ((PullToRefreshListView) loggedIn().findViewById(R.id.lv_app)).getRefreshableView();
		// Waits for more than two children, so the seed app's row exists before tapRow searches
		// for it.
		waitFor(() -> apps.getChildCount() > 2);
		tapRow(apps, "蜂巢电台");
		AppDetailsActivity details = next(AppDetailsActivity.class);
		assertEquals("蜂巢电台", ((TextView) details.findViewById(R.id.tv_app_name)).getText().toString());
		return details;
	}
}
