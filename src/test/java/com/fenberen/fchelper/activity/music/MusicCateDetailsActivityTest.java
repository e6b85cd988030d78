/*
 * Tests a music category's songs in app 1001's music column, reached through musicSection and
 * open. Songs come ten to a page: pulling from the end shows all 12, and pulling from the start
 * reloads the first 10. In edit mode, select-all and single taps set the count on the delete
 * button, and a confirmed delete leaves 8. A selected song can be moved to another category chosen
 * on the section screen, whose counts then follow. open, list and songs are shared with the upload
 * tests.
 */
package com.fenberen.fchelper.activity.music;

import static com.fenberen.fchelper.AppDriver.*;
import static com.fenberen.fchelper.activity.music.MusicCateActivityTest.musicSection;
import static com.fenberen.fchelper.activity.music.MusicCateActivityTest.waitForRows;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M5-M7: a category's songs, ten a page; select and delete them, move them to another category. */
@RunWith(RobolectricTestRunner.class)
public class MusicCateDetailsActivityTest {

	@Before
	public void seed() throws Exception {
		server();
	}

	/** Taps the category in the section's list and returns its songs screen, its first page shown. */
	static MusicCateDetailsActivity open(MusicCateActivity cate, String category) throws Exception {
		// The songs load after the screen opens, so open waits for at least one row before handing
		// the screen back.
		tapRow((ListView) cate.findViewById(R.id.lv_cate), category);
		MusicCateDetailsActivity details = next(MusicCateDetailsActivity.class);
		waitFor(() -> !songs(details).isEmpty());
		return details;
	}

	static PullToRefreshListView list(MusicCateDetailsActivity details) {
		return (PullToRefreshListView) details.findViewById(R.id.lv_cate_details);
	}

	static List<String> songs(MusicCateDetailsActivity details) {
		return rows(list(details).getRefreshableView());
	}

	@Test
	public void listsSongsTenAPage() throws Exception {
		MusicCateDetailsActivity details = open(musicSection(), "流行");
		assertEquals("流行", text(details, R.id.tv_titlebar_top_center));
		waitFor(() -> songs(details).size() == 10);
		assertEquals("清晨的风 林小雨", songs(details).get(0));
		pull(list(details), false);
		waitFor(() -> songs(details).size() == 12);
		// 12 songs in all: the second page holds the last two, so the twelfth is at index 11.
		assertEquals("归途 王大山", songs(details).get(11));
		pull(list(details), true);
		// Pulling from the start reloads only the first page, back to 10 rows.
		waitFor(() -> songs(details).size() == 10);
	}

	@Test
	public void selectsAndDeletesSongs() throws Exception {
		MusicCateDetailsActivity details = open(musicSection(), "流行");
		ListView songs = list(details).getRefreshableView();
		waitFor(() -> songs(details).size() == 10);
		// Top-right enters edit mode, and top-left then selects all ten rows shown. A second
		// top-left tap clears the selection, so the delete button loses its count.
		tap(details, R.id.btn_titlebar_top_right);
		tap(details, R.id.btn_titlebar_top_left);
		assertEquals("删除(10)", text(details, R.id.btn_bottombar_right));
		tap(details, R.id.btn_titlebar_top_left);
		assertEquals("删除", text(details, R.id.btn_bottombar_right));
		tapRow(songs, "清晨的风");
		tapRow(songs, "远方的路");
		assertEquals("删除(2)", text(details, R.id.btn_bottombar_right));
		tap(details, R.id.btn_bottombar_right);
		tap(popup().findViewById(R.id.btn_ensure_delete_media));
		waitFor(() -> "删除成功".equals(toast()));
		assertEquals(8, songs(details).size());
		// the next page starts after the eight rows left, so none of the songs behind them is skipped
		pull(list(details), false);
		// 12 - 2 = 10 songs remain. The next page is fetched from offset 8 and brings the last
		// two, so the twelfth song now sits at index 9.
		waitFor(() -> songs(details).size() == 10);
		assertEquals("归途 王大山", songs(details).get(9));
	}

	@Test
	public void movesSongsToAnotherCategory() throws Exception {
		MusicCateActivity cate = musicSection();
		MusicCateDetailsActivity details = open(cate, "流行");
		tap(details, R.id.btn_titlebar_top_right);
		tapRow(list(details).getRefreshableView(), "清晨的风");
		// With one song selected, the bottom-left button returns to the section screen in a mode
		// for choosing the target, shown by its title and "移动(1)".
		tap(details, R.id.btn_bottombar_left);
		returnTo(cate, details);
		assertEquals("请选择移动位置", ((TextView) cate.findViewById(R.id.tv_titlebar_top_center)).getText().toString());
		assertEquals("移动(1)", ((TextView) cate.findViewById(R.id.btn_bottombar_right)).getText().toString());

		MusicCateDetailsActivity target = open(cate, "民谣");
		// In the target category the bottom-right button moves the song there, and the target then
		// lists it before its own song.
		tap(target, R.id.btn_bottombar_right);
		waitFor(() -> songs(target).equals(Arrays.asList("清晨的风 林小雨", "小城故事多 林小雨")));
		tap(target, R.id.btn_titlebar_top_left);
		returnTo(cate, target);
		assertEquals("音乐", ((TextView) cate.findViewById(R.id.tv_titlebar_top_center)).getText().toString());
		// Counts after the move: 12 - 1 = 11 in 流行 and 1 + 1 = 2 in 民谣, with the title back to the
		// section's own.
		waitForRows((ListView) cate.findViewById(R.id.lv_cate), "流行 11首", "民谣 2首");
	}
}
