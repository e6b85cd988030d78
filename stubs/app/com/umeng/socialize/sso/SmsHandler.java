// Stand-in for the Umeng social share SDK: the SMS platform.
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
	@Override
	protected String getPlatform() {
		return "短信";
	}
}
