package com.fenberen.fchelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberen.fchelper.activity.LoginActivity;
import com.fenberen.fchelper.activity.NewHomeActivity;
import com.fenberen.fchelper.activity.upload.UploadUtils;
import com.fenberen.fchelper.db.BucketHelper;
import com.fenberen.fchelper.stubs.StubServer;
import com.fenberen.fchelper.utils.IMToastUtils;
import com.fenberen.fchelper.utils.ModelsConstant;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.utils.SharedPreferencesUtils;
import com.fenberen.fchelper.utils.UploadManager;
import com.fenberen.fchelper.utils.UserInfoUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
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

	/** Starts the stand-in server once per JVM and brings its state back to the seed; the app starts anew. */
	public static void server() throws Exception {
		StubServer.start();
		StubServer.reset();
		newProcess();
	}

	/**
	 * The app as a new process starts it: Robolectric keeps its classes from test to test, so the
	 * singletons that hold the last test's context, caches and upload threads are dropped, and no app
	 * or choice is kept.
	 */
	public static void newProcess() throws Exception {
		for (Class<?> c : new Class<?>[] {UploadUtils.class, UploadManager.class, BucketHelper.class,
				SharedPreferencesUtils.class, UserInfoUtils.class, ModelsConstant.class}) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == c) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		Field toast = IMToastUtils.class.getDeclaredField("mToast"); // shown by the last test's looper
		toast.setAccessible(true);
		toast.set(null, null);
		MyApplication.getInstance().cleanChooseInfos();
		MyApplication.getInstance().cleanAppList();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper, with real time for the network threads, until the condition holds (15 s at
	 * most); a failed assertion in it counts as not yet.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		AssertionError last = new AssertionError("timed out waiting");
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call()) {
					return;
				}
			} catch (AssertionError e) {
				last = e;
			}
			Thread.sleep(10);
		}
		throw last;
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
		lastTap = System.currentTimeMillis(); // FCActivityManager drops the next navigation within 800 ms
		return start(cls, started[0]);
	}

	/** The next intent that the app sent to start an activity (its own or another app's), not started here. */
	public static Intent sent() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		return intent;
	}

	public static void type(Activity activity, int id, String text) {
		type(activity.getWindow().getDecorView(), id, text);
	}

	/** Types into a field of the view, such as a popup's. */
	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static void tap(View view) throws Exception {
		betweenTaps();
		assertTrue("not clickable: " + view, view.isShown() && view.performClick());
		lastTap = System.currentTimeMillis(); // a click that takes long ends nearer to the next one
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

	/** Waits for a row of the list, as laid out on the screen, that shows the text, and returns it. */
	public static View row(final AbsListView list, final String text) throws Exception {
		final View[] row = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
					if (texts(list.getChildAt(i)).contains(text)) {
						row[0] = list.getChildAt(i);
					}
				}
				return row[0] != null;
			}
		});
		return row[0];
	}

	/** Taps the row of the list that shows the text. */
	public static void tapRow(AbsListView list, String text) throws Exception {
		tapRow(list, row(list, text));
	}

	/** Taps an item of a list or grid: the list reports the item click, as at the end of a tap on it. */
	public static void tapRow(AbsListView list, View row) throws Exception {
		int position = list.getPositionForView(row);
		betweenTaps();
		assertTrue("not an item: " + row, row.isShown() && list.performItemClick(row, position, list.getItemIdAtPosition(position)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the list holds, row by row: each row's texts joined by a space (rows off the screen too). */
	public static List<String> rows(AbsListView list) {
		List<String> rows = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) != null) {
				rows.add(String.join(" ", texts(adapter.getView(i, null, list))));
			}
		}
		return rows;
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	/** Scrolls the list to its top (down) or its end (up), pulls it on past its loading view and lets go. */
	public static void pull(PullToRefreshBase<?> list, boolean down) {
		AbsListView inner = (AbsListView) list.getRefreshableView();
		for (int i = 0; i < inner.getCount() && inner.canScrollList(down ? -1 : 1); i++) {
			inner.scrollListBy((down ? -1 : 1) * inner.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
		float x = list.getWidth() / 2f, y = list.getHeight() / 2f, way = down ? 1 : -1;
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP};
		// past the touch slop, then within the loading view (pull to refresh), then beyond it (release to refresh)
		float[] moved = {0, 40, 60, list.getHeight(), list.getHeight()};
		for (int i = 0; i < actions.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], x, y + way * moved[i], 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list while the server is away: the network error is told and the pull ends. */
	public static void pullWithoutServer(PullToRefreshBase<?> list, boolean down) throws Exception {
		StubServer.stop();
		try {
			pull(list, down);
			waitForToast("网络连接失败，请检查网络设置");
			assertFalse(list.isRefreshing());
		} finally {
			StubServer.start();
		}
	}

	/** Hands the result that the finished activity set back to the activity that started it. */
	public static void returnTo(Activity caller, Activity finished) {
		assertTrue("not finished: " + finished, finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The content of the popup window shown last (the app's dialogs are popup windows). */
	public static View popup() {
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue("no popup shown", popup != null && popup.isShowing());
		return popup.getContentView();
	}

	public static void tap(Activity activity, int id) throws Exception {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		tap(view);
	}

	/** The text of the latest toast, or null (the app's own toasts carry it in tv_toast_message). */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null || toast.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		return ((TextView) toast.getView().findViewById(R.id.tv_toast_message)).getText().toString();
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
