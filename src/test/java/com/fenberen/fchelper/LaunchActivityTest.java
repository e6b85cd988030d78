package com.fenberen.fchelper;

import static com.fenberen.fchelper.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.fenberen.fchelper.activity.LoginActivity;
import com.fenberen.fchelper.utils.HttpRespContent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A1 launch: splash, network check, version check, login. A2 update: a newer version on the server,
 * its dialog, the download, the package and signature check, the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
	/** Where the app saves the version's file (its URL in the seed ends in fchelper.apk). */
	private File download;

	@Before
	public void seed() throws Exception {
		server();
		download = new File(Environment.getExternalStorageDirectory(), "Download/fchelper.apk");
	}

	/** Starts the splash and lets its slide-in animation run to its end. */
	private static LaunchActivity splash() {
		LaunchActivity splash = start(LaunchActivity.class, new Intent(app(), LaunchActivity.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		return splash;
	}

	private static PackageInfo installed() {
		return shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
	}

	/**
	 * The phone has version 0.9 and storage mounted; the server offers the seed's version 1.0, whose
	 * file is this build's package as aapt makes it (unsigned). Returns the update dialog.
	 */
	private static AlertDialog offered() throws Exception {
		File served = new File("target/stub-server/uploads/fchelper.apk");
		served.getParentFile().mkdirs();
		Files.copy(new File("target/resources.ap_").toPath(), served.toPath(), StandardCopyOption.REPLACE_EXISTING);
		installed().versionName = "0.9";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		splash();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "版本升级".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void splashChecksTheVersionThenOpensLogin() throws Exception {
		LaunchActivity splash = splash();
		next(LoginActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withoutNetworkOpensTheSettingsAndChecksAgainOnReturn() throws Exception {
		ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		LaunchActivity splash = splash();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络设置", shadowOf(dialog).getTitle());
		tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		Intent settings = sent();
		assertEquals("android.settings.WIRELESS_SETTINGS", settings.getAction());
		shadowOf(network).setActiveNetworkInfo(wifi);
		shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
		next(LoginActivity.class);
	}

	/**
	 * The phone has version 1.9 and the server's reply names 1.10 (handed to the splash here, as the
	 * stand-in names 1.0; with no network the splash sends no request of its own).
	 */
	@Test
	public void aTwoDigitPartCountsAsANumber() throws Exception {
		installed().versionName = "1.9";
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LaunchActivity splash = splash();
		splash.httpHandler.obtainMessage(2, new HttpRespContent("{\"code\":\"200\",\"detail\":\"\",\"message\":{\"version\":"
				+ "[{\"name\":\"1.10\",\"url\":\"http://upload-server.example/files/fchelper.apk\",\"description\":\"\"}]}}",
				"common/version")).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("版本升级", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void newerVersionIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
		// Robolectric parses the package but reads no signatures: the test gives the package
		// manager what Android reads from a signed build and from the installed app.
		Signature signer = new Signature(new byte[] {1, 2, 3});
		PackageInfo archive = new PackageInfo();
		archive.packageName = app().getPackageName();
		archive.signatures = new Signature[] {signer};
		shadowOf(app().getPackageManager()).setPackageArchiveInfo(download.getPath(), archive);
		installed().signatures = new Signature[] {signer};

		tap(offered().getButton(AlertDialog.BUTTON_POSITIVE));
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent installer = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(download), installer.getData());
		assertEquals(new File("target/resources.ap_").length(), download.length());
	}

	@Test
	public void unsignedPackageIsADownloadError() throws Exception {
		tap(offered().getButton(AlertDialog.BUTTON_POSITIVE));
		// The download thread posts the error before its finally dismisses the progress dialog.
		waitFor(() -> "APP下载错误，请重新再试！".equals(ShadowToast.getTextOfLatestToast())
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(download.exists());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void cancelingTheUpdateOpensLogin() throws Exception {
		tap(offered().getButton(AlertDialog.BUTTON_NEGATIVE));
		next(LoginActivity.class);
	}
}
