// Stand-in for the Umeng social share SDK: the QQ platform.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	@Override
	protected String getPlatform() {
		return "QQ";
	}
}
