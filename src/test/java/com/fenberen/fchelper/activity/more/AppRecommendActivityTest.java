/*
 * Opens recommended apps from the More tab. It checks that the first page holds 12 items and that
 * a row's button sends a view intent with that app's download address. Pulling from the end adds
 * one item for 13, and afterwards the list only offers pulling from the start.
 */
package com.fenberen.fchelper.activity.more;

import static com.fenberen.fchelper.AppDriver.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.NewHomeActivity;
import com.fenberen.fchelper.bean.RecommendAppModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** H12: recommended apps from the More tab: the list, its pages and a download. */
@RunWith(RobolectricTestRunner.class)
public class AppRecommendActivityTest {

	@Before
	public void seed() throws Exception {
		server();
	}

	@Test
	public void listsPagesAndDownloadsRecommendedApps() throws Exception {
		NewHomeActivity home = loggedIn();
		tap(home, R.id.tv_home_tab_more);
		tap(home, R.id.ll_item_app_recommend);
		AppRecommendActivity recommend = next(AppRecommendActivity.class);
		final PullToRefreshListView list = (PullToRefreshListView) recommend.findViewById(R.id.lv_recommend_app);
		// 12 on the first page and 13 after the pull, so the second page holds one app.
		waitFor(() -> list.getRefreshableView().getCount() == 12);
		tap(row(list.getRefreshableView(), "蜂巢音乐").findViewById(R.id.btn_rebuild));
		Intent browser = sent();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://upload-server.example/files/app2001.apk", browser.getDataString());

		pull(list, false);
		waitFor(() -> list.getRefreshableView().getCount() == 13);
		assertEquals("蜂巢菜谱", ((RecommendAppModel) list.getRefreshableView().getItemAtPosition(11)).getName());
		// PULL_FROM_START after the last page means the list no longer offers loading more from
		// its end.
		assertEquals(Mode.PULL_FROM_START, list.getMode());

		pullWithoutServer(list, true);
	}
}
