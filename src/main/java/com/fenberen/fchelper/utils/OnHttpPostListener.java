/*
 * Callback for an HTTP post: one method receives the response code and body, the other an
 * exception.
 */
package com.fenberen.fchelper.utils;

public interface OnHttpPostListener {

	public void onHttpRespondContent(int responseCode,
			int reasonPhrase, String content);

	public void onException(int rescode, Exception e);
}
