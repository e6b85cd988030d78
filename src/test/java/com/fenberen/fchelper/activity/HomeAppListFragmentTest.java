/*
 * Covers the home list of the user's apps: paging, the cached copy shown while the server is down,
 * the empty view, a build's track from compiling through failed to built, and the more panel's
 * download and share. Apps made elsewhere are created directly through WebServiceAPI, with replies
 * caught by a main-looper Handler. Build timing is steered by the stubs.buildMillis system
 * property, which buildTime clears after each test, and by back-dating compilingapp rows so that a
 * pull makes the app poll. Main-looper time is advanced by hand with idleFor.
 */
package com.fenberen.fchelper.activity;

import static com.fenberen.fchelper.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.bean.AppModel;
import com.fenberen.fchelper.db.FCHelperDataBase;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.stubs.StubServer;
import com.fenberen.fchelper.utils.HttpRespContent;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** H2-H6: my apps (cache, refresh, paging, empty view), build tracking, rebuild, download and share. */
@RunWith(RobolectricTestRunner.class)
public class HomeAppListFragmentTest {

	@Before
	public void seed() throws Exception {
		server();
	}

	@After
	public void buildTime() {
		// The property is global to the JVM, so leaving it set would change build timing in later
		// tests.
		System.clearProperty("stubs.buildMillis");
	}

	@Test
	public void listsMyAppsRefreshesOnPullDownAndLoadsMoreOnPullUp() throws Exception {
		final PullToRefreshListView list = list(loggedIn());
		// One app row: the seed app.
		waitFor(() -> count(list) == 1);
		row(list.getRefreshableView(), "蜂巢电台");
		// Ten more apps on the server make eleven in all.
		madeElsewhere("应用1", "应用2", "应用3", "应用4", "应用5", "应用6", "应用7", "应用8", "应用9", "应用10");

		pull(list, true);
		waitFor(() -> !list.isRefreshing());
		// The refresh loads ten of the eleven apps.
		assertEquals(10, count(list));
		pull(list, false);
		waitFor(() -> !list.isRefreshing());
		// The pull up appends the eleventh app, the seed app, at position 11, after the list's
		// header at position 0.
		assertEquals(11, count(list));
		assertEquals("蜂巢电台", ((AppModel) list.getRefreshableView().getItemAtPosition(11)).getName());
		pull(list, false);
		waitFor(() -> !list.isRefreshing());
		// A third pull finds nothing more, and the count stays at 11.
		assertEquals("没有更多了", toast());
		assertEquals(11, count(list));
	}

