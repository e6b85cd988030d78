package com.fenberen.fchelper.bean;

/**
 * An app whose build is tracked in the compilingapp table. Status "0" compiling, "1" done, "2"
 * failed; time_span is the seconds since create_time, computed by CompilingAppDao.getTimeSpan.
 */
public class CompilingAppModel {

	private String uid;
	private String appid;
	private String create_time;
	private String status;
	private long time_span;

	public CompilingAppModel() {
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
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public long getTime_span() {
		return time_span;
	}
	public void setTime_span(long time_span) {
		this.time_span = time_span;
	}
}
