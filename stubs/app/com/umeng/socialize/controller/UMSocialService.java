// Stand-in for the Umeng social share SDK's controller: keeps the share text and the media set on
// it, and openShare shows the text and the registered platforms in a plain dialog. It sends nothing.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
	private String shareContent;
	private final List<BaseShareContent> shareMedia = new ArrayList<BaseShareContent>();

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	public void setShareMedia(BaseShareContent media) {
		shareMedia.add(media);
	}

	public void openShare(Activity activity, boolean forceLogin) {
		StringBuilder platforms = new StringBuilder();
		for (String platform : UMSsoHandler.getPlatforms()) {
			platforms.append(platforms.length() == 0 ? "" : "、").append(platform);
		}
		new AlertDialog.Builder(activity).setTitle("分享到：" + platforms)
				.setMessage(shareContent).setPositiveButton("关闭", null).show();
	}
}
