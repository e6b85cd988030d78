/*
 * Central launcher for the app's screens: each static method builds an explicit Intent for one
 * target screen, attaches string or int extras under fixed keys, and starts it either plainly or
 * for a result with a fixed request code. All methods except the home and register launchers first
 * call isFastDoubleClick, which uses one static timestamp for the whole class. A call to any of
 * those methods within 800 ms of the last accepted one is silently dropped, even if it opens a
 * different screen. Methods that start a screen for a result take an Activity, and that activity
 * receives the request code in its onActivityResult.
 */
package com.fenberen.fchelper.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenberen.fchelper.activity.more.AboutUsActivity;
import com.fenberen.fchelper.activity.more.AppRecommendActivity;
import com.fenberen.fchelper.activity.music.MusicCateActivity;
import com.fenberen.fchelper.activity.music.MusicCateDetailsActivity;
import com.fenberen.fchelper.activity.music.NewMusicUploadActivity;
import com.fenberen.fchelper.activity.photo.PhotoBucketActivity;
import com.fenberen.fchelper.activity.photo.PhotoBucketDetailsActivity;
import com.fenberen.fchelper.activity.photo.PhotoCateActivity;
import com.fenberen.fchelper.activity.photo.PhotoCateDetailsActivity;
import com.fenberen.fchelper.activity.register.ForgetPasswordActivity;
import com.fenberen.fchelper.activity.register.IMusicProtocolActivity;
import com.fenberen.fchelper.activity.register.RegisterActivity;
import com.fenberen.fchelper.activity.register.RegisterInfoActivity;
import com.fenberen.fchelper.activity.video.VideoCateActivity;
import com.fenberen.fchelper.activity.video.VideoCateDetailsActivity;
import com.fenberen.fchelper.activity.video.VideoUploadActivity;
import com.fenberen.fchelper.activity.whisper.FullScreenImageActivity;
import com.fenberen.fchelper.activity.whisper.WhisperActivity;
import com.fenberen.fchelper.activity.whisper.WhisperEditActivity;
import com.fenberen.fchelper.bean.PhotoInfo;
import com.zxing.activity.CaptureActivity;

import java.io.Serializable;
import java.util.List;

//Activity管理类
public class FCActivityManager {
	
	/**
	 * Time in milliseconds of the last accepted click, shared by every guarded launcher; it starts
	 * at 0, so the first call sees a large difference and is accepted.
	 */
	private static long mLastClickTime=0L;
	
	/**
	 * Returns true when the previous accepted click was less than 800 ms ago. For example, with
	 * the last accepted click at 1000, a call at 1500 gives 500 and returns true, leaving the
	 * timestamp at 1000; a call at 1900 gives 900, returns false and stores 1900.
	 */
	public static boolean isFastDoubleClick(){
	    long time = System.currentTimeMillis();   
	    long timeD = time - mLastClickTime;   
	    // A difference of zero or below, such as two calls in the same millisecond or a clock set
	    // backwards, is treated as a new click rather than a repeat.
	    if ( 0 < timeD && timeD < 800) {   
	        return true;   
	    }   
	    // Only accepted clicks move the timestamp, so a burst of rapid taps is measured from its
	    // first tap and does not keep extending the blocked window.
	    mLastClickTime = time;   
	    return false;
	}
	
	//首页
	public static void showHomeActivity(Context context){
		// Not guarded by the double-click check and does not update the shared timestamp, so it
		// neither blocks nor is blocked by the other launchers.
		Intent intent = new Intent(context, NewHomeActivity.class);
		context.startActivity(intent);
	}
	
	//显示注册Activity
	public static void showRegisterActivity(Activity activity){
		// Unguarded like the home launcher; request code 1 comes back to this activity's
		// onActivityResult when the register screen finishes.
		Intent intent = new Intent(activity, RegisterActivity.class);
		activity.startActivityForResult(intent, 1);
	}
	
