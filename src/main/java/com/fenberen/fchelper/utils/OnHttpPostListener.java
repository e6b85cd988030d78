package com.fenberen.fchelper.utils;

/**
 * Reports either the response code and body, or the exception.
 */
public abstract interface OnHttpPostListener {

	public abstract void onHttpRespondContent(int responseCode,
			int reasonPhrase, String content);

	public abstract void onException(int rescode, Exception e);
}
