// Stand-in for the Umeng social share SDK: the QZone platform.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}

	@Override
	protected String getPlatform() {
		return "QQ空间";
	}
}
