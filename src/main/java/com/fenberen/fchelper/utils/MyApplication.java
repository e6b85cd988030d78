/*
 * Keeps app-wide state in static fields: open activities so they can be finished as a group,
 * queued upload tasks, the user id and token, app models, and selection info keyed by category
 * type. onCreate records the running Application as the shared instance. getToken and getUid fall
 * back to values read from UserInfoUtils while nothing is held in memory.
 */
package com.fenberen.fchelper.utils;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.fenberen.fchelper.activity.LoginActivity;
import com.fenberen.fchelper.activity.photo.PhotoBucketActivity;
import com.fenberen.fchelper.activity.photo.PhotoBucketDetailsActivity;
import com.fenberen.fchelper.bean.AppModel;
import com.fenberen.fchelper.bean.ChooseInfo;
import com.fenberen.fchelper.bean.UploadModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {

	private static MyApplication instance;
	/**
	 * Kept in insertion order, so the last element is the most recently added activity; both add
	 * methods skip an activity already present.
	 */
	private static List<Activity> activityList = new ArrayList<Activity>();
	// 上传任务队列
	private static List<UploadModel> UploadList = new ArrayList<UploadModel>();
	
	private static String mUid = null;
	private static String mToken = null;
	private static List<AppModel> mAppList = new ArrayList<AppModel>();
	private static Map<String, ChooseInfo> mChooseInfoMap = new HashMap<String, ChooseInfo>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		if (activityList != null) {
			if (!activityList.contains(activity)) {
				activityList.add(activity);
			}
		}
	}

	public int getActivityListSize() {
		return activityList.size();
	}

	public void addToActivityStack(Activity activity) {
		if (activityList != null) {
			if (!activityList.contains(activity)) {
				activityList.add(activity);
			}
		}
	}

	/**
	 * 从监控列表中删除当前Activity 只是记录，并不退出应用
	 * 
	 * @param activity
	 *            当前Activity
	 */
	public void removeFromActivityStack(Activity activity) {
		if (activityList != null) {
			activityList.remove(activity);
		}
	}

	/**
	 * 从监控列表中删除当前Activity
	 * 
	 * @param activity
	 *            当前Activity
	 */
	public void removeActivity(Activity activity) {
		activityList.remove(activity);
		activity.finish();
	}

	/**
	 * Finishes and removes the most recently added activity; on an empty list nothing happens.
	 */
	public void removeLastActivity() {
		int size = activityList.size();
		if (size >= 1) {
			Activity tmpactivity = activityList.get(size - 1);
			activityList.remove(size - 1);
			tmpactivity.finish();
		}
	}

	/**
	 * 从监控列表中删除图库
	 */
	public void removePhotoBucketActivity() {
		// Walks backwards so that removing by index never shifts an entry not yet visited. Null
		// entries are dropped, photo bucket screens are finished and dropped, and all others stay.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			Activity activity = activityList.get(i);
			if (activity != null) {
				if (activity instanceof PhotoBucketDetailsActivity
						|| activity instanceof PhotoBucketActivity) {
					activityList.remove(i);
					activity.finish();
				}
			} else {
				activityList.remove(i);
			}
		}
	}

	/**
	 * 退出应用
	 */
	public static void exit() {
		// Finishes every tracked activity and lets MobclickAgent record the process end. It then
		// ends the process with status 0 without clearing the list.
		for (Activity activity : activityList) {
			if (activity != null) {
				activity.finish();
			}
		}
		MobclickAgent.onKillProcess(instance);
		System.exit(0);
	}
	
	/**
	 * 注销登陆
	 */
	public void loginOff() {
		// Finishes everything except LoginActivity instances but leaves all of them in the list,
		// then forgets every stored choice.
		for (Activity activity : activityList) {
			if (activity != null && !(activity instanceof LoginActivity)) {
				activity.finish();
			}
		}
		
		cleanChooseInfos();
	}

	/**
	 * 加入上传任务
	 * 
	 * @param upload
	 *            上传任务
	 */
	public void addUploadList(UploadModel upload) {
		UploadList.add(upload);
	}

	public void removeUploadList(UploadModel upload) {
		UploadList.remove(upload);
	}
	/**
	 * Token的赋值与取值，未赋值时从UserInfoUtils读取
	 *
	 */
	public void setToken(String token) {
		mToken = token;
	}
	public String getToken() {
		// Cached after the first non-null read; while UserInfoUtils returns null, each call reads
		// it again. getUid works the same way.
		if (mToken == null) {
			mToken = UserInfoUtils.getInstance(this).getToken();
		}
		return mToken;
	}
	/**
	 * Uid的赋值与取值，未赋值时从UserInfoUtils读取
	 *
	 */
	public void setUid(String uid) {
		mUid = uid;
	}
	public String getUid() {
		if (mUid == null) {
			mUid = UserInfoUtils.getInstance(this).getUid();
		}
		return mUid;
	}
	
	public void addAppModel(AppModel appModel) {
		mAppList.add(appModel);
	}
	
	public List<AppModel> getAppList() {
		return mAppList;
	}
	
	public void cleanAppList() {
		mAppList.clear();
	}
	
	public ChooseInfo getChooseInfo(String cateType) {
		return mChooseInfoMap.get(cateType);
	}
	
	public void addChooseInfo(String cateType, ChooseInfo chooseInfo) {
		// Empty keys and null values are ignored; an existing entry for the same key is replaced.
		if (TextUtils.isEmpty(cateType) || chooseInfo == null) {
			return;
		}
		if (mChooseInfoMap.containsKey(cateType)) {
			mChooseInfoMap.remove(cateType);
		}
		mChooseInfoMap.put(cateType, chooseInfo);
	}
	
	public void cleanChooseInfos() {
		mChooseInfoMap.clear();
	}
	
	public void removeChooseInfo(String cateType) {
		if (cateType != null) {
			try {
				mChooseInfoMap.remove(cateType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
