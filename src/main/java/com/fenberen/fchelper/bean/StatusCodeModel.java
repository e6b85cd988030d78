package com.fenberen.fchelper.bean;

/**
 * Reply of the add and delete commands: status "1000" add OK, "1001" add failed, "1002" delete OK,
 * "1003" delete failed; data is the text shown to the user.
 */
public class StatusCodeModel {

	private String status;
	private String data;

	public StatusCodeModel() {
	}

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
