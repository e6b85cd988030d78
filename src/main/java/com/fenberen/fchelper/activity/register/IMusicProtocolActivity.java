/*
 * Shows the user agreement by reading the asset file imusic_protocol.txt into one string and
 * rendering it as HTML in tv_protocol. Read failures are printed and not thrown, so the screen
 * opens with empty or partial text instead of crashing.
 */
package com.fenberen.fchelper.activity.register;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IMusicProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imusic_protocol);
		init();
	}

	private void init(){
		initTitleBar();
		// Any exception from building the view is printed, not thrown, so the title bar is still
		// shown.
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initTitleBar() {
		setTitleBarTitle("用户协议");
		setTitleBarLeftButton("", true, null);
		setTitleBarRightButtonVisible(false);
	}
	
	private void initViews() throws Exception{
		String protocolText = readAssertResource("imusic_protocol.txt");
		TextView tv = (TextView) findViewById(R.id.tv_protocol);
		// Line breaks are dropped when the file is read, so any visible layout must come from HTML
		// tags in the file.
		tv.setText(Html.fromHtml(protocolText));
	}
	
	public String readAssertResource(String strAssertFileName) {
		String strResponse = new String();
		try {
			InputStream ims = getAssets().open(strAssertFileName);
			strResponse = getStringFromInputStream(ims);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the asset cannot be opened, this is still the empty string it started as.
		return strResponse;
	}
	
	// Reads all lines and joins them without line separators
	private static String getStringFromInputStream(InputStream a_is) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			br = new BufferedReader(new InputStreamReader(a_is));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {

		} finally {
			// Closing the reader in finally also closes the asset stream it wraps, on both the
			// success and the error paths.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return sb.toString();
	}
}
