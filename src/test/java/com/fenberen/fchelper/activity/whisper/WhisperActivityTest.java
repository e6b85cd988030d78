/*
 * Tests the whisper column against the stub server: listing, paging, the cached page when offline,
 * full-screen pictures, voice playback and deletion. whispers() opens the column from another
 * activity and waits for a first page of ten. The static helpers read whisper ids from the
 * adapter, find on-screen rows by their WhisperModel tag, and simulate a finger drag to refresh or
 * load more. The delete test opens the column twice over the same account, so the second screen's
 * deletion makes the first screen's later deletion fail.
 */
package com.fenberen.fchelper.activity.whisper;

import static com.fenberen.fchelper.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.FCActivityManager;
import com.fenberen.fchelper.activity.NewHomeActivity;
import com.fenberen.fchelper.bean.WhisperModel;
import com.fenberen.fchelper.stubs.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** W1-W4: a column's whispers, cached and paged; a picture full screen; a voice played; whispers deleted. */
@RunWith(RobolectricTestRunner.class)
public class WhisperActivityTest {

	@Before
	public void seed() throws Exception {
		server();
	}

	/** Opens app 1001's whisper column as the app's details screen does, and waits for the server's first page. */
	static WhisperActivity whispers() throws Exception {
		return whispers(loggedIn());
	}

	static WhisperActivity whispers(Activity from) throws Exception {
		betweenTaps();
		FCActivityManager.showCateActivity(from, "1001", "14", "whisper", "私语");
		final WhisperActivity whispers = next(WhisperActivity.class);
		// Ten ids is the size of the server's first page, so this returns only once that page has
		// been listed.
		waitFor(() -> ids(whispers).size() == 10);
		return whispers;
	}

	static ListView list(WhisperActivity whispers) {
		return ((PullToRefreshListView) whispers.findViewById(R.id.lv_whisper)).getRefreshableView();
	}

