// Stand-in for the Umeng social share SDK: a platform handler; addToSocialSDK registers its platform
// for the share dialog.
package com.umeng.socialize.sso;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class UMSsoHandler {
	private static final Set<String> platforms = new LinkedHashSet<String>();

	protected abstract String getPlatform();

	public void addToSocialSDK() {
		synchronized (platforms) {
			platforms.add(getPlatform());
		}
	}

	public static Set<String> getPlatforms() {
		synchronized (platforms) {
			return new LinkedHashSet<String>(platforms);
		}
	}
}