	@Test
	public void showsTheCachedListWhenTheServerCannotBeReached() throws Exception {
		final PullToRefreshListView list = list(loggedIn());
		waitFor(() -> count(list) == 1);
		StubServer.stop();
		try {
			// A second home screen started with the server down must still show the seed app,
			// which it can only take from the cache the first load filled.
			final PullToRefreshListView again = list(start(NewHomeActivity.class, new Intent(app(), NewHomeActivity.class)));
			waitFor(() -> "网络连接失败，请检查网络设置".equals(toast()));
			row(again.getRefreshableView(), "蜂巢电台");
			// Resetting toasts makes sure the toast awaited next comes from the pull, not the
			// screen's first load.
			ShadowToast.reset();
			pull(again, true);
			waitForToast("网络连接失败，请检查网络设置");
			assertFalse(again.isRefreshing());
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void withoutAppsShowsTheEmptyViewTheCreateHintAndRefreshesFromIt() throws Exception {
		final String[] reply = new String[1];
		// Registers a new account with no apps; waitFor holds until the handler stores the reply
		// body.
		new WebServiceAPI(app()).apiAuthRegister(replies(reply), "13900139000", "654321", "654321", "new@fchelper.example", "新用户");
		waitFor(() -> reply[0] != null);
		LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
		type(login, R.id.et_username, "新用户");
		type(login, R.id.et_password, "654321");
		tap(login, R.id.btn_login);
		NewHomeActivity home = next(NewHomeActivity.class);
		final View empty = home.findViewById(R.id.layout_no_app);
		waitFor(() -> empty.isShown());
		assertEquals("没有更多了", toast());
		assertFalse(list(home).isShown());

		tap(home, R.id.btn_titlebar_top_right);
		assertTrue(home.findViewById(R.id.tv_no_create_app).isShown());
		// Two seconds pass on the main looper, and by then the create hint must be hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(home.findViewById(R.id.tv_no_create_app).isShown());

		madeElsewhere("新应用");
		tap(home, R.id.tv_home_refresh);
		final PullToRefreshListView list = list(home);
		waitFor(() -> list.isShown());
		row(list.getRefreshableView(), "新应用");
		assertFalse(empty.isShown());
	}

	/** H3 and H4: a new app compiles, fails when polled after five minutes, is rebuilt and turns built. */
	@Test
	public void aNewAppCompilesFailsWhenPolledLateIsRebuiltAndTurnsBuilt() throws Exception {
		final PullToRefreshListView list = list(loggedIn());
		final ListView rows = list.getRefreshableView();
		waitFor(() -> count(list) == 1);
		// With stubs.buildMillis at 600000, the test expects the new app to still be compiling
		// when polled, which the list shows as a failure.
		System.setProperty("stubs.buildMillis", "600000");
		madeElsewhere("新应用");
		pull(list, true);
		waitFor(() -> !list.isRefreshing());
		assertTrue(row(rows, "新应用").findViewById(R.id.tv_hint_compiling).isShown());
		assertTrue(row(rows, "新应用").findViewById(R.id.progressbar).isShown());

		fiveMinutesLater(list);
		// tick() always returns true, so each waitFor check first lets three seconds pass, then
		// looks for the rebuild button.
		waitFor(() -> tick() && row(rows, "新应用").findViewById(R.id.btn_rebuild).isShown());
		View failed = row(rows, "新应用");
		assertTrue(failed.findViewById(R.id.tv_hint_build_fail).isShown());
		assertFalse(failed.findViewById(R.id.tv_hint_compiling).isShown());
		assertFalse(failed.findViewById(R.id.btn_app_item_more_choice).isShown());

		// the status request sent with the last tick is answered before the user taps
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// At 0, the rebuilt app is expected to be built at its next poll.
		System.setProperty("stubs.buildMillis", "0");
		tap(failed.findViewById(R.id.btn_rebuild));
		View rebuilding = row(rows, "新应用");
		assertTrue(rebuilding.findViewById(R.id.tv_hint_compiling).isShown());
		assertFalse(rebuilding.findViewById(R.id.btn_rebuild).isShown());

		// The rebuild's compile row is back-dated as well, so that it too gets polled.
		fiveMinutesLater(list);
		waitFor(() -> tick() && row(rows, "新应用").findViewById(R.id.btn_app_item_more_choice).isShown());
		View built = row(rows, "新应用");
		assertFalse(built.findViewById(R.id.tv_hint_compiling).isShown());
		assertFalse(built.findViewById(R.id.tv_hint_build_fail).isShown());
	}

	@Test
	public void downloadsAnAppInTheBrowser() throws Exception {
		ListView rows = moreOf(loggedIn(), "蜂巢电台");
		tap(row(rows, "蜂巢电台").findViewById(R.id.tv_app_download));
		Intent browser = sent();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://upload-server.example/files/app1001.apk", browser.getDataString());
	}

	@Test
	public void sharesAnAppThroughTheSharePanel() throws Exception {
		ListView rows = moreOf(loggedIn(), "蜂巢电台");
		tap(row(rows, "蜂巢电台").findViewById(R.id.tv_app_share));
		ShadowAlertDialog panel = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("分享到：短信、QQ、QQ空间、微信、微信朋友圈", panel.getTitle().toString());
		assertTrue(panel.getMessage().toString().startsWith(
				"来看看我的#一分钟做个APP#：我制作了一个\"蜂巢电台\"APP，大家感受下http://upload-server.example/files/app1001.apk"));
	}

	private static PullToRefreshListView list(Activity home) {
		return (PullToRefreshListView) home.findViewById(R.id.lv_app);
	}

	/** The apps in the list, without the list's loading header and footer. */
	static int count(PullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		// For example, 11 apps with one header and one footer give an adapter count of 13, and 11
		// here.
		return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	/** Opens the more panel (download, share) of the app's row once the list shows it. */
	private static ListView moreOf(NewHomeActivity home, final String name) throws Exception {
		final ListView rows = list(home).getRefreshableView();
		// Waits for app rows before looking up the named row.
		waitFor(() -> rows.getChildCount() > 2);
		tap(row(rows, name).findViewById(R.id.btn_app_item_more_choice));
		assertTrue(row(rows, name).findViewById(R.id.ll_more_choice).isShown());
		return rows;
	}

	/** The user makes apps on another device: the stand-in gets them for this account. */
	private static void madeElsewhere(String... names) throws Exception {
		for (String name : names) {
			final String[] reply = new String[1];
			// Apps are created one at a time, each waiting for its reply, so the server holds all
			// of them before the next pull.
			new WebServiceAPI(app()).apiAppCreate(replies(reply), name, "");
			waitFor(() -> reply[0] != null);
		}
	}

	/** A handler that keeps the body of the reply it gets. */
	private static Handler replies(final String[] body) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only messages with what equal to 2 are read. Any other message leaves body[0]
				// null, and a waitFor on it keeps waiting.
				if (msg.what == 2) {
					body[0] = (String) ((HttpRespContent) msg.obj).getContent();
				}
			}
		};
	}

	/**
	 * Five minutes pass (the app asks for a build's status once it is 300 s old; its compile rows keep
	 * their start time), then the user pulls the list down, which reads the rows again.
	 */
	private static void fiveMinutesLater(final PullToRefreshListView list) throws Exception {
		// Sets every compilingapp row's createtime to 301 s ago, one second past the 300 s age, so
		// the pull that follows reads rows old enough to be polled.
		SQLiteDatabase db = new FCHelperDataBase(app()).getWritableDatabase();
		db.execSQL("update compilingapp set createtime=?", new Object[] {
				new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 301000)) });
		db.close();
		pull(list, true);
		waitFor(() -> !list.isRefreshing());
	}

	/** Three seconds pass on the app's clock: the list's compile timer runs once. */
	private static boolean tick() {
		// idleFor runs the main-looper tasks due within the three seconds, which include one run
		// of the compile timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return true;
	}
}
