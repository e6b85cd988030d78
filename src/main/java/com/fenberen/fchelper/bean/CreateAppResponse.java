/*
 * Holds the parsed myapp/create reply, all as text; callers read status first and then use appid
 * or desc accordingly.
 */
package com.fenberen.fchelper.bean;

/**
 * Reply of myapp/create: status "1" created (appid set), "0" refused (desc tells why).
 */
public class CreateAppResponse {

	private String code;
	private String status;
	private String appid;
	private String desc;

	public CreateAppResponse() {
	}

	public void setCode(String code) {
		this.code = code;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
