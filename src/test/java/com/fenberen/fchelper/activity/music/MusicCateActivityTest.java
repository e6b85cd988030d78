package com.fenberen.fchelper.activity.music;

import static com.fenberen.fchelper.AppDriver.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.FCActivityManager;
import com.fenberen.fchelper.activity.NewHomeActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M1-M4: a music section's categories: list, add (name checked), rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class MusicCateActivityTest {

	@Before
	public void seed() throws Exception {
		server();
	}

	/** Logs in and opens app 1001's music column the way its sections screen does. */
	static MusicCateActivity musicSection() throws Exception {
		NewHomeActivity home = loggedIn();
		Thread.sleep(850); // FCActivityManager drops a navigation within 800 ms of the last one
		FCActivityManager.showCateActivity(home, "1001", "11", "music", "音乐");
		return next(MusicCateActivity.class);
	}

	static void waitForRows(final ListView list, final String... rows) throws Exception {
		waitFor(() -> rows(list).equals(Arrays.asList(rows)));
	}

	/** Opens a category's menu (its more-button) and picks 删除 or 重命名 in it. */
	private static void menu(ListView list, String category, int choice) throws Exception {
		tap(row(list, category).findViewById(R.id.ibtn_more_choice));
		tap(popup().findViewById(choice));
	}

	@Test
	public void listsTheSectionsCategories() throws Exception {
		MusicCateActivity cate = musicSection();
		assertEquals("音乐", ((TextView) cate.findViewById(R.id.tv_titlebar_top_center)).getText().toString());
		waitForRows((ListView) cate.findViewById(R.id.lv_cate), "流行 12首", "民谣 1首");
	}

	@Test
	public void addsACategoryWithItsNameChecked() throws Exception {
		MusicCateActivity cate = musicSection();
		ListView list = (ListView) cate.findViewById(R.id.lv_cate);
		waitForRows(list, "流行 12首", "民谣 1首");
		tap(cate, R.id.btn_titlebar_top_right);
		type(popup(), R.id.et_classification_name, "我最爱的经典老歌精选集");
		assertEquals("分类名称不能超过10个字。", toast());
		tap(popup().findViewById(R.id.btn_ensure_add));
		waitFor(() -> "新建分类成功".equals(toast()));
		waitForRows(list, "流行 12首", "民谣 1首", "我最爱的经典老歌精选 0首");

		tap(cate, R.id.btn_titlebar_top_right);
		tap(popup().findViewById(R.id.btn_ensure_add));
		waitForRows(list, "流行 12首", "民谣 1首", "我最爱的经典老歌精选 0首", "新分类 0首");
	}

	@Test
	public void anEmptyOrRepeatedNameIsRefused() throws Exception {
		MusicCateActivity cate = musicSection();
		ListView list = (ListView) cate.findViewById(R.id.lv_cate);
		waitForRows(list, "流行 12首", "民谣 1首");
		tap(cate, R.id.btn_titlebar_top_right);
		type(popup(), R.id.et_classification_name, "民谣");
		tap(popup().findViewById(R.id.btn_ensure_add));
		waitFor(() -> "分类名称已存在".equals(toast()));

		menu(list, "民谣", R.id.ll_in_popup_right);
		type(popup(), R.id.et_classification_name, "");
		tap(popup().findViewById(R.id.btn_ensure_rename));
		assertEquals("请输入分类名", toast());
		type(popup(), R.id.et_classification_name, "流行");
		tap(popup().findViewById(R.id.btn_ensure_rename));
		waitFor(() -> "分类名称已存在".equals(toast()));
		waitForRows(list, "流行 12首", "民谣 1首");
	}

	@Test
	public void renamesACategory() throws Exception {
		MusicCateActivity cate = musicSection();
		ListView list = (ListView) cate.findViewById(R.id.lv_cate);
		menu(list, "民谣", R.id.ll_in_popup_right);
		assertEquals("民谣", ((TextView) popup().findViewById(R.id.et_classification_name)).getText().toString());
		type(popup(), R.id.et_classification_name, "古典");
		tap(popup().findViewById(R.id.btn_ensure_rename));
		waitFor(() -> "重命名成功".equals(toast()));
		waitForRows(list, "流行 12首", "古典 1首");
	}

	@Test
	public void deletesACategory() throws Exception {
		MusicCateActivity cate = musicSection();
		ListView list = (ListView) cate.findViewById(R.id.lv_cate);
		menu(list, "民谣", R.id.ll_in_popup_left);
		tap(popup().findViewById(R.id.btn_ensure_delete));
		waitFor(() -> "删除成功".equals(toast()));
		waitForRows(list, "流行 12首");
	}

	/** The category was deleted elsewhere (here on a second screen) before this screen's delete reached the server. */
	@Test
	public void aRefusedDeleteIsTold() throws Exception {
		MusicCateActivity cate = musicSection();
		ListView list = (ListView) cate.findViewById(R.id.lv_cate);
		MusicCateActivity elsewhere = start(MusicCateActivity.class, cate.getIntent());
		menu((ListView) elsewhere.findViewById(R.id.lv_cate), "民谣", R.id.ll_in_popup_left);
		tap(popup().findViewById(R.id.btn_ensure_delete));
		waitFor(() -> "删除成功".equals(toast()));

		menu(list, "民谣", R.id.ll_in_popup_left);
		tap(popup().findViewById(R.id.btn_ensure_delete));
		waitFor(() -> "删除失败，分类不存在".equals(toast()));
	}
}
