/*
 * Tests the music upload page, opened from home's top-right menu or from a category's upload bar.
 * From home the target app and category can be changed through the choose screens, and the choice
 * is kept when the page opens again. A keyword search adds chosen catalogue songs to a category,
 * and none are added if the catalogue stops answering. A local song listed in MediaStore by song()
 * is queued in parts, must have both names, can go to a category only once, and comes back byte
 * for byte.
 */
package com.fenberen.fchelper.activity.music;

import static com.fenberen.fchelper.AppDriver.*;
import static com.fenberen.fchelper.activity.music.MusicCateActivityTest.musicSection;
import static com.fenberen.fchelper.activity.music.MusicCateDetailsActivityTest.list;
import static com.fenberen.fchelper.activity.music.MusicCateDetailsActivityTest.open;
import static com.fenberen.fchelper.activity.music.MusicCateDetailsActivityTest.songs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ListView;

import com.fenberen.fchelper.PhoneMedia;
import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.ChooseAppActivity;
import com.fenberen.fchelper.activity.ChooseAppCateActivity;
import com.fenberen.fchelper.activity.NewHomeActivity;
import com.fenberen.fchelper.activity.upload.UploadUtils;
import com.fenberen.fchelper.bean.FileUploadModel;
import com.fenberen.fchelper.bean.MusicModel;
import com.fenberen.fchelper.stubs.StubServer;
import com.fenberen.fchelper.utils.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M8-M10: the upload page, opened from home or from a category; the catalogue search; a local song's upload. */
@RunWith(RobolectricTestRunner.class)
public class NewMusicUploadActivityTest {

	@Before
	public void seed() throws Exception {
		server();
	}

	/** The upload page as the category's 上传音乐 bar opens it. */
	private static NewMusicUploadActivity uploadPage(MusicCateDetailsActivity details) throws Exception {
		tap(details, R.id.rl_upload);
		return next(NewMusicUploadActivity.class);
	}

	private static void search(NewMusicUploadActivity upload, String keyword) {
		type(upload, R.id.et_keyword, keyword);
		// The search is started by an Enter key-down sent to the keyword field itself.
		upload.findViewById(R.id.et_keyword).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void fromHomeTheFirstAppAndCategoryOrTheChosenOnesAreTheTarget() throws Exception {
		NewHomeActivity home = loggedIn();
		// Waits for the app list before opening the menu, because the page is expected to show an
		// app and a category from it.
		waitFor(() -> !MyApplication.getInstance().getAppList().isEmpty());
		tap(home, R.id.btn_titlebar_top_right);
		tap(popup().findViewById(R.id.tv_music));
		NewMusicUploadActivity upload = next(NewMusicUploadActivity.class);
		// The category name arrives after the page opens, so it is waited on before the app name
		// is read.
		waitFor(() -> "流行".equals(text(upload, R.id.tv_app_cate_name)));
		assertEquals("蜂巢电台", text(upload, R.id.tv_app_name));

		tap(upload, R.id.rl_app_info);
		ChooseAppActivity apps = next(ChooseAppActivity.class);
		tapRow(((PullToRefreshListView) apps.findViewById(R.id.lv_app)).getRefreshableView(), "蜂巢电台");
		ChooseAppCateActivity categories = next(ChooseAppCateActivity.class);
		tapRow((ListView) categories.findViewById(R.id.lv_cate), "民谣");
		tap(categories, R.id.tv_choose);
		// Each screen is returned to in turn, so the choice travels from categories to apps to the
		// upload page.
		returnTo(apps, categories);
		returnTo(upload, apps);
		assertEquals("民谣", text(upload, R.id.tv_app_cate_name));

		// The page is closed with its top-right button and reopened from home, and it still shows
		// the chosen app and category.
		tap(upload, R.id.btn_titlebar_top_right);
		tap(home, R.id.btn_titlebar_top_right);
		tap(popup().findViewById(R.id.tv_music));
		NewMusicUploadActivity again = next(NewMusicUploadActivity.class);
		assertEquals("蜂巢电台", text(again, R.id.tv_app_name));
		assertEquals("民谣", text(again, R.id.tv_app_cate_name));
	}

	@Test
	public void searchesTheCatalogueAndAddsTheChosenSongs() throws Exception {
		MusicCateDetailsActivity details = open(musicSection(), "民谣");
		NewMusicUploadActivity upload = uploadPage(details);
		search(upload, "风");
		ListView found = ((PullToRefreshListView) upload.findViewById(R.id.plv_music_list)).getRefreshableView();
		waitFor(() -> rows(found).equals(Arrays.asList("清晨的风 林小雨", "风中的歌 陈晓风")));
		tapRow(found, "清晨的风");
		tapRow(found, "风中的歌");
		assertEquals("上传(2)", text(upload, R.id.tv_upload));
		tap(upload, R.id.tv_upload);
		// The page finishes itself after adding the songs, and the toast gives their count.
		waitFor(() -> upload.isFinishing());
		assertEquals("已成功上传2首歌曲", toast());
		returnTo(details, upload);
		// the two songs are added at the same time, in either order
		waitFor(() -> songs(details).size() == 3
				&& songs(details).containsAll(Arrays.asList("小城故事多 林小雨", "清晨的风 林小雨", "风中的歌 陈晓风")));
	}

	@Test
	public void songsWhoseTracksCannotBeHadEndTheUploadWithNoneAdded() throws Exception {
		NewMusicUploadActivity upload = uploadPage(open(musicSection(), "民谣"));
		search(upload, "风");
		ListView found = ((PullToRefreshListView) upload.findViewById(R.id.plv_music_list)).getRefreshableView();
		tapRow(found, "清晨的风");
		tapRow(found, "风中的歌");
		StubServer.stop(); // the catalogue does not answer the tracks' queries
		try {
			tap(upload, R.id.tv_upload);
			waitFor(() -> upload.isFinishing());
			assertEquals("已成功上传0首歌曲", toast());
		} finally {
			// Restarted in finally so that later tests have a server even if an assertion above
			// fails.
			StubServer.start();
		}
	}

	@Test
	public void anEmptySearchFindsNothing() throws Exception {
		NewMusicUploadActivity upload = uploadPage(open(musicSection(), "民谣"));
		search(upload, "");
		assertEquals("请输入关键字", toast());
		search(upload, "摇滚");
		waitFor(() -> "暂无结果".equals(toast()));
	}

	/** Puts a song of three 256000-byte parts or less where MediaStore lists it. */
	private static byte[] song() throws Exception {
		byte[] bytes = new byte[600000];
		for (int i = 0; i < bytes.length; i++) {
			// The cast keeps the low eight bits of i * 7; for example, i = 40 gives 280, stored as
			// 24.
			bytes[i] = (byte) (i * 7);
		}
		File song = new File(app().getExternalFilesDir(null), "wanfeng.mp3");
		Files.write(song.toPath(), bytes);
		PhoneMedia.register();
		// The row holds the artist and title that the upload dialog fills in, the file's path and
		// a duration of 215000 ms.
		PhoneMedia.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "artist", "陈晓风", "title", "晚风", "_data", song.getPath(),
				"duration", 215000);
		return bytes;
	}