	/** The ids of the whispers in the list, in order. */
	static List<String> ids(WhisperActivity whispers) {
		ListView list = list(whispers);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Adapter positions also cover the list's loading header and footer, which are not
			// WhisperModel and are skipped.
			if (list.getItemAtPosition(i) instanceof WhisperModel) {
				ids.add(((WhisperModel) list.getItemAtPosition(i)).getId());
			}
		}
		return ids;
	}

	/** The row on screen that shows this whisper. */
	static View row(WhisperActivity whispers, String id) {
		// Idling first lets any pending adapter update lay out its rows before the children are
		// searched.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = list(whispers);
		for (int i = 0; i < list.getChildCount(); i++) {
			Object tag = list.getChildAt(i).getTag();
			if (tag instanceof WhisperModel && ((WhisperModel) tag).getId().equals(id)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row for whisper " + id);
	}

	static boolean showsEmoji(View row) {
		CharSequence text = ((TextView) row.findViewById(R.id.tv_whisper_content)).getText();
		// Exactly one ImageSpan is required, so plain text or text with two emoji images both
		// fail.
		return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length == 1;
	}

	/** Drags the list's end up past its footer (more), or its top down past its header (refresh), as a finger does. */
	static void pull(WhisperActivity whispers, boolean up) {
		PullToRefreshListView view = (PullToRefreshListView) whispers.findViewById(R.id.lv_whisper);
		list(whispers).setSelection(up ? list(whispers).getCount() - 2 : 0); // a whisper, not the loading footer
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The drag starts 10 px inside the edge that is being pulled. Ten moves of 40 px drag 400
		// px in total: upward for more, downward for refresh.
		float x = view.getWidth() / 2f, y = up ? view.getHeight() - 10 : 10, step = up ? -40 : 40;
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
		// Asserting that the list is refreshing proves the drag was long enough to trigger the
		// load.
		assertTrue(view.isRefreshing());
	}

	@Test
	public void listsTheNewestPageThenMoreAndShowsTheCachedPageOffline() throws Exception {
		WhisperActivity whispers = whispers();
		assertEquals("私语", ((TextView) whispers.findViewById(R.id.tv_titlebar_top_center)).getText().toString());
		// The newest whisper comes first; a later page must end with an older id, 391 at index 11.
		assertEquals("402", ids(whispers).get(0));
		assertTrue(showsEmoji(row(whispers, "402")));

		pull(whispers, true);
		waitFor(() -> ids(whispers).size() == 12);
		assertEquals("391", ids(whispers).get(11));

		tap(whispers, R.id.btn_titlebar_top_left);
		assertTrue(whispers.isFinishing());
		// The server is stopped only after the first screen has closed, so the second screen can
		// only show what was cached. The finally block restarts the server even if an assertion
		// fails.
		StubServer.stop();
		try {
			betweenTaps();
			FCActivityManager.showCateActivity(whispers, "1001", "14", "whisper", "私语");
			final WhisperActivity offline = next(WhisperActivity.class);
			waitFor(() -> "网络连接失败，请检查网络设置".equals(toast()));
			assertEquals(10, ids(offline).size());
			assertTrue(showsEmoji(row(offline, "402")));
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void showsAPictureFullScreenUntilTapped() throws Exception {
		WhisperActivity whispers = whispers();
		tap(row(whispers, "401").findViewById(R.id.iv_whisper_pic));
		FullScreenImageActivity picture = next(FullScreenImageActivity.class);
		final ImageView image = (ImageView) ((ViewGroup) picture.findViewById(android.R.id.content)).getChildAt(0);
		// A width of 48 tells the loaded image apart from the placeholder.
		waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 48); // cover.png, not the placeholder
		tap(image);
		assertTrue(picture.isFinishing());
	}

	static boolean playing(WhisperActivity whispers, String id) {
		Drawable icon = ((ImageView) row(whispers, id).findViewById(R.id.iv_whisper_voice_anim)).getDrawable();
		return icon instanceof AnimationDrawable && ((AnimationDrawable) icon).isRunning();
	}

	@Test
	public void playsAVoiceOnceLoadedUntilItEndsAndShowsNothingPlayingWhenItCannot() throws Exception {
		DataSource voice = DataSource.toDataSource("http://upload-server.example/files/track.wav");
		// The media info gives the voice a 2000 ms duration and a 1000 ms preparation delay.
		ShadowMediaPlayer.addMediaInfo(voice, new ShadowMediaPlayer.MediaInfo(2000, 1000)); // a second to load
		WhisperActivity whispers = whispers();
		long tapped = SystemClock.uptimeMillis();
		tap(row(whispers, "402").findViewById(R.id.ll_whisper_voice));
		// The tap must return within a second of the tap in uptime, so preparation cannot block
		// the main thread.
		assertTrue("the screen waited for the voice to load", SystemClock.uptimeMillis() - tapped < 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After one second of looper time, preparation has finished and the animation runs. Two
		// seconds later the 2000 ms voice has ended.
		assertTrue(playing(whispers, "402"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(playing(whispers, "402"));

		// The IOException makes loading this source fail, and the row must not show anything
		// playing.
		ShadowMediaPlayer.addException(voice, new IOException("not found"));
		tap(row(whispers, "402").findViewById(R.id.ll_whisper_voice));
		assertFalse(playing(whispers, "402"));
	}

	static void select(WhisperActivity whispers, String id) {
		View row = row(whispers, id);
		// performItemClick goes through the list's item click listener, as a tap on that row
		// would.
		list(whispers).performItemClick(row, list(whispers).getPositionForView(row), 0);
	}

	static void confirmDelete(WhisperActivity whispers) throws Exception {
		tap(whispers, R.id.btn_bottombar_center);
		tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ensure_delete));
	}

	@Test
	public void deletesTheSelectedWhispersAndTellsWhenOneIsGoneAlready() throws Exception {
		NewHomeActivity home = loggedIn();
		WhisperActivity whispers = whispers(home);
		// Toggling edit mode on, off and on again shows that the check icons hide when edit mode
		// is left, and leaves the screen ready for selection.
		tap(whispers, R.id.btn_titlebar_top_right);
		assertEquals(View.VISIBLE, row(whispers, "402").findViewById(R.id.iv_check_icon).getVisibility());
		tap(whispers, R.id.btn_titlebar_top_right);
		assertEquals(View.GONE, row(whispers, "402").findViewById(R.id.iv_check_icon).getVisibility());
		tap(whispers, R.id.btn_titlebar_top_right);
		select(whispers, "401");
		assertEquals("删除(1)", ((TextView) whispers.findViewById(R.id.btn_bottombar_center)).getText().toString());

		// A second screen over the same account deletes 402 and 401 first, so 400 becomes the top
		// whisper.
		final WhisperActivity elsewhere = whispers(home);
		tap(elsewhere, R.id.btn_titlebar_top_right);
		select(elsewhere, "402");
		select(elsewhere, "401");
		confirmDelete(elsewhere);
		waitFor(() -> ids(elsewhere).get(0).equals("400"));
		assertEquals("删除成功", toast());
		assertEquals(View.GONE, row(elsewhere, "400").findViewById(R.id.iv_check_icon).getVisibility());

		// The first screen still has 401 selected, which the server has already deleted, so its
		// confirmation shows the failure toast.
		confirmDelete(whispers);
		waitFor(() -> "删除失败，请重新操作。".equals(toast()));
	}
}
