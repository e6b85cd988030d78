/*
 * A serializable record of one selection: an app's name, id and icon URL, plus a column id and a
 * category id and name, each reached through a plain getter and setter. The class also carries
 * three category type constants.
 */
package com.fenberen.fchelper.bean;

import java.io.Serializable;

public class ChooseInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after compatible
	 * changes to this class.
	 */
	private static final long serialVersionUID = -6694256239027339345L;
	public static String TAG = ChooseInfo.class.getSimpleName();
	/**
	 * These values are the same strings as the FILE_TYPE constants in FileUploadModel. They are
	 * not final, so any code can reassign them and every reader then sees the new value.
	 */
	public static String CATE_TYPE_MUSIC = "music";
	public static String CATE_TYPE_VIDEO = "video";
	public static String CATE_TYPE_PHOTO = "photo";
	private String mAppName;//app的名称
	private String mAppId;//app的id
	private String mAppIconUrl;//app的icon的url
	private String mColumnId;//栏目的id
	private String mCateId;//分类的id
	private String mCateName;//分类的名称
	public String getAppName() {
		return mAppName;
	}
	public void setAppName(String appName) {
		this.mAppName = appName;
	}
	public String getAppId() {
		return mAppId;
	}
	public void setAppId(String appId) {
		this.mAppId = appId;
	}
	public String getAppIconUrl() {
		return mAppIconUrl;
	}
	public void setAppIconUrl(String appIconUrl) {
		this.mAppIconUrl = appIconUrl;
	}
	public String getColumnId() {
		return mColumnId;
	}
	public void setColumnId(String columnId) {
		this.mColumnId = columnId;
	}
	
	public String getCateId() {
		return mCateId;
	}
	public void setCateId(String cateId) {
		this.mCateId = cateId;
	}
	
	public String getCateName() {
		return mCateName;
	}
	public void setCateName(String cateName) {
		this.mCateName = cateName;
	}

}
