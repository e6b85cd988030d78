/*
 * Checks the home screen's three tabs and the badge for unfinished uploads. One test switches to
 * More, recreates the activity, and expects it to start again on the app list with one tab's
 * content shown at a time. The other walks through all tabs, checking which is selected and which
 * content is visible. It then queues and pauses an upload so the badge shows 1, and restarts it
 * until the badge hides.
 */
package com.fenberen.fchelper.activity;

import static com.fenberen.fchelper.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.upload.UploadUtils;
import com.fenberen.fchelper.bean.FileUploadModel;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** H1: the home tabs (my apps, uploads, more) and the badge with the count of unfinished uploads. */
@RunWith(RobolectricTestRunner.class)
public class NewHomeActivityTest {

	@Before
	public void seed() throws Exception {
		server();
	}

	/** The system recreates the home screen (a rotation) while the More tab shows. */
	@Test
	public void aRecreatedHomeShowsOneTabAtATime() throws Exception {
		loggedIn();
		// Built through a controller rather than taken from loggedIn, so recreate() can be called
		// on the same instance that showed the More tab.
		ActivityController<NewHomeActivity> controller = Robolectric.buildActivity(NewHomeActivity.class,
				new Intent(app(), NewHomeActivity.class)).setup();
		tap(controller.get(), R.id.tv_home_tab_more);
		NewHomeActivity home = controller.recreate().get();
		assertTrue(home.findViewById(R.id.lv_app).isShown());
		assertFalse(home.findViewById(R.id.ll_item_about_us).isShown());
		tap(home, R.id.tv_home_tab_more);
		assertTrue(home.findViewById(R.id.ll_item_about_us).isShown());
		assertFalse(home.findViewById(R.id.lv_app).isShown());
		// Exactly two children after recreation and another tap, so switching tabs on the
		// recreated screen leaves no extra fragment views in the container.
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.fragment_container)).getChildCount());
	}

	@Test
	public void switchesTabsAndCountsUnfinishedUploadsOnTheBadge() throws Exception {
		NewHomeActivity home = loggedIn();
		final TextView badge = (TextView) home.findViewById(R.id.tv_bottombar_center_num);
		// With nothing queued yet the badge must be hidden.
		assertFalse(badge.isShown());
		assertTrue(home.findViewById(R.id.lv_app).isShown());
		tap(home, R.id.tv_home_tab_upload);
		assertTrue(home.findViewById(R.id.tv_home_tab_upload).isSelected());
		assertTrue(home.findViewById(R.id.viewpager).isShown());
		assertFalse(home.findViewById(R.id.lv_app).isShown());
		tap(home, R.id.tv_home_tab_more);
		assertTrue(home.findViewById(R.id.tv_home_tab_more).isSelected());
		assertTrue(home.findViewById(R.id.ll_item_about_us).isShown());
		assertFalse(home.findViewById(R.id.viewpager).isShown());
		tap(home, R.id.tv_home_tab_myapp);
		assertTrue(home.findViewById(R.id.tv_home_tab_myapp).isSelected());
		assertFalse(home.findViewById(R.id.tv_home_tab_more).isSelected());
		assertTrue(home.findViewById(R.id.lv_app).isShown());
		assertFalse(home.findViewById(R.id.ll_item_about_us).isShown());

		// a song of three parts is queued (as the music upload screen does) and paused (as the upload list does)
		File song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
		RandomAccessFile file = new RandomAccessFile(song, "rw");
		// 600000 bytes make three parts when each part holds at most 256000 bytes: 256000, 256000
		// and 88000.
		file.setLength(600000);
		file.close();
		FileUploadModel upload = new FileUploadModel();
		upload.setUid("1");
		upload.setAppid("1001");
		upload.setColumnid("11");
		upload.setCateid("21");
		upload.setTitle("新歌");
		upload.setFiletype("music");
		upload.setFilesize("600000");
		upload.setRangepos("0");
		upload.setLocalfilepath(song.getPath());
		upload.setRemotefilename("song.mp3");
		upload.setUpload_status("uploading");
		UploadUtils uploads = UploadUtils.getInstance(home);
		// insert returns true once the task is in the list. Pausing it leaves one unfinished
		// upload, which the badge shows as "1" after one second of main looper work.
		assertTrue(uploads.insert(upload));
		uploads.pause(upload);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(badge.isShown());
		assertEquals("1", badge.getText().toString());
		// Restarting lets the upload run to its end. Each check idles the main looper for one
		// second so that posted updates can reach the badge, and the loop ends when the badge
		// hides.
		uploads.start(upload);
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return !badge.isShown();
		});
	}
}
