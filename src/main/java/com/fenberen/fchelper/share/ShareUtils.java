/*
 * Builds and opens a share panel through the Umeng social SDK for SMS, QQ, QQ Zone, WeChat and
 * WeChat Moments. Each public entry point composes a message text and sets it as the controller's
 * default content. It then registers each platform's handler and attaches a platform-specific
 * content object carrying that text, a title and a target link, and only after that opens the
 * panel. share() announces an app the user made, with its name and download link, while shareFc()
 * promotes this helper app itself with fixed text and a fixed link.
 */
package com.fenberen.fchelper.share;

import android.app.Activity;

import com.fenberen.fchelper.R;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareUtils {

	// 微信 appID、appSecret
	public static final String WXAPPID = "YOUR_WX_APP_ID";
	/**
	 * The WeChat chat and Moments handlers both use this same ID and secret pair.
	 */
	public static final String WXAPPSECRET = "YOUR_WX_APP_SECRET";
	// QQ应用
	public static final String QQAPPID = "YOUR_QQ_APP_ID";
	/**
	 * The QQ and QQ Zone handlers both use this same ID and key pair.
	 */
	public static final String QQAPPKEY = "YOUR_QQ_APP_KEY";

	/**
	 * 添加短信平台
	 */
	private static void addSms() {
		// No SMS-specific content object is attached here, unlike every other platform in this
		// class.
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
	}

	/**
	 * 添加微信平台
	 * 
	 * @param activity
	 * @param mController
	 * @param content
	 * @param shareTitle
	 * @param cardUrl
	 * @param imageUrl
	 */
	private static void addWeixin(Activity activity, UMSocialService mController, String content, String shareTitle, String cardUrl,
			String imageUrl) {
		// 微信分享
		UMWXHandler wxHandler = new UMWXHandler(activity, WXAPPID, WXAPPSECRET);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, WXAPPID, WXAPPSECRET);
		// A second handler with setToCircle(true) registers WeChat Moments as its own target, next
		// to the chat handler registered above.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 设置微信分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(content);
		weixinContent.setTitle(shareTitle);
		weixinContent.setTargetUrl(cardUrl);
		// A null or empty imageUrl falls back to the bundled WeChat icon drawable; shareFc()
		// passes an empty string, so it always gets the drawable.
		if (imageUrl != null && imageUrl.length() > 0) {
			weixinContent.setShareImage(new UMImage(activity, imageUrl));
		} else {
			weixinContent.setShareImage(new UMImage(activity, R.drawable.wx_share_icon));
		}
		mController.setShareMedia(weixinContent);
		// 设置朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(content);
		circleMedia.setTitle(shareTitle);
		if (imageUrl != null && imageUrl.length() > 0) {
			circleMedia.setShareImage(new UMImage(activity, imageUrl));
		} else {
			circleMedia.setShareImage(new UMImage(activity, R.drawable.wx_share_icon));
		}
		// Moments receives the same text, title, image and link as the WeChat chat content.
		circleMedia.setTargetUrl(cardUrl);
		mController.setShareMedia(circleMedia);
	}
	
	private static void addQQ(Activity activity, UMSocialService mController, String content, String shareTitle, String cardUrl){
		// QQ分享
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, QQAPPID, QQAPPKEY);
		qqSsoHandler.addToSocialSDK();
		// QQ and QQ Zone content carry no image, only text, title and link.
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(content);
		qqShareContent.setTitle(shareTitle);
		qqShareContent.setTargetUrl(cardUrl);
		mController.setShareMedia(qqShareContent);

	}
	
	private static void addQZone(Activity activity, UMSocialService mController, String content, String shareTitle, String cardUrl){
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, QQAPPID, QQAPPKEY);
		qZoneSsoHandler.addToSocialSDK();
		// QQ空间
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(content);
		qzone.setTargetUrl(cardUrl);
		qzone.setTitle(shareTitle);
		mController.setShareMedia(qzone);
	}
	
	
	public static void share(Activity activity, String appName, String appDownloadUrl, String appIcon) {
		final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		String content = "来看看我的#一分钟做个APP#：我制作了一个\"" + appName + "\"APP，大家感受下" + appDownloadUrl + "（通过\u00a0#蜂巢助手#\u00a0制作）。";
		mController.setShareContent(content);
		addSms();
		addQQ(activity,mController,content,appName,appDownloadUrl);
		addQZone(activity,mController,content,appName,appDownloadUrl);
		// For WeChat the download URL is wrapped in a WeChat redirect address, and appIcon becomes
		// the share image, falling back to the bundled icon when it is null or empty.
		addWeixin(activity,mController,content,appName,"http://mp.weixin.qq.com/mp/redirect?url="+appDownloadUrl + "#weixin.qq.com#wechat_redirect",appIcon);
		// Called last, so the panel opens with every handler and content object set above already
		// in place.
		mController.openShare(activity, false);
	}
	
	public static void shareFc(Activity activity) {
		final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		String content = "终于可以在手机端生成APP啦~我在@蜂巢助手 亲手制作了1个手机APP，简单方便而且免费，还挺不错的，你们感受下~";
		// Only this default content has the link appended; the per-platform contents get the bare
		// text and carry the link as their target URL instead.
		mController.setShareContent(content + " " + "http://www.pgyer.com/fczs");
		addSms();
		addQQ(activity,mController,content,"蜂巢助手","http://www.pgyer.com/fczs");
		addQZone(activity,mController,content,"蜂巢助手","http://www.pgyer.com/fczs");
		addWeixin(activity,mController,content,"蜂巢助手","http://www.pgyer.com/fczs","");
		mController.openShare(activity, false);
	}
}
