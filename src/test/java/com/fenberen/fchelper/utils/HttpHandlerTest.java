/*
 * Sends requests through WebServiceAPI to StubServer and checks which HttpHandler callback each
 * reply reaches and what toast it shows. The server starts once per class and is reset before each
 * test; login() stores the returned uid and token in MyApplication so that later calls are
 * authorized. Screen subclasses HttpHandler to record the callback and command, and its await()
 * waits until a message with a non-zero what has been handled. Two tests skip the network and post
 * a made-up message with what 2 and an HttpRespContent straight to the handler.
 */
package com.fenberen.fchelper.utils;

import static com.fenberen.fchelper.AppDriver.toast;
import static com.fenberen.fchelper.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenberen.fchelper.activity.LoginActivity;
import com.fenberen.fchelper.bean.UserModel;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.stubs.StubServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HttpHandler's rules over the replies of the stand-in server, reached through WebServiceAPI. */
@RunWith(RobolectricTestRunner.class)
public class HttpHandlerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/** Screens hand their handlers an activity: HttpHandler opens the login screen from it. */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** A screen's handler: notes which callback HttpHandler chose, and with which command. */
	private class Screen extends HttpHandler {
		/**
		 * called stays "" when neither succeed nor failed runs.
		 */
		String called = "", command;
		JSONObject json;
		boolean done;

		Screen() {
			super(activity, false);
		}

		@Override
		protected void succeed(String command, JSONObject json) {
			called = "succeed";
			this.command = command;
			this.json = json;
		}

		@Override
		protected void failed(String command, JSONObject json) {
			called = "failed";
			this.command = command;
		}

		@Override
		public void handleMessage(Message msg) {
			// HttpHandler handles the message first, so the callback has already run by the time
			// done is set.
			super.handleMessage(msg);
			// Messages with what 0 do not end the wait; any other value does.
			done = msg.what != 0;
		}

		Screen await() throws Exception {
			waitFor(() -> done);
			return this;
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		StubServer.stop();
	}

	@Before
	public void seed() throws Exception {
		StubServer.reset();
	}

	private String login() throws Exception {
		Screen s = new Screen();
		new WebServiceAPI(app).apiLogin(s, "tester", "123456");
		// The login reply is parsed into a UserModel, whose id and token are kept app-wide for the
		// calls that follow.
		UserModel user = JsonParser.getInstance().getUserfromLogin(s.await().json);
		MyApplication.getInstance().setUid(String.valueOf(user.userid));
		MyApplication.getInstance().setToken(user.getToken());
		return user.getToken();
	}

	@Test
	public void code200GoesToSucceedAndAnotherCodeShowsDetailAndGoesToFailed() throws Exception {
		login();
		Screen ok = new Screen();
		new WebServiceAPI(app).apiAppList(ok, "0", "10");
		assertEquals("succeed", ok.await().called);
		// assertSame: the command given to the callback is the very interned "apps/getList"
		// string, not a copy built from the reply.
		assertSame("apps/getList", ok.command);
		assertEquals(1, JsonParser.getInstance().getAppListInfo(ok.json).size());

		Screen refused = new Screen();
		// App id "9999" is unknown to the server, so the reply carries another code and its detail
		// becomes the toast.
		new WebServiceAPI(app).apiAppSection(refused, "9999");
		assertEquals("failed", refused.await().called);
		assertSame("apps/getSection", refused.command);
		assertEquals("应用不存在", toast());
	}

	@Test
	public void loginAuthFailuresBecomeWrongCredentials() throws Exception {
		Screen s = new Screen();
		new WebServiceAPI(app).apiLogin(s, "tester", "wrong");
		assertEquals("failed", s.await().called);
		// The toast is a fixed message, not the server's detail.
		assertEquals("用户名或密码错误", toast());

		Screen other = new Screen();
		// A made-up code "401" reply for auth/login with its own detail still shows the fixed
		// wrong-credentials toast.
		other.sendMessage(other.obtainMessage(2, new HttpRespContent("{\"code\":\"401\",\"detail\":\"认证不通过\"}", "auth/login")));
		assertEquals("failed", other.await().called);
		assertEquals("用户名或密码错误", toast());
	}

	@Test
	public void staleTokenOpensLoginAndNoCallback() throws Exception {
		// The second login issues a new token and leaves the first one stale; putting the first
		// one back makes the next call use a token the server no longer accepts.
		String first = login();
		login();
		MyApplication.getInstance().setToken(first);
		Screen s = new Screen();
		new WebServiceAPI(app).apiAppList(s, "0", "10");
		// await() still returns because the message arrived, but neither callback ran.
		assertEquals("", s.await().called);
		assertEquals("您的账号在其他地方登陆，请重新登陆", toast());
		Intent next = shadowOf(app).getNextStartedActivity();
		// The login screen is started, which is why the handler is given an activity.
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void bodyThatIsNotJsonCallsNeither() throws Exception {
		Screen s = new Screen();
		// A body that is not JSON ends at a toast, and command stays null because no callback ran.
		s.sendMessage(s.obtainMessage(2, new HttpRespContent("<html>502</html>", "apps/getList")));
		assertEquals("", s.await().called);
		assertEquals("Response data is not json data", toast());
		assertNull(s.command);
	}

	@Test
	public void chunkedUploadAdvancesToTheFinalResUrl() throws Exception {
		login();
		// 600000 bytes from a fixed seed, so the upload sends the same data on every run.
		byte[] data = new byte[600000];
		new Random(6).nextBytes(data);
		File file = File.createTempFile("song", ".mp3");
		Files.write(file.toPath(), data);
		final List<JSONObject> parts = new ArrayList<JSONObject>();
		// Collects the data object of each reply with what 2; a parse failure becomes an
		// AssertionError, so the test fails rather than losing the error.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.what == 2) {
						String body = (String) ((HttpRespContent) msg.obj).getContent();
						parts.add(new JSONObject(body).getJSONObject("msg").getJSONObject("data"));
					}
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		};
		new WebServiceAPI(app).apiCommonUpload(h, "7", "music", 0L, "song.mp3", file.getPath());
		// Three replies: the first reports rangepos 256000 and the last 600000, and res_url stays
		// empty until the final part.
		waitFor(() -> parts.size() == 3);
		assertEquals("256000", parts.get(0).getString("rangepos"));
		assertEquals("", parts.get(0).getString("res_url"));
		assertEquals("", parts.get(1).getString("res_url"));
		assertEquals("600000", parts.get(2).getString("rangepos"));
		String url = parts.get(2).getString("res_url");
		assertTrue(url, url.startsWith("http://upload-server.example/"));
		File back = File.createTempFile("back", ".mp3");
		try (InputStream in = new URL(url).openStream()) {
			Files.copy(in, back.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Downloading the final res_url must give back the original bytes exactly.
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));
	}
}