	/** Picks the local song on the upload page and opens its upload dialog. */
	private static void pickLocalSong(NewMusicUploadActivity upload) throws Exception {
		tap(upload, R.id.tv_tab_local);
		tapRow((ListView) upload.findViewById(R.id.lv_local_music_list), "晚风");
		tap(upload, R.id.tv_upload);
	}

	/**
	 * Finds the queued music task by its file name, and returns null when no queued music task has
	 * that file.
	 */
	private static FileUploadModel task() {
		for (FileUploadModel task : UploadUtils.getInstance(app()).getUploadList("music")) {
			if (task.getLocalfilepath().endsWith("/wanfeng.mp3")) {
				return task;
			}
		}
		return null;
	}

	@Test
	public void uploadsALocalSongInPartsIntoTheCategory() throws Exception {
		byte[] bytes = song();
		MusicCateDetailsActivity details = open(musicSection(), "民谣");
		NewMusicUploadActivity upload = uploadPage(details);
		pickLocalSong(upload);
		assertEquals("陈晓风", text(popup(), R.id.et_actor));
		assertEquals("晚风", text(popup(), R.id.et_music_name));
		tap(popup().findViewById(R.id.btn_ensure_upload));
		assertEquals("成功添加到上传列表。", toast());
		assertTrue(upload.isFinishing());

		// The upload runs after the page has closed. The test waits for the task to reach
		// "finish", then refreshes the category until the song's row appears.
		waitFor(() -> "finish".equals(task().getUpload_status()));
		waitFor(() -> {
			// A new pull starts only when none is running, so repeated checks do not pile
			// refreshes on top of each other.
			if (!list(details).isRefreshing()) {
				pull(list(details), true);
			}
			return songs(details).contains("晚风 陈晓风");
		});
		MusicModel song = null;
		for (int i = 0; i < list(details).getRefreshableView().getCount(); i++) {
			Object item = list(details).getRefreshableView().getItemAtPosition(i);
			// Keeps the last MusicModel titled 晚风 and skips rows of other types.
			song = item instanceof MusicModel && "晚风".equals(((MusicModel) item).getTitle()) ? (MusicModel) item : song;
		}
		// The served file must equal the 600000 bytes written, so every part reached the server
		// and the whole file is complete.
		try (InputStream in = new URL(song.getSongurl()).openStream()) {
			assertArrayEquals(bytes, IOUtils.toByteArray(in));
		}
	}

	@Test
	public void aLocalSongNeedsItsNamesAndGoesToACategoryOnce() throws Exception {
		song();
		MusicCateDetailsActivity details = open(musicSection(), "民谣");
		NewMusicUploadActivity upload = uploadPage(details);
		pickLocalSong(upload);
		type(popup(), R.id.et_actor, "");
		// An emptied artist field is refused with a toast, and nothing is queued.
		tap(popup().findViewById(R.id.btn_ensure_upload));
		assertEquals("请先填写艺术家名", toast());
		tap(upload, R.id.tv_upload); // the song's names again
		type(popup(), R.id.et_music_name, "");
		tap(popup().findViewById(R.id.btn_ensure_upload));
		assertEquals("请先填写歌曲名", toast());
		tap(upload, R.id.tv_upload);
		tap(popup().findViewById(R.id.btn_ensure_upload));
		assertEquals("成功添加到上传列表。", toast());

		pickLocalSong(uploadPage(details));
		// A second attempt with the same file into the same category is refused, and the toast
		// names the file.
		tap(popup().findViewById(R.id.btn_ensure_upload));
		assertEquals("该分类已上传过同名文件wanfeng.mp3,请在上传列表删除该条记录后再尝试上传", toast());
		waitFor(() -> "finish".equals(task().getUpload_status())); // the first upload ends within this test
	}
}
