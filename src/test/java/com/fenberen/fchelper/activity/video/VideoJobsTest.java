/*
 * Runs the shared category tests from CategoryJobs on the video section and adds tests of a single
 * category's screen. A category is opened by tapping its row, and each test waits until the
 * expected number of videos is listed. The tests cover paging, deleting, moving and uploading. The
 * upload test registers a video with the media store and the metadata retriever before the picker
 * reads it, then checks that the refreshed category shows server URLs for both the video and its
 * thumbnail.
 */
package com.fenberen.fchelper.activity.video;

import static com.fenberen.fchelper.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore.Video.Media;
import android.widget.GridView;
import android.widget.ListView;

import com.fenberen.fchelper.PhoneMedia;
import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.CategoryJobs;
import com.fenberen.fchelper.bean.VideoModel;
import com.fenberen.fchelper.utils.ImageUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * V1-V8 on app 1001's video section: its categories (V1-V4, CategoryJobs), a category's videos, and a
 * video uploaded from the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest extends CategoryJobs<VideoCateActivity> {

	/**
	 * Passes this section's activity class and fixed values to CategoryJobs, which uses them for
	 * the shared section tests.
	 */
	public VideoJobsTest() {
		super(VideoCateActivity.class, "12", "video", "视频", R.id.tv_subtitle, "个", "短片", 11, "教程");
	}

	private VideoCateDetailsActivity openCategory(String name, int videos) throws Exception {
		tapRow(list, row(list, name));
		VideoCateDetailsActivity details = next(VideoCateDetailsActivity.class);
		// Waits for the count and for at least one laid-out child, because later steps look up
		// rows that are on screen.
		waitFor(() -> videos(details) == videos && rows(details).getChildCount() > 0);
		return details;
	}

	private static PullToRefreshListView pullList(VideoCateDetailsActivity details) {
		return (PullToRefreshListView) details.findViewById(R.id.lv_cate_details);
	}

	private static ListView rows(VideoCateDetailsActivity details) {
		return pullList(details).getRefreshableView();
	}

	/** The videos listed, without the list's loading header and footer. */
	private static int videos(VideoCateDetailsActivity details) {
		ListView rows = rows(details);
		// For example, an adapter count of 12 with one header view and one footer view gives 10
		// videos.
		return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	@Test
	public void browsesACategoryPageByPage() throws Exception { // V5
		openSection(loggedIn());
		VideoCateDetailsActivity details = openCategory("短片", 10);
		assertEquals("短片", text(details, R.id.tv_titlebar_top_center));
		assertEquals("日落", text(row(rows(details), "海边日落"), R.id.tv_subtitle));
		// Pulling with false loads the next page. The category holds 11 videos, so the second page
		// adds one.
		pull(pullList(details), false);
		waitFor(() -> videos(details) == 11);
	}

	@Test
	public void deletesTheSelectedVideos() throws Exception { // V6
		openSection(loggedIn());
		VideoCateDetailsActivity details = openCategory("短片", 10);
		tap(details, R.id.btn_titlebar_top_right);
		tapRow(rows(details), row(rows(details), "海边日落"));
		assertEquals("删除(1)", text(details, R.id.btn_bottombar_right));
		tap(details, R.id.btn_bottombar_right);
		tap(popup().findViewById(R.id.btn_ensure_delete_media));
		// The list drops to 9 straight after the confirmation, without a reload.
		assertEquals(9, videos(details));

		pull(pullList(details), false); // the next page starts after the videos still listed
		waitFor(() -> videos(details) == 10);
	}

	@Test
	public void movesTheSelectedVideosToAnotherCategory() throws Exception { // V7
		openSection(loggedIn());
		VideoCateDetailsActivity details = openCategory("短片", 10);
		tap(details, R.id.btn_titlebar_top_right);
		tapRow(rows(details), row(rows(details), "海边日落"));
		tapRow(rows(details), row(rows(details), "短片3"));
		VideoCateDetailsActivity target = moveTo(details, "教程", 2);
		waitFor(() -> videos(target) == 3);
		back(target);
		// The counts are read on the section list after going back, so the move must have reached
		// the server and not only the open screen.
		waitFor(() -> counts("教程", 3) && counts("短片", 9));
	}

	@Test
	public void uploadsAVideoWithItsThumbnailIntoTheCategory() throws Exception { // V8
		// a video on the phone, as MediaStore lists it and as its decoder shows its middle frame
		File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/clip.mp4");
		clip.getParentFile().mkdirs();
		RandomAccessFile bytes = new RandomAccessFile(clip, "rw");
		// Setting the length gives a 1000000-byte file without writing any data, matching the SIZE
		// given to the media store below.
		bytes.setLength(1000000);
		bytes.close();
		String path = clip.getPath();
		PhoneMedia.register();
		PhoneMedia.add(Media.EXTERNAL_CONTENT_URI, Media.DISPLAY_NAME, "clip.mp4", Media.DATA, path,
				Media.SIZE, "1000000");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		// The frame is registered at 1000000 microseconds, which is 1000 ms, the middle of the
		// 2000 ms duration set above.
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));

		openSection(loggedIn());
		VideoCateDetailsActivity details = openCategory("教程", 1);
		tap(details, R.id.rl_upload);
		VideoUploadActivity upload = next(VideoUploadActivity.class);
		GridView grid = (GridView) upload.findViewById(R.id.gv_video);
		waitFor(() -> new File(new ImageUtils().getThumbPNGFilePath(path)).length() > 0); // the picker made its thumbnail
		tapRow(grid, grid.getChildAt(0));
		tap(upload, R.id.tv_upload);
		type(popup(), R.id.et_actor, "海边");
		tap(popup().findViewById(R.id.btn_ensure_upload));
		// The toast confirms that the video was queued, not that it was uploaded; the upload
		// itself is awaited through the log below.
		assertEquals("成功添加到上传列表。", toast());
		returnTo(details, upload);

		waitFor(() -> ShadowLog.getLogsForTag("UploadListFragment").size() == 1); // "Add Success"
		// Pulling with true refreshes from the top, which brings in the uploaded video and makes
		// two.
		pull(pullList(details), true);
		waitFor(() -> videos(details) == 2);
		VideoModel video = (VideoModel) row(rows(details), "海边").getTag();
		// Both links must be server file URLs with the right extensions, so neither the video nor
		// its thumbnail kept a local path.
		assertTrue(video.getPlayurl().matches("http://upload-server.example/files/.*\\.mp4"));
		assertTrue(video.getPicture().matches("http://upload-server.example/files/.*\\.png"));
	}
}
