/*
 * Drives the whisper editor end to end against the app's test server: each test opens the whisper
 * list, taps its upload button to reach WhisperEditActivity, fills in the editor, and then posts
 * or cancels. Device screens are never run; the helpers check the intent the editor sent and hand
 * a result back themselves, first writing the photo or AMR file the editor is expected to read.
 * After a successful post the editor's result goes back to the list, and the tests wait for its
 * first row id to move off "402" before reading the newest whisper.
 */
package com.fenberen.fchelper.activity.whisper;

import static com.fenberen.fchelper.AppDriver.*;
import static com.fenberen.fchelper.activity.whisper.WhisperActivityTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenberen.fchelper.PhoneMedia;
import com.fenberen.fchelper.R;
import com.fenberen.fchelper.bean.WhisperModel;
import com.fenberen.fchelper.utils.FileUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** W5, W6: write a whisper with text, emoji, a picture and a voice and post it; an empty or refused one; cancel. */
@RunWith(RobolectricTestRunner.class)
public class WhisperEditActivityTest {
	private WhisperActivity whispers;
	private WhisperEditActivity editor;
	private String voicePath;

	@Before
	public void openEditor() throws Exception {
		// The server must be up before whispers() loads the list; voicePath is the file record()
		// overwrites and the first test reads back.
		server();
		voicePath = new FileUtils().getWhisperVoicePath();
		PhoneMedia.register();
		whispers = whispers();
		tap(whispers, R.id.rl_whisper_upload);
		editor = next(WhisperEditActivity.class);
	}

	/** The intent with which the app asked a device screen (camera, gallery) for a result. */
	static Intent asked(String action) {
		Intent intent = sent();
		assertEquals(action, intent.getAction());
		return intent;
	}

