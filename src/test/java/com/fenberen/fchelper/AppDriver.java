package com.fenberen.fchelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberen.fchelper.activity.LoginActivity;
import com.fenberen.fchelper.activity.NewHomeActivity;
import com.fenberen.fchelper.activity.upload.UploadUtils;
import com.fenberen.fchelper.db.BucketHelper;
import com.fenberen.fchelper.stubs.StubServer;
import com.fenberen.fchelper.utils.SharedPreferencesUtils;
import com.fenberen.fchelper.utils.UploadManager;
import com.fenberen.fchelper.utils.UserInfoUtils;

import java.lang.reflect.Field;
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
	 * The app as a new process starts it: without the singletons that an earlier one held in memory
	 * (the upload list and queue, the preferences read, the albums read).
	 */
	public static void newProcess() throws Exception {
		for (Class<?> singleton : new Class<?>[] {UploadUtils.class, UploadManager.class, SharedPreferencesUtils.class,
				UserInfoUtils.class, BucketHelper.class}) {
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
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

	/** Hands the result of a finished activity back to the one that started it, as Android does. */
	public static void returnResult(Activity finished, Activity caller) {
		assertTrue("not finished: " + finished, finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void tap(View view) throws Exception {
		pace();
		assertTrue("not clickable: " + view, view.isShown() && view.performClick());
		lastTap = System.currentTimeMillis(); // a click that takes long ends nearer to the next one
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits as a person's next tap would; call it before a screen's FCActivityManager.show* call made by hand. */
	public static void pace() throws Exception {
		long wait = lastTap + 850 - System.currentTimeMillis();
		if (wait > 0) {
			Thread.sleep(wait);
		}
		lastTap = System.currentTimeMillis();
	}

	public static void tap(Activity activity, int id) throws Exception {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		tap(view);
	}

	/** The text of the latest toast (IMToastUtils' carry it in tv_toast_message), null before the first. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		View text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.tv_toast_message);
		return text == null ? ShadowToast.getTextOfLatestToast() : ((TextView) text).getText().toString();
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
