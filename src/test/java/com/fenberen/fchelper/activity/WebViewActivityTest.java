/*
 * Opens the web view screen through FCActivityManager from a logged-in home. It checks the title,
 * the loaded URL and that JavaScript is on. It then checks how the web view client treats an http
 * link and an iting link, and that the top-left button finishes the screen.
 */
package com.fenberen.fchelper.activity;

import static com.fenberen.fchelper.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenberen.fchelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** H13: the in-app web page loads its URL, follows its links and hands iting: links on. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void loadsThePageAndFollowsItsLinks() throws Exception {
		server();
		NewHomeActivity home = loggedIn();
		betweenTaps();
		FCActivityManager.showWebViewActivity(home, "http://upload-server.example/files/app2001.html");
		WebViewActivity page = next(WebViewActivity.class);
		assertEquals("下载", ((TextView) page.findViewById(R.id.tv_titlebar_top_center)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://upload-server.example/files/app2001.html", shadow.getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// Calls the client as the web view would for a link. An http link is loaded in the same
		// web view, so the last loaded URL changes to it.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://upload-server.example/files/app2002.html");
		assertEquals("http://upload-server.example/files/app2002.html", shadow.getLastLoadedUrl());
		// An iting link is not loaded in the page. Instead, sent() returns an ACTION_VIEW intent
		// that carries the same link for another app to open.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "iting://album/2002");
		Intent other = sent();
		assertEquals(Intent.ACTION_VIEW, other.getAction());
		assertEquals("iting://album/2002", other.getDataString());

		tap(page, R.id.btn_titlebar_top_left);
		assertTrue(page.isFinishing());
	}
}
