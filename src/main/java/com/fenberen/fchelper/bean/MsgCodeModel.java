package com.fenberen.fchelper.bean;

/**
 * A reply whose msg is plain text.
 */
public class MsgCodeModel {

	private String msg;

	public MsgCodeModel() {
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
