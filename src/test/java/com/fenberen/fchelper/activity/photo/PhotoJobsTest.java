/*
 * Runs CategoryJobs' category checks on app 1001's photo column and adds tests for a category's
 * photos and for uploads. photo() writes a JPEG into the camera folder, album() lists such files
 * in MediaStore as one album, and pick() goes from an upload entry through that album to the photo
 * grid to select photos. The tests cover paging, deleting and moving photos, uploads from a
 * category or from home into a chosen app and category, and refusing a file already uploaded.
 */
package com.fenberen.fchelper.activity.photo;

import static com.fenberen.fchelper.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fenberen.fchelper.PhoneMedia;
import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.ChooseAppActivity;
import com.fenberen.fchelper.activity.CategoryJobs;
import com.fenberen.fchelper.activity.ChooseAppCateActivity;
import com.fenberen.fchelper.activity.NewHomeActivity;
import com.fenberen.fchelper.bean.PhotoModel;
import com.fenberen.fchelper.utils.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * P1-P9 on app 1001's photo section: its categories (P1-P4, CategoryJobs), a category's photos, and
 * uploads of the phone's photos into a category, from the category or from home.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest extends CategoryJobs<PhotoCateActivity> {

	public PhotoJobsTest() {
		super(PhotoCateActivity.class, "13", "photo", "图片", R.id.tv_count, "张", "风景", 16, "人物");
	}

	private PhotoCateDetailsActivity openCategory(String name, final int photos) throws Exception {
		tapRow(list, row(list, name));
		PhotoCateDetailsActivity details = next(PhotoCateDetailsActivity.class);
		final GridView grid = grid(details).getRefreshableView();
		// Both counts are needed: the adapter's count shows the page loaded, and the child count
		// shows the grid laid out cells for the getChildAt taps.
		waitFor(() -> grid.getAdapter().getCount() == photos && grid.getChildCount() > 0);
		return details;
	}

	private static PullToRefreshGridView grid(PhotoCateDetailsActivity details) {
		return (PullToRefreshGridView) details.findViewById(R.id.gv_photo_cate_details);
	}

	/** A JPEG picture in the phone's camera folder, padded to size bytes when size is not 0. */
	private static String photo(String name, int size) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		file.getParentFile().mkdirs();
		// A blank 64 by 48 RGB image saved as JPEG; with size 0 the file stays as written.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		if (size > 0) {
			RandomAccessFile padded = new RandomAccessFile(file, "rw");
			// setLength grows the file to exactly size bytes, for example 1024 * 1024 = 1048576.
			padded.setLength(size);
			padded.close();
		}
		return file.getPath();
	}

	/** The phone's album "Camera" with these photos, as MediaStore lists them. */
	private static void album(String... paths) {
		PhoneMedia.register();
		for (int i = 0; i < paths.length; i++) {
			// Ids start at 1 and every photo shares bucket id "7", so the album list holds the
			// single album that pick waits for.
			PhoneMedia.add(Media.EXTERNAL_CONTENT_URI, Media._ID, String.valueOf(i + 1), Media.BUCKET_ID, "7",
					Media.BUCKET_DISPLAY_NAME, "Camera", Media.DATA, paths[i]);
		}
	}

	/** From the category's upload strip through the album to the photo picker, with the first n photos chosen. */
	private PhotoBucketDetailsActivity pick(View upload, int n) throws Exception {
		tap(upload);
		PhotoBucketActivity albums = next(PhotoBucketActivity.class);
		ListView buckets = (ListView) albums.findViewById(R.id.lv_photo_bucket);
		waitFor(() -> buckets.getChildCount() == 1);
		tapRow(buckets, row(buckets, "Camera"));
		PhotoBucketDetailsActivity picker = next(PhotoBucketDetailsActivity.class);
		GridView photos = (GridView) picker.findViewById(R.id.gv_photo_bucket_details);
		waitFor(() -> photos.getChildCount() > 0);
		// Taps the first n cells in grid order, so n cannot be more than the cells laid out.
		for (int i = 0; i < n; i++) {
			tapRow(photos, photos.getChildAt(i));
		}
		return picker;
	}

	@Test
	public void browsesACategoryPageByPage() throws Exception { // P5
		openSection(loggedIn());
		// 15 photos on the first page, and the sixteenth after pulling from the end.
		PhotoCateDetailsActivity details = openCategory("风景", 15);
		assertEquals("风景", text(details, R.id.tv_titlebar_top_center));
		pull(grid(details), false);
		waitFor(() -> grid(details).getRefreshableView().getAdapter().getCount() == 16);
	}

	@Test
	public void deletesTheSelectedPhotos() throws Exception { // P6
		openSection(loggedIn());
		PhotoCateDetailsActivity details = openCategory("风景", 15);
		GridView grid = grid(details).getRefreshableView();
		tap(details, R.id.btn_titlebar_top_right);
		tapRow(grid, grid.getChildAt(0));
		assertEquals("删除(1)", text(details, R.id.btn_bottombar_right));
		tap(details, R.id.btn_bottombar_right);
		assertEquals("确认删除图片？", text(popup(), R.id.tv_pop_delete_title));
		tap(popup().findViewById(R.id.btn_ensure_delete_media));
		// 14 is read right after confirming, without waiting, so the deleted photo leaves the
		// adapter at once.
		assertEquals(14, grid.getAdapter().getCount());

		pull(grid(details), false); // the next page starts after the photos still shown
		// 16 - 1 = 15 photos remain, so the page fetched from offset 14 brings the last one.
		waitFor(() -> grid.getAdapter().getCount() == 15);
	}

	@Test
	public void movesTheSelectedPhotosToAnotherCategory() throws Exception { // P7
		openSection(loggedIn());
		PhotoCateDetailsActivity details = openCategory("风景", 15);
		GridView grid = grid(details).getRefreshableView();
		tap(details, R.id.btn_titlebar_top_right);
		tapRow(grid, grid.getChildAt(0));
		tapRow(grid, grid.getChildAt(1));
		// Two are moved into 人物, which held one, so the target shows 3. After going back, the
		// section counts 3 there and 16 - 2 = 14 in 风景.
		PhotoCateDetailsActivity target = moveTo(details, "人物", 2);
		waitFor(() -> grid(target).getRefreshableView().getAdapter().getCount() == 3);
		back(target);
		waitFor(() -> counts("人物", 3) && counts("风景", 14));
	}

	@Test
	public void uploadsPhotosFromThePhonesAlbumIntoTheCategory() throws Exception { // P8
		// one small enough to go as it is, one of 1 MiB that is made smaller first
		album(photo("sea.jpg", 0), photo("hill.jpg", 1024 * 1024));
		openSection(loggedIn());
		// 人物 holds one photo before the upload, so the two added make 3.
		PhotoCateDetailsActivity details = openCategory("人物", 1);
		PhotoBucketDetailsActivity picker = pick(details.findViewById(R.id.rl_muisc_upload), 2);
		// When opened from a category, the picker hides its app and category row, since the target
		// is already set.
		assertEquals(View.GONE, picker.findViewById(R.id.rl_app_info).getVisibility());
		assertEquals("上传(2)", text(picker, R.id.tv_upload));
		tap(picker, R.id.tv_upload);
		waitFor(() -> "成功添加2张图片到上传列表".equals(toast()));
		assertTrue(picker.isFinishing());

		// Two log entries, one for each photo added to the list.
		waitFor(() -> ShadowLog.getLogsForTag("UploadListFragment").size() == 2); // "Add Success"
		pull(grid(details), true);
		GridView grid = grid(details).getRefreshableView();
		waitFor(() -> grid.getAdapter().getCount() == 3);
		// Index 2 comes after the one photo the category held, so it is a new upload, and its
		// original photo is served from the upload server.
		assertTrue(((PhotoModel) grid.getAdapter().getItem(2)).getOriphoto().startsWith("http://upload-server.example/files/"));
	}

	@Test
	public void photosAlreadyUploadedToTheCategoryAreNotQueuedAgain() throws Exception {
		album(photo("sea.jpg", 0));
		openSection(loggedIn());
		PhotoCateDetailsActivity details = openCategory("人物", 1);
		tap(pick(details.findViewById(R.id.rl_muisc_upload), 1), R.id.tv_upload);
		waitFor(() -> "成功添加1张图片到上传列表".equals(toast()));
		waitFor(() -> ShadowLog.getLogsForTag("UploadListFragment").size() == 1);

		PhotoBucketDetailsActivity again = pick(details.findViewById(R.id.rl_muisc_upload), 1);
		Thread.sleep(3000); // the upload button takes one tap in three seconds
		tap(again, R.id.tv_upload);
		// Read right after the tap, since the duplicate is refused at once.
		assertEquals("该分类已上传过同名文件，请在上传列表删除该条记录后再尝试上传", toast());
	}

	@Test
	public void uploadsPhotosFromHomeIntoTheChosenAppAndCategory() throws Exception { // P9
		album(photo("sea.jpg", 0));
		NewHomeActivity home = loggedIn();
		// The account has a single app, and the picker's first target comes from it.
		waitFor(() -> MyApplication.getInstance().getAppList().size() == 1);
		tap(home, R.id.btn_titlebar_top_right);
		// Here pick taps the menu's photo entry rather than a category's strip, so the picker
		// shows its app and category row.
		PhotoBucketDetailsActivity picker = pick(popup().findViewById(R.id.tv_photo), 1);
		waitFor(() -> "风景".equals(text(picker, R.id.tv_app_cate_name)));
		assertEquals("蜂巢电台", text(picker, R.id.tv_app_name));

		tap(picker, R.id.rl_app_info);
		ChooseAppActivity apps = next(ChooseAppActivity.class);
		ListView appList = ((PullToRefreshListView) apps.findViewById(R.id.lv_app))
				.getRefreshableView();
		waitFor(() -> row(appList, "蜂巢电台") != null);
		tapRow(appList, row(appList, "蜂巢电台"));
		ChooseAppCateActivity cateChoice = next(ChooseAppCateActivity.class);
		ListView cateList = (ListView) cateChoice.findViewById(R.id.lv_cate);
		waitFor(() -> row(cateList, "人物") != null);
		tapRow(cateList, row(cateList, "人物"));
		tap(cateChoice, R.id.tv_choose);
		returnTo(apps, cateChoice);
		returnTo(picker, apps);
		assertEquals("人物", text(picker, R.id.tv_app_cate_name));

		tap(picker, R.id.tv_upload);
		waitFor(() -> "成功添加1张图片到上传列表".equals(toast()));
		waitFor(() -> ShadowLog.getLogsForTag("UploadListFragment").size() == 1);
		openSection(home);
		// Reopening the section shows 人物 grown from one photo to two.
		assertTrue(counts("人物", 2));
	}
}
