package com.fenberen.fchelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenberen.fchelper.activity.LoginActivity;
import com.fenberen.fchelper.activity.NewHomeActivity;
import com.fenberen.fchelper.stubs.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app's own screens the way a person and the host would: starts activities from the
 * intents the app sends, types, taps (spaced like a person's taps, since FCActivityManager drops a
 * second tap within 800 ms), and runs the main looper while the stand-in server answers.
 */
public class AppDriver {
	private static long lastTap;

	/** Starts the stand-in server once per JVM and brings its state back to the seed. */
	public static void server() throws Exception {
		StubServer.start();
		StubServer.reset();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, with real time for the network threads, until the condition holds (15 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Starts the activity as the host would for this intent. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the app to start the next activity, checks it is of that class and starts it. */
	public static <T extends Activity> T next(final Class<T> cls) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(app()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return start(cls, started[0]);
	}

	/** The next intent that the app sent to start an activity (its own or another app's), not started here. */
	public static Intent sent() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		return intent;
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void tap(View view) throws Exception {
		betweenTaps();
		assertTrue("not clickable: " + view, view.isShown() && view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits as long as a person between two taps; a call that the app makes on a tap may follow. */
	public static void betweenTaps() throws Exception {
		long wait = lastTap + 850 - System.currentTimeMillis();
		if (wait > 0) {
			Thread.sleep(wait);
		}
		lastTap = System.currentTimeMillis();
	}

	/** The shown row of the list that holds this text. */
	public static View row(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (holds(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static boolean holds(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.isShown();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (holds(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Taps the row that shows this text: the list reports the item click, as at the end of a tap on it. */
	public static void tapRow(AdapterView<?> list, String text) throws Exception {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		betweenTaps();
		assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Scrolls a pull-to-refresh list to its start or end, then pulls it with a finger: down from its top
	 * (refresh) or up from its bottom (more), past the header, so that the list calls its listener.
	 */
	public static void pull(PullToRefreshAdapterViewBase<? extends AbsListView> view, boolean down) {
		AbsListView rows = view.getRefreshableView();
		for (int i = 0; i < rows.getCount(); i++) {
			rows.scrollListBy(down ? -rows.getHeight() : rows.getHeight());
		}
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, from = down ? 10 : view.getHeight() - 10, by = down ? view.getHeight() : -view.getHeight();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, from + by * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, from + by, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the result of a finished activity to the one that started it for a result, as Android does. */
	public static void returnTo(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The content of the popup window shown last. */
	public static View popup() {
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	public static void tap(Activity activity, int id) throws Exception {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		tap(view);
	}

	/** The text of the latest toast (the app's toasts carry it in tv_toast_message), or null before any. */
	public static String toast() {
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_message)).getText()
				.toString();
	}

	/** Waits for a toast with this text. */
	public static void waitForToast(final String text) throws Exception {
		waitFor(() -> ShadowToast.getLatestToast() != null && text.equals(toast()));
	}

	/** The code in the latest SMS that the stand-in gateway delivered to this phone (its outbox). */
	public static String smsCode(String phone) throws Exception {
		String code = null;
		for (String line : Files.readAllLines(Paths.get("target/stub-server/sms-outbox.txt"))) {
			if (line.startsWith(phone + "\t")) code = line.replaceAll(".*\\D", "");
		}
		return code;
	}

	/** Logs in with the seed account through the login screen and returns the home screen it opens. */
	public static NewHomeActivity loggedIn() throws Exception {
		return loggedIn(start(LoginActivity.class, new Intent(app(), LoginActivity.class)), "tester", "123456");
	}

	/** Logs in on this login screen and returns the home screen it opens. */
	public static NewHomeActivity loggedIn(LoginActivity login, String name, String password) throws Exception {
		type(login, R.id.et_username, name);
		type(login, R.id.et_password, password);
		tap(login, R.id.btn_login);
		return next(NewHomeActivity.class);
	}
}
