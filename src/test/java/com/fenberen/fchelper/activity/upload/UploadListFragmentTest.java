/*
 * Exercises the home screen's upload tab against the stub server, using songs and videos written
 * to external storage and inserted straight into the upload records. The helpers read the music
 * page back as text: rows() turns each list child into a section title or a song's title with its
 * visible status and size, row() finds a song's item view, and badge() reads the bottom bar's
 * count. Tests change conditions under running uploads, such as stopping the server, moving the
 * file away, recreating the activity or logging in again. They then compare the rows, the badge
 * and the server's copy of each file with what is expected.
 */
package com.fenberen.fchelper.activity.upload;

import static com.fenberen.fchelper.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.FCActivityManager;
import com.fenberen.fchelper.activity.LoginActivity;
import com.fenberen.fchelper.activity.NewHomeActivity;
import com.fenberen.fchelper.activity.music.MusicCateDetailsActivity;
import com.fenberen.fchelper.activity.whisper.WhisperActivity;
import com.fenberen.fchelper.bean.FileUploadModel;
import com.fenberen.fchelper.bean.MusicModel;
import com.fenberen.fchelper.bean.VideoModel;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.stubs.StubServer;
import com.fenberen.fchelper.utils.UploadManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * U1-U5: the upload list, pause, resume and retry (also while the server is away), deleting records, a queued
 * upload running, stopping all; the list's buttons after the screen turns.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadListFragmentTest {
	private NewHomeActivity home;

	@Before
	public void openUploads() throws Exception {
		server();
		home = loggedIn();
		tap(home, R.id.tv_home_tab_upload);
	}

	/** Puts a song of this many bytes on the phone and queues it as LocalMusicFragment does (app 1001, category 流行). */
	static FileUploadModel queue(String title, int bytes) throws Exception {
		// Each title gets its own file, and the byte count becomes the size shown on the page. For
		// example, 5000000 bytes is shown as 4.77MB (5000000 / 1048576 ≈ 4.768), and 100000 bytes
		// is shown as 0.1MB.
		File song = new File(Environment.getExternalStorageDirectory(), "Music/" + title + ".mp3");
		song.getParentFile().mkdirs();
		byte[] data = new byte[bytes];
		// Seeding Random with the size makes the content repeatable for a given size. Because the
		// bytes vary by position, uploadedWhole can tell when the server's copy has parts missing
		// or out of order.
		new Random(bytes).nextBytes(data);
		Files.write(song.toPath(), data);
		MusicModel music = new MusicModel();
		music.setSongurl(song.getPath());
		FileUploadModel upload = FileUploadModel.parseToFileUploadModel(music, title, "林小雨", "1001", "11", "22");
		// The insert result is asserted here, so a record that failed to save fails at once rather
		// than later as a missing row.
		assertTrue(UploadUtils.getInstance(app()).insert(upload));
		return upload;
	}

	/** The upload tab's view (the home screen keeps its other tabs' views, hidden, beside it). */
	private View uploadTab() {
		View view = home.findViewById(R.id.viewpager);
		// Climbs from the pager until the parent is the fragment container, which yields the
		// upload fragment's root. Searching from the activity instead could return a hidden tab's
		// view that has the same id.
		while (((View) view.getParent()).getId() != R.id.fragment_container) {
			view = (View) view.getParent();
		}
		return view;
	}

	private View musicPage() {
		return ((ViewPager) home.findViewById(R.id.viewpager)).getChildAt(0);
	}

	private static String shown(View row, int id) {
		TextView text = (TextView) row.findViewById(id);
		// A leading space is added only when the view is visible, so a hidden status or size
		// leaves no trailing gap. A finished song therefore reads as its title, a space and its
		// size.
		return text.getVisibility() == View.VISIBLE ? " " + text.getText() : "";
	}

	/** The music page after its next refresh: each section's title, and each song's title, status and size as shown. */
	private List<String> rows() {
		// Two seconds of main-looper time let pending handler work and the page's next refresh
		// apply before the children are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ListView page = (ListView) musicPage().findViewById(R.id.lv_upload_list);
		List<String> rows = new ArrayList<String>();
		// Only children that are laid out are read, so rows scrolled off screen are left out.
		for (int i = 0; i < page.getChildCount(); i++) {
			View row = page.getChildAt(i);
			// A child whose section block is visible is recorded as that section's title; every
			// other child is read as a song.
			rows.add(row.findViewById(R.id.ll_section).getVisibility() == View.VISIBLE
					? ((TextView) row.findViewById(R.id.tv_section_title)).getText().toString()
					: ((TextView) row.findViewById(R.id.tv_item_upload_file_name)).getText() + shown(row, R.id.tv_status)
							+ shown(row, R.id.tv_item_upload_file_size));
		}
		return rows;
	}

	/** The song's row on the music page. */
	private View row(String title) {
		ListView page = (ListView) musicPage().findViewById(R.id.lv_upload_list);
		for (int i = 0; i < page.getChildCount(); i++) {
			// Both the name and a visible item block must match, so a child showing only a section
			// header is never returned.
			if (title.equals(((TextView) page.getChildAt(i).findViewById(R.id.tv_item_upload_file_name)).getText().toString())
					&& page.getChildAt(i).findViewById(R.id.ll_item).getVisibility() == View.VISIBLE) {
				return page.getChildAt(i);
			}
		}
		throw new AssertionError("no row for " + title);
	}

	/** The count of unfinished uploads on the home screen's upload tab after its next update, "" when it is hidden. */
	private String badge() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TextView badge = (TextView) home.findViewById(R.id.tv_bottombar_center_num);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	/** The row at this place, which stays as it is while half a second passes. */
	private String staysStill(int place) throws Exception {
		// The pause is real time, letting the upload threads run. Equal rows before and after show
		// that nothing moved; for example, a paused song's sent bytes stay the same.
		String row = rows().get(place);
		Thread.sleep(500);
		assertEquals(row, rows().get(place));
		return row;
	}

	private static void uploadedWhole(FileUploadModel upload) throws Exception {
		// Fetches the stored copy from the record's resource URL and compares it byte for byte
		// with the local file. This also proves the record was given a URL.
		InputStream uploaded = new URL(upload.getRes_url()).openStream();
		assertArrayEquals(Files.readAllBytes(new File(upload.getLocalfilepath()).toPath()), IOUtils.toByteArray(uploaded));
		uploaded.close();
	}

	@Test
	public void listsUploadingAndFinishedSongsWithTheirProgressAndCount() throws Exception {
		// The large song is queued first so that it is still uploading when the small one
		// finishes. The wait is for the small song's finished row, not for a fixed time.
		queue("大歌", 5000000);
		queue("小歌", 100000);
		waitFor(() -> rows().contains("小歌 0.1MB"));
		List<String> rows = rows();
		assertEquals("正在上传", rows.get(0));
		// Progress shows sent and total size. The sent amount depends on timing, so only its form
		// is checked.
		assertTrue(rows.get(1), rows.get(1).matches("大歌 [0-9.]+MB/4.77MB"));
		assertEquals(Arrays.asList("上传成功", "小歌 0.1MB"), rows.subList(2, 4));
		// One unfinished upload gives a badge of 1. Once both songs finish, the badge is hidden
		// and reads as empty.
		assertEquals("1", badge());

		waitFor(() -> rows().equals(Arrays.asList("上传成功", "小歌 0.1MB", "大歌 4.77MB")));
		assertEquals("", badge());
	}

	@Test
	public void aWaitingSongPausedStaysUntilResumed() throws Exception {
		betweenTaps();
		// Queuing MAX_CONNECTIONS large songs before the song under test places that song beyond
		// that count.
		for (int i = 1; i <= UploadManager.MAX_CONNECTIONS; i++) {
			queue("第" + i + "首", 5000000);
		}
		FileUploadModel waiting = queue("第六首", 2000000);
		// Called only so the page refreshes and row() can find the newly queued song.
		rows();
		tap(row("第六首").findViewById(R.id.circleprogress));
		waitFor(() -> badge().equals("1"));
		// A badge of 1 means every other upload has finished, so the paused song is the only
		// unfinished one. Its sent bytes do not move while it stays paused.
		assertTrue(staysStill(1).matches("第六首 暂停 [0-9.]+MB/1.91MB"));
		assertEquals("上传成功", rows().get(2));

		// A second tap on the same progress circle resumes the song, and the server must then hold
		// the whole 2000000 bytes.
		tap(row("第六首").findViewById(R.id.circleprogress));
		waitFor(() -> rows().subList(0, 2).equals(Arrays.asList("上传成功", "第六首 1.91MB")));
		uploadedWhole(waiting);
	}

	@Test
	public void aPartThatFailsOffersARetryThatSendsTheWholeSong() throws Exception {
		FileUploadModel upload = queue("大歌", 10000000);
		File song = new File(upload.getLocalfilepath()), away = new File(song.getPath() + ".away");
		assertTrue(song.renameTo(away)); // the memory card is taken out
		// With the file gone while it uploads, the song lands under the failed section with a
		// retry label. The badge is hidden, so a failed upload is not counted as unfinished.
		waitFor(() -> rows().equals(Arrays.asList("上传失败", "大歌 重新上传")));
		assertEquals("", badge());

		// The file is put back before the retry tap. uploadedWhole then checks that the server
		// holds all 10000000 bytes, not only the parts sent after the failure.
		assertTrue(away.renameTo(song));
		tap(row("大歌").findViewById(R.id.circleprogress));
		waitFor(() -> rows().equals(Arrays.asList("上传成功", "大歌 9.54MB")));
		uploadedWhole(upload);
	}

	@Test
	public void aPartThatTimesOutIsSentAgainOnceTheServerAnswersUnlessPaused() throws Exception {
		StubServer.stop();
		FileUploadModel upload;
		try {
			upload = queue("夜曲", 600000);
			// Three samples 100 ms apart show the song at 0MB of 0.57MB (600000 bytes), still
			// uploading rather than failed while the server is down.
			for (int i = 0; i < 3; i++) {
				assertEquals(Arrays.asList("正在上传", "夜曲 0MB/0.57MB"), rows());
				Thread.sleep(100);
			}
			// The second song is queued and paused while the server is still away. The finally
			// block restarts the server even if an assertion throws.
			queue("小歌", 100000);
			rows();
			tap(row("小歌").findViewById(R.id.circleprogress));
		} finally {
			StubServer.start();
		}
		// Once the server answers, the first song completes, while the paused song stays at 0MB
		// and is still in the uploading section.
		waitFor(() -> rows().equals(Arrays.asList("正在上传", "小歌 暂停 0MB/0.1MB", "上传成功", "夜曲 0.57MB")));
		assertEquals("小歌 暂停 0MB/0.1MB", staysStill(1));
		uploadedWhole(upload);
	}

	@Test
	public void videosQueuedWhileTheServerIsAwayGoUpOnceItAnswers() throws Exception {
		StubServer.stop();
		try {
			for (int i = 1; i <= UploadManager.MAX_CONNECTIONS; i++) { // each with its thumbnail, as VideoUploadActivity queues it
				File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/clip" + i + ".mp4");
				File thumb = new File(clip.getPath() + ".png");
				clip.getParentFile().mkdirs();
				Files.write(clip.toPath(), new byte[1000]);
				Files.write(thumb.toPath(), new byte[100]);
				VideoModel video = new VideoModel();
				video.setPlayurl(clip.getPath());
				assertTrue(UploadUtils.getInstance(app()).insertVideo(
						FileUploadModel.parseToFileUploadModel(video, "短片" + i, thumb.getPath(), "1001", "12", "31")));
			}
			// Each badge() call idles the main looper for a second while the server is down. Once
			// the server is back, an empty badge means every video has finished.
			for (int i = 0; i < 5; i++) { // each thumbnail's part fails; the video goes up without it
				badge();
				Thread.sleep(100);
			}
		} finally {
			StubServer.start();
		}
		waitFor(() -> badge().isEmpty());
	}

	@Test
	public void afterTheScreenTurnsEditAndSelectAllReachThePageShown() throws Exception {
		queue("小歌", 100000);
		// The activity is built through a controller so that it can be recreated. recreate()
		// yields a new activity, whose fragments are then reached again through uploadTab().
		ActivityController<NewHomeActivity> screen = Robolectric.buildActivity(NewHomeActivity.class, home.getIntent()).setup();
		home = screen.get();
		tap(home, R.id.tv_home_tab_upload);
		waitFor(() -> rows().equals(Arrays.asList("上传成功", "小歌 0.1MB")));
		home = screen.recreate().get(); // the phone is turned
		tap(home, R.id.tv_home_tab_upload);
		// Top right enters edit mode and top left selects all. A count of 1 on the page shown
		// proves that both buttons act on the recreated fragments.
		tap(uploadTab().findViewById(R.id.btn_titlebar_top_right));
		tap(uploadTab().findViewById(R.id.btn_titlebar_top_left));
		assertEquals("删除(1)", text(musicPage(), R.id.btn_delete_select));
	}

	@Test
	public void deletesTheSelectedRecordsOnly() throws Exception {
		queue("夜曲", 100000);
		queue("小歌", 100000);
		waitFor(() -> rows().equals(Arrays.asList("上传成功", "小歌 0.1MB", "夜曲 0.1MB")));
		tap(uploadTab().findViewById(R.id.btn_titlebar_top_right));
		Button delete = (Button) musicPage().findViewById(R.id.btn_delete_select);
		// Alpha 128 shows the delete button half transparent while nothing is selected; it becomes
		// 255 once something is.
		assertEquals(128, Color.alpha(delete.getCurrentTextColor()));
		tap(uploadTab().findViewById(R.id.btn_titlebar_top_left));
		assertEquals("删除(2)", delete.getText().toString());
		assertEquals(255, Color.alpha(delete.getCurrentTextColor()));
		// Tapping a selected item clears it, so the count drops from 2 to 1 and only the other
		// song is deleted.
		tap(row("夜曲").findViewById(R.id.ll_item));
		assertEquals("删除(1)", delete.getText().toString());
		tap(delete);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_alertdialog_ensure));
		assertEquals(Arrays.asList("上传成功", "夜曲 0.1MB"), rows());
		assertEquals("删除", ((TextView) uploadTab().findViewById(R.id.btn_titlebar_top_right)).getText().toString());

		tap(uploadTab().findViewById(R.id.btn_titlebar_top_right));
		assertEquals("删除", delete.getText().toString());
		assertEquals(128, Color.alpha(delete.getCurrentTextColor()));

		// The same rows after a new process and a fresh login show that the deletion reached the
		// stored records, not just the list on screen.
		newProcess();
		home = loggedIn();
		tap(home, R.id.tv_home_tab_upload);
		assertEquals(Arrays.asList("上传成功", "夜曲 0.1MB"), rows());
	}

	@Test
	public void aQueuedSongGoesUpInPartsAndJoinsItsCategory() throws Exception {
		FileUploadModel upload = queue("夜曲", 600000);
		waitFor(() -> rows().equals(Arrays.asList("上传成功", "夜曲 0.57MB")));
		uploadedWhole(upload);

		betweenTaps();
		// Opens the category the song was queued under and waits until its list holds a MusicModel
		// with the song's title.
		FCActivityManager.showMusicCateDetailsActivityForResult(home, "1001", "11", "22", "民谣", 1);
		final MusicCateDetailsActivity category = next(MusicCateDetailsActivity.class);
		final ListView songs = ((PullToRefreshListView) category.findViewById(R.id.lv_cate_details)).getRefreshableView();
		waitFor(() -> {
			for (int i = 0; i < songs.getCount(); i++) {
				if (songs.getItemAtPosition(i) instanceof MusicModel
						&& "夜曲".equals(((MusicModel) songs.getItemAtPosition(i)).getTitle())) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void loggingOffOrALoginElsewherePausesTheUploads() throws Exception {
		tap(home, R.id.tv_home_tab_more);
		betweenTaps();
		queue("大歌", 10000000);
		// Logging off while the song uploads pauses it, and after logging back in its row must
		// stay still.
		tap(home, R.id.btn_log_off);
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.et_username, "tester");
		type(login, R.id.et_password, "123456");
		tap(login, R.id.btn_login);
		home = next(NewHomeActivity.class);
		tap(home, R.id.tv_home_tab_upload);
		assertTrue(staysStill(1).matches("大歌 暂停 [0-9.]+MB/9.54MB"));

		tap(row("大歌").findViewById(R.id.circleprogress));
		final List<Message> answered = new ArrayList<Message>();
		// A login through the API from outside the app gives the same account a new session. The
		// wait for two handler messages lets that request finish.
		new WebServiceAPI(app()).apiLogin(new Handler() { // the same account logs in on another phone
			public void handleMessage(Message message) {
				answered.add(message);
			}
		}, "tester", "123456");
		waitFor(() -> answered.size() == 2);
		waitFor(() -> rows().get(1).startsWith("大歌 暂停")); // its next part was refused
		betweenTaps();
		FCActivityManager.showCateActivity(home, "1001", "14", "whisper", "私语");
		next(WhisperActivity.class);
		// Opening the whisper column makes a request under the old session, which shows this toast
		// and returns to the login screen. The song is still paused afterwards.
		waitFor(() -> "您的账号在其他地方登陆，请重新登陆".equals(toast()));
		next(LoginActivity.class);
		assertTrue(staysStill(1).matches("大歌 暂停 [0-9.]+MB/9.54MB"));
	}
}
