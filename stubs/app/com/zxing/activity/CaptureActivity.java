// Stand-in for the ZXing QR code scanner, which needs a camera (a device not here): it says that no
// camera is available and closes on back.
package com.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("没有可用的摄像头，无法扫描二维码");
		setContentView(tv);
	}
}