	//showAppHomeEditActivity
	public static void showAppHomeEditActivity(Activity activity, String appid, String appname, String iconurl){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(activity, AppHomeEditActivity.class);
			intent.putExtra("appid", appid);
			intent.putExtra("appname", appname);
			intent.putExtra("iconurl", iconurl);
			// Request code 2 is used only here, which lets the caller tell this edit screen's
			// result apart from screens started with 1 or 3.
			activity.startActivityForResult(intent, 2);
		}
	}
	
	//appDetailsActivity
	public static void showAppDetailsActivity(Context context, String appid, String appname, String iconurl){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(context, AppDetailsActivity.class);
			intent.putExtra("appid", appid);
			intent.putExtra("appname", appname);
			intent.putExtra("iconurl", iconurl);
			context.startActivity(intent);
		}
	}
	
	//浏览器跳转
	public static void gotoBrowser(Context context, String urlStr){
		if(!isFastDoubleClick()){
			// Any exception while parsing the URL or starting the viewer, for instance when no
			// installed app handles the link, is printed and swallowed so the caller continues
			// normally.
			try{
	        	Uri uri = Uri.parse(urlStr);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
	        }catch(Exception e){
	          e.printStackTrace();
	        }
		}
	}
	
	//Webview页面
	public static void showWebViewActivity(Context context, String url){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("url", url);
			context.startActivity(intent);
		}
	}
	
	//使用帮助
	public static void showUseHelpActivity(Context context){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(context, UseHelpActivity.class);
			context.startActivity(intent);
		}
	}
	
	//显示分类列表
	public static void showCateActivity(Context context, String appId, String columnid, String sectionName, String name){
		if(!isFastDoubleClick()){
			Intent intent = null;
			// The section name picks the list screen; comparing against the literal first means a
			// null section name is simply no match.
			if("music".equals(sectionName)){//音频
				intent = new Intent(context, MusicCateActivity.class);
			}else if("photo".equals(sectionName)){//相册
				intent = new Intent(context, PhotoCateActivity.class);
			}else if("video".equals(sectionName)){//视频
				intent = new Intent(context, VideoCateActivity.class);
			}else if("whisper".equals(sectionName)){
				intent = new Intent(context, WhisperActivity.class);
			}
			// An unknown or null section leaves intent null, and then nothing is started even
			// though the click was already recorded by the debounce check.
			if(intent != null){
				intent.putExtra("appid", appId);
				intent.putExtra("columnid", columnid);
				intent.putExtra("name", name);
				context.startActivity(intent);
			}
		}
	}
	
	//关于我们
	public static void showAboutUsActivity(Context context){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(context, AboutUsActivity.class);
			context.startActivity(intent);
		}
	}
	
	//二维码扫一扫
	public static void showCaptureActivity(Context context){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(context, CaptureActivity.class);
			context.startActivity(intent);
		}
	}
	
	//产品推荐
	public static void showAppRecommendActivity(Context context){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(context, AppRecommendActivity.class);
			context.startActivity(intent);
		}
	}
	
	//MusicCateDetailsActivity
	public static void showMusicCateDetailsActivityForResult(Activity activity, String appid, String columnid, String cateid, String catename, int uimode){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(activity, MusicCateDetailsActivity.class);
			intent.putExtra("appid", appid);
			intent.putExtra("columnid", columnid);
			intent.putExtra("cateid", cateid);
			intent.putExtra("catename", catename);
			// uimode is stored as an int extra, so the target must read it with an int getter
			// rather than as a string; the video and photo details launchers use the same keys and
			// type.
			intent.putExtra("uimode", uimode);
			activity.startActivityForResult(intent, 1);
		}
	}
	
	//上传音乐
	public static void showMusicUploadActivity(Activity activity, String appid, String columnid, String cateid){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(activity, NewMusicUploadActivity.class);
			intent.putExtra("appid", appid);
			intent.putExtra("columnid", columnid);
			intent.putExtra("cateid", cateid);
			activity.startActivityForResult(intent, 1);
		}
	}
	
	//VideoCateDetailsActivity
	public static void showVideoCateDetailsActivity(Activity activity, String appid, String columnid, String cateid, String catename, int uimode){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(activity, VideoCateDetailsActivity.class);
			intent.putExtra("appid", appid);
			intent.putExtra("columnid", columnid);
			intent.putExtra("cateid", cateid);
			intent.putExtra("catename", catename);
			intent.putExtra("uimode", uimode);
			activity.startActivityForResult(intent, 1);
		}
	}
	
	//VideoUploadActivity
	public static void showVideoUploadActivity(Activity activity, String appid, String columnid, String cateid){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(activity, VideoUploadActivity.class);
			intent.putExtra("appid", appid);
			intent.putExtra("columnid", columnid);
			intent.putExtra("cateid", cateid);
			// Video upload uses request code 3, unlike the music upload launcher above which uses
			// 1, so a caller handling both can tell their results apart.
			activity.startActivityForResult(intent, 3);
		}
	}
	
	//PhotoCateDetailsActivity
	public static void showPhotoCateDetailsActivity(Activity activity, String appid, String columnid, String cateid, String catename, int uimode){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(activity, PhotoCateDetailsActivity.class);
			intent.putExtra("appid", appid);
			intent.putExtra("columnid", columnid);
			intent.putExtra("cateid", cateid);
			intent.putExtra("catename", catename);
			intent.putExtra("uimode", uimode);
			activity.startActivityForResult(intent, 1);
		}
	}
	
	//PhotoBucketActivity
	public static void showPhotoBucketActivity(Context context, String appid, String columnid, String cateid){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(context, PhotoBucketActivity.class);
			intent.putExtra("appid", appid);
			intent.putExtra("columnid", columnid);
			intent.putExtra("cateid", cateid);
			context.startActivity(intent);
		}
	}
	
	//PhotoBucketDetailsActivity
	public static void showPhotoBucketDetailsActivity(Context context, String appid, String columnid, String cateid, List<PhotoInfo> list){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(context, PhotoBucketDetailsActivity.class);
			// The cast works only when the list's runtime class implements Serializable, as
			// ArrayList does; the receiver reads the whole list back under the key "bucket", and
			// serializing it also requires each PhotoInfo element to be serializable.
			intent.putExtra("bucket", (Serializable)list);
			intent.putExtra("appid", appid);
			intent.putExtra("columnid", columnid);
			intent.putExtra("cateid", cateid);
			context.startActivity(intent);
		}
	}
	
	//showWhisperEditActivity
	public static void showWhisperEditActivity(Activity activity, String appid, String columnid){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(activity, WhisperEditActivity.class);
			intent.putExtra("appid", appid);
			intent.putExtra("columnid", columnid);
			activity.startActivityForResult(intent, 1);
		}
	}
	
	//FullScreenImageActivity
	public static void showFullScreenImageActivity(Context context, String url){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(context, FullScreenImageActivity.class);
			intent.putExtra("url", url);
			context.startActivity(intent);
		}
	}
	
	//LoginActivity
	public static void showLoginActivity(Context context){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}
	
	//IMusicProtocolActivity
	public static void showIMusicProtocolActivity(Context context){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(context, IMusicProtocolActivity.class);
			context.startActivity(intent);
		}
	}
	
	//RegisterInfoActivity
	public static void showRegisterInfoActivity(Activity activity, String phonenumber){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(activity, RegisterInfoActivity.class);
			intent.putExtra("phonenumber", phonenumber);
			activity.startActivityForResult(intent, 1);
		}
	}
	
	//ForgetPasswordActivity
	public static void showForgetPasswordActivity(Context context){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(context, ForgetPasswordActivity.class);
			context.startActivity(intent);
		}
	}
	
	//选择app
	public static void showChooseAppActivity(Activity activity, int type){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(activity, ChooseAppActivity.class);
			// The extra key comes from a constant on the target screen, while the category chooser
			// below uses the literal "type", so the two keys are not tied together.
			intent.putExtra(ChooseAppActivity.EXTRA_KEY, type);
			activity.startActivityForResult(intent, 1);
		}
	}
	
	//选择分类
	public static void showChooseAppCateActivity(Activity activity, String appid, int type){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(activity, ChooseAppCateActivity.class);
			intent.putExtra("appid", appid);
			intent.putExtra("type", type);
			// Both choosers return with request code 1, the same code as several other launchers,
			// so a caller that opens more than one of them must distinguish results by the
			// returned data.
			activity.startActivityForResult(intent, 1);
		}
	}
	
	
	
}
