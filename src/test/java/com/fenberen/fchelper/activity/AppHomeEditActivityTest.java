/*
 * Drives the screen that creates and edits an app. On the camera and album paths, each device
 * request is handled by answer(), which writes a real picture where the app asked and returns
 * RESULT_OK; the build button then sends the app to the server. PhoneMedia is registered empty
 * before each test, so the content uri handed to the camera resolves to a file. The validation
 * test runs its checks in order on one screen and ends with the server stopped, then restarted in
 * a finally block so later tests still reach it.
 */
package com.fenberen.fchelper.activity;

import static com.fenberen.fchelper.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberen.fchelper.PhoneMedia;
import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.photo.PhotoCateActivity;
import com.fenberen.fchelper.bean.AppModel;
import com.fenberen.fchelper.stubs.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** H8: create an app with a name and an icon (camera or album, then crop); H9: the edit mode. */
@RunWith(RobolectricTestRunner.class)
public class AppHomeEditActivityTest {

	/**
	 * The picture every camera or crop answer writes. Its length is later compared with the file
	 * the crop request points at.
	 */
	private static final File PICTURE = new File("stubs/data/files/cover.png");

	@Before
	public void seed() throws Exception {
		server();
		// Clears the media tables and registers the provider. PhoneMedia keeps its rows in a
		// static map, so without this, rows from an earlier test would remain.
		PhoneMedia.register();
	}

	@Test
	public void createsAnAppWithACameraIconAndListsItCompiling() throws Exception {
		NewHomeActivity home = loggedIn();
		tap(home, R.id.rl_home_found_app);
		AppHomeEditActivity edit = next(AppHomeEditActivity.class);
		type(edit, R.id.et_app_name, "我的电台");
		tap(edit, R.id.rciv_login_icon);
		// The popup's left item picks the camera. Its request carries EXTRA_OUTPUT, the place
		// answer() writes the picture to.
		tap(popup().findViewById(R.id.ll_in_popup_left));
		Intent camera = sent();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		answer(edit, camera, (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null);
		Intent crop = sent();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A file of PICTURE's length shows that the crop reads the same file the camera answer
		// wrote.
		assertEquals(PICTURE.length(), new File(crop.getData().getPath()).length());
		// The crop is answered like the camera: the picture is written to the crop's own "output"
		// extra, and no data intent is returned.
		answer(edit, crop, (Uri) crop.getParcelableExtra("output"), null);

		tap(edit, R.id.btn_build_app);
		waitFor(edit::isFinishing);
		assertEquals("正在提交生成...", toast());
		returnTo(home, edit);
		final ListView rows = ((PullToRefreshListView) home.findViewById(R.id.lv_app)).getRefreshableView();
		// Back on home, the list must grow past three children before the new row can be found.
		waitFor(() -> rows.getChildCount() > 3);
		View row = row(rows, "我的电台");
		assertTrue(row.findViewById(R.id.tv_hint_compiling).isShown());
		// An icon url under the upload server's files prefix shows that the picture was uploaded
		// before the app was created.
		assertTrue(((AppModel) row.getTag()).getIcon_512().startsWith("http://upload-server.example/files/"));
	}

	@Test
	public void refusesAnEmptyOrLongNameAMissingIconANameTakenAndEndsTheWaitWithoutNetwork() throws Exception {
		tap(loggedIn(), R.id.rl_home_found_app);
		AppHomeEditActivity edit = next(AppHomeEditActivity.class);
		tap(edit, R.id.btn_build_app);
		assertEquals("请输入应用名称。", toast());
		// Eleven characters, one past the ten-character limit the toast names.
		type(edit, R.id.et_app_name, "一二三四五六七八九十一");
		tap(edit, R.id.btn_build_app);
		assertEquals("应用名称不能超过10个字。", toast());
		type(edit, R.id.et_app_name, "蜂巢电台");
		tap(edit, R.id.rciv_login_icon);
		tap(popup().findViewById(R.id.ll_in_popup_left));
		// A cancelled camera result must start no crop and leave the icon unset, so the next build
		// tap reports the missing icon.
		shadowOf(edit).receiveResult(sent(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(app()).getNextStartedActivity());
		tap(edit, R.id.btn_build_app);
		assertEquals("请上传一张图片作为应用图标。", toast());

		tap(edit, R.id.rciv_login_icon);
		tap(popup().findViewById(R.id.ll_in_popup_right));
		Intent album = sent();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// Item 1 of the external images table. The album returns it as the data of its result
		// intent, so answer() gets no place to write to.
		Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
		answer(edit, album, null, new Intent().setData(picked));
		Intent crop = sent();
		assertEquals(picked, crop.getData());
		answer(edit, crop, (Uri) crop.getParcelableExtra("output"), null);
		tap(edit, R.id.btn_build_app);
		// 蜂巢电台 is the seed app's name, so the build is refused and the screen must stay open.
		waitFor(() -> "已有同名的应用".equals(toast()));
		assertFalse(edit.isFinishing());

		// With the server down, the build must end with the network toast and close its waiting
		// dialog. Restarting in finally keeps the server up for later tests even if an assertion
		// fails.
		StubServer.stop();
		try {
			tap(edit, R.id.btn_build_app);
			waitForToast("网络连接失败，请检查网络设置");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void editModeShowsTheSectionsAndOpensTheirCategories() throws Exception {
		NewHomeActivity home = loggedIn();
		betweenTaps();
		// Opening the screen with an app id, name and icon url puts it in 编辑应用 mode, which hides
		// the name field and the build button.
		FCActivityManager.showAppHomeEditActivity(home, "1001", "蜂巢电台", "http://upload-server.example/files/cover.png");
		final AppHomeEditActivity edit = next(AppHomeEditActivity.class);
		assertEquals("编辑应用", ((TextView) edit.findViewById(R.id.tv_titlebar_top_center)).getText().toString());
		assertEquals("蜂巢电台", ((TextView) edit.findViewById(R.id.tv_app_name)).getText().toString());
		assertFalse(edit.findViewById(R.id.et_app_name).isShown());
		assertFalse(edit.findViewById(R.id.btn_build_app).isShown());
		// The photo button gets its tag once the sections have loaded, so the test waits for the
		// tag before tapping.
		waitFor(() -> edit.findViewById(R.id.btn_column_photo).getTag() != null);
		tap(edit, R.id.btn_column_photo);
		Intent photos = sent();
		assertEquals(PhotoCateActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals("1001", photos.getStringExtra("appid"));
		assertEquals("13", photos.getStringExtra("columnid"));
		assertEquals("图片", photos.getStringExtra("name"));
		tap(edit, R.id.btn_titlebar_top_right);
		next(UseHelpActivity.class);
	}

	/**
	 * The device's camera, gallery or crop screen answers the app's request the way Android
	 * delivers it; a camera or crop screen first writes a real picture where it was told to.
	 */
	private static void answer(Activity activity, Intent request, Uri writeTo, Intent result) throws Exception {
		// A null writeTo is the album case, where nothing is written.
		if (writeTo != null) {
			// A content uri is resolved to a path through the DATA column of its PhoneMedia row,
			// while a file uri gives its path directly. REPLACE_EXISTING lets the same path be
			// written more than once.
			String path = "content".equals(writeTo.getScheme()) ? PhoneMedia.file(writeTo).getPath() : writeTo.getPath();
			Files.copy(PICTURE.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Delivers the result to the activity as the device would when its screen closes.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
	}
}