	private void takePhoto() throws Exception {
		tap(editor, R.id.btn_whisper_keyboard_camera);
		// The camera is given an output URI in EXTRA_OUTPUT; the JPEG is written to the file
		// behind it and the result comes back with null data, so the editor must take the photo
		// from the file it named, not from the reply.
		Intent capture = asked(MediaStore.ACTION_IMAGE_CAPTURE);
		PhoneMedia.jpeg(PhoneMedia.file((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 0xff8000);
		shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
		// The delete button showing is the sign that a photo was attached.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.iv_delete_photo).getVisibility());
	}

	/** Holds the record button as long as the seconds say, the recorder writing AMR frames, then lets go. */
	private void record(int seconds, boolean letGo) throws Exception {
		tap(editor, R.id.btn_whisper_keyboard_record);
		View button = editor.findViewById(R.id.ibtn_init_record);
		assertTrue(button.performLongClick());
		// A 6-byte "#!AMR\n" header plus 50 frames of 32 bytes for each second; for 60 seconds
		// that is 6 + 96000 = 96006 bytes.
		byte[] amr = new byte[6 + seconds * 50 * 32];
		System.arraycopy("#!AMR\n".getBytes("US-ASCII"), 0, amr, 0, 6);
		// Sets the first byte of each 32-byte frame, starting right after the header.
		for (int frame = 6; frame < amr.length; frame += 32) {
			amr[frame] = 0x3c;
		}
		Files.write(new File(voicePath).toPath(), amr);
		// Idling the main looper for the whole time lets the editor's timer run; at 60 seconds it
		// reaches the limit without a release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		if (letGo) {
			// Releases only when letGo is set; at the 60-second limit the recording has already
			// stopped, and either way the rerecord button must end up visible.
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals(View.VISIBLE, editor.findViewById(R.id.btn_init_rerecord).getVisibility());
	}

	/** Posts, waits for the toast, and when the post went through, hands the editor's result back to the list. */
	private void post(final String told) throws Exception {
		tap(editor, R.id.btn_titlebar_top_right);
		// The toast is checked first; only a post that went through finishes the editor, so a
		// refused one stays open for another try.
		waitFor(() -> told.equals(toast()));
		if (editor.isFinishing()) {
			returnTo(whispers, editor);
			waitFor(() -> !ids(whispers).get(0).equals("402"));
		}
	}

	private WhisperModel newest() {
		// Position 1, not 0, is what the tests read as the newest whisper once the list has
		// reloaded.
		return (WhisperModel) list(whispers).getItemAtPosition(1);
	}

	@Test
	public void postsTextEmojiAnAlbumPictureAndAVoiceRecordedToTheLimit() throws Exception {
		type(editor, R.id.et_whisper_content, "晚安");
		tap(editor, R.id.btn_whisper_keyboard_expression);
		tap(editor.findViewById(R.id.vp_expression).findViewWithTag(R.drawable.expression1));
		// Two typed characters plus one emoji leave 300 - 2 - 1 = 297, so an emoji counts as a
		// single character.
		assertEquals("可输入字数297/300", ((TextView) editor.findViewById(R.id.tv_char_num)).getText().toString());

		File photo = new File(app().getExternalFilesDir(null), "beach.jpg");
		PhoneMedia.jpeg(photo, 0x0080ff);
		PhoneMedia.register(photo);
		tap(editor, R.id.btn_whisper_keyboard_picture);
		tap(editor, R.id.iv_photo);
		Intent pick = asked(Intent.ACTION_PICK);
		// Answers the pick with the gallery URI the editor asked for plus item "1", the photo
		// registered just above.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(pick.getData(), "1")));
		assertEquals(View.VISIBLE, editor.findViewById(R.id.iv_delete_photo).getVisibility());

		// 60 seconds reaches the recording limit, so no release is needed and the clock reads
		// "01:00".
		record(60, false);
		assertEquals("01:00", ((TextView) editor.findViewById(R.id.tv_time)).getText().toString());

		post("添加私语成功");
		WhisperModel posted = newest();
		assertTrue(posted.getContent().startsWith("晚安<img src="));
		assertTrue(showsEmoji(row(whispers, posted.getId())));
		assertEquals(View.VISIBLE, row(whispers, posted.getId()).findViewById(R.id.iv_whisper_pic).getVisibility());
		InputStream voice = new URL(posted.getVoiceurl()).openStream();
		// The voice served at the posted URL must match, byte for byte, the AMR data written in
		// record().
		assertArrayEquals(Files.readAllBytes(new File(voicePath).toPath()), IOUtils.toByteArray(voice));
		voice.close();
	}

	@Test
	public void aPictureWhoseFileTheGalleryDoesNotTellIsNotAdded() throws Exception {
		tap(editor, R.id.btn_whisper_keyboard_picture);
		tap(editor, R.id.iv_photo);
		// a gallery app hands back an item of its own, which no provider on the phone answers for
		shadowOf(editor).receiveResult(asked(Intent.ACTION_PICK), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.example.gallery/pictures/1")));
		// The slot stays empty, and tapping it again opens the gallery once more.
		assertEquals(View.GONE, editor.findViewById(R.id.iv_delete_photo).getVisibility());
		tap(editor, R.id.iv_photo);
		asked(Intent.ACTION_PICK);
	}

	@Test
	public void anEmptyWhisperIsNotSentAndARefusedOneGoesAgainWithoutTheRemovedPicture() throws Exception {
		// With nothing typed, posting stops at a toast.
		tap(editor, R.id.btn_titlebar_top_right);
		assertEquals("请先填写私语内容。", toast());

		StringBuilder tooLong = new StringBuilder();
		// 301 characters, one past the 300-character limit; with the photo and voice attached, the
		// post fails.
		for (int i = 0; i < 301; i++) {
			tooLong.append('字');
		}
		type(editor, R.id.et_whisper_content, tooLong.toString());
		takePhoto();
		record(2, true);
		post("添加私语失败，请重新操作。");

		// The refused editor is still open with its photo; deleting the photo must keep it out of
		// the retry.
		tap(editor, R.id.btn_whisper_keyboard_picture);
		tap(editor, R.id.iv_delete_photo);
		type(editor, R.id.et_whisper_content, "早安");
		post("添加私语成功");
		assertEquals("早安", newest().getContent());
		// The retried whisper has no image but still carries the voice recorded for the first try.
		assertEquals("", newest().getImgurl());
		assertTrue(newest().getVoiceurl().startsWith("http://"));
	}

	@Test
	public void cancellingPostsNothing() throws Exception {
		type(editor, R.id.et_whisper_content, "不发了");
		tap(editor, R.id.btn_titlebar_top_left);
		// Cancel finishes the editor; a pull-refresh afterwards still shows "402" first, so
		// nothing was posted.
		returnTo(whispers, editor);
		pull(whispers, false);
		waitFor(() -> !((PullToRefreshListView) whispers.findViewById(R.id.lv_whisper)).isRefreshing());
		assertEquals("402", ids(whispers).get(0));
	}
}
