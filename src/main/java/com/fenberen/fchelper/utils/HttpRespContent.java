package com.fenberen.fchelper.utils;

import android.graphics.Bitmap;

/**
 * One reply of the network layer, carried in Message.obj: the body text, or a bitmap for an image
 * download, with the command that asked for it. Handlers compare the command with ==, so it is
 * always the very literal that names the request.
 */
public class HttpRespContent {
	private String content;
	private String command;
	private Bitmap bitmap;

	public HttpRespContent(String content, String command) {
		this.content = content;
		this.command = command;
	}

	public Object getContent() {
		return content;
	}

	public String getCommand() {
		return command;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
