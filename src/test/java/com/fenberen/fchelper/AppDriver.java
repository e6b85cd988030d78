package com.fenberen.fchelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberen.fchelper.activity.LoginActivity;
import com.fenberen.fchelper.activity.NewHomeActivity;
import com.fenberen.fchelper.activity.upload.UploadUtils;
import com.fenberen.fchelper.db.BucketHelper;
import com.fenberen.fchelper.stubs.StubServer;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.utils.SharedPreferencesUtils;
import com.fenberen.fchelper.utils.UploadManager;
import com.fenberen.fchelper.utils.UserInfoUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

	/**
	 * Starts the stand-in server once per JVM and brings its state back to the seed. Robolectric keeps
	 * the app's static singletons from one test to the next, where a new process starts without them:
	 * they are dropped here, so that each test's uploads, albums and saved settings are its own.
	 */
	public static void server() throws Exception {
		StubServer.start();
		StubServer.reset();
		for (Class<?> c : new Class<?>[] {UploadUtils.class, UploadManager.class, BucketHelper.class,
				SharedPreferencesUtils.class, UserInfoUtils.class}) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		MyApplication.getInstance().cleanAppList();
		MyApplication.getInstance().cleanChooseInfos();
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
		return start(cls, started[0]);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void type(View parent, int id, String text) {
		((EditText) parent.findViewById(id)).setText(text);
	}

	public static void tap(View view) throws Exception {
		spaced();
		assertTrue("not clickable: " + view, view.isShown() && view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void tap(Activity activity, int id) throws Exception {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		tap(view);
	}

	/** Waits as a person does between two taps; also before a tap that the test makes by calling the app. */
	public static void spaced() throws Exception {
		long wait = lastTap + 850 - System.currentTimeMillis();
		if (wait > 0) {
			Thread.sleep(wait);
		}
		lastTap = System.currentTimeMillis();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The row on screen of a list or grid that shows this text. */
	public static View row(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Taps an item of a list or grid. */
	public static void tapRow(AdapterView<?> list, View row) throws Exception {
		spaced();
		int position = list.getPositionForView(row);
		assertTrue("not an item: " + row, row.isShown() && list.performItemClick(row, position, list.getItemIdAtPosition(position)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The content of the popup window shown last. */
	public static View popup() {
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	/** Pulls a pull-to-refresh list or grid with a finger: down to refresh it, or up at its end for more. */
	public static void pull(PullToRefreshBase<? extends AbsListView> view, boolean up) throws Exception {
		spaced();
		AbsListView list = view.getRefreshableView();
		if (up) { // scrolled to its last item first (a list's footer can't be selected)
			list.setSelection(list.getCount() - 1 - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// far enough for its loading layout to reach "release to refresh", past the view's edge if need be
		float x = view.getWidth() / 2f, from = up ? view.getHeight() - 2 : 2, to = from + (up ? -3 : 3) * view.getHeight();
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, from, 0));
		for (float y = from; Math.abs(y - from) < Math.abs(to - from); y += up ? -20 : 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, to, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the result that a finished activity set back to the activity that started it for one. */
	public static void result(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Registers a stand-in for the phone's MediaStore, empty until the test adds its own files. */
	public static PhoneMedia phoneMedia() {
		return Robolectric.setupContentProvider(PhoneMedia.class, "media");
	}

	/** Answers each MediaStore query with the rows that the test added under its URI. */
	public static class PhoneMedia extends ContentProvider {
		private final Map<Uri, List<Map<String, String>>> rows = new HashMap<Uri, List<Map<String, String>>>();

		/** Adds a row: column, value, column, value... */
		public PhoneMedia add(Uri uri, String... columnsAndValues) {
			Map<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < columnsAndValues.length; i += 2) {
				row.put(columnsAndValues[i], columnsAndValues[i + 1]);
			}
			if (!rows.containsKey(uri)) {
				rows.put(uri, new ArrayList<Map<String, String>>());
			}
			rows.get(uri).add(row);
			return this;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Map<String, String> row : rows.containsKey(uri) ? rows.get(uri) : new ArrayList<Map<String, String>>()) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < values.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The text of the latest toast (the app's toasts carry it in tv_toast_message). */
	public static String toast() {
		assertNotNull("no toast", ShadowToast.getLatestToast());
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_message)).getText()
				.toString();
	}

	/** Logs in with the seed account through the login screen and returns the home screen it opens. */
	public static NewHomeActivity loggedIn() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
		type(login, R.id.et_username, "tester");
		type(login, R.id.et_password, "123456");
		tap(login, R.id.btn_login);
		return next(NewHomeActivity.class);
	}
}
