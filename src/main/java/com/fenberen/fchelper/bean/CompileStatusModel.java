/*
 * Holds one build record as text: the record id, a uid, the app id and a time, then a status and a
 * process value for each of the Android and iOS sides, plus a description. The class only stores
 * and returns values, so every reading of them belongs to its callers.
 */
package com.fenberen.fchelper.bean;

public class CompileStatusModel {
	public CompileStatusModel() {
		super();
	}
	/**
	 * Fills all nine fields by position. Every parameter is a String, so swapping two of them goes
	 * unnoticed by the compiler.
	 */
	public CompileStatusModel(String id, String uid, String appid,
			String compiletime, String android_status, String android_process,
			String ios_status, String ios_process, String desc) {
		super();
		this.id = id;
		this.uid = uid;
		this.appid = appid;
		this.compiletime = compiletime;
		this.android_status = android_status;
		this.android_process = android_process;
		this.ios_status = ios_status;
		this.ios_process = ios_process;
		this.desc = desc;
	}

	private String id = null;
	private String uid = null;
	private String appid = null;
	private String compiletime = null;
	/**
	 * The Android pair and the iOS pair are stored separately, so one side can be updated without
	 * touching the other. Every field stays null until it is assigned.
	 */
	private String android_status = null;
	private String android_process = null;
	private String ios_status = null;
	private String ios_process = null;
	private String desc = null;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getCompiletime() {
		return compiletime;
	}
	public void setCompiletime(String compiletime) {
		this.compiletime = compiletime;
	}
	public String getAndroid_status() {
		return android_status;
	}
	public void setAndroid_status(String android_status) {
		this.android_status = android_status;
	}
	public String getAndroid_process() {
		return android_process;
	}
	public void setAndroid_process(String android_process) {
		this.android_process = android_process;
	}
	public String getIos_status() {
		return ios_status;
	}
	public void setIos_status(String ios_status) {
		this.ios_status = ios_status;
	}
	public String getIos_process() {
		return ios_process;
	}
	public void setIos_process(String ios_process) {
		this.ios_process = ios_process;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
}
