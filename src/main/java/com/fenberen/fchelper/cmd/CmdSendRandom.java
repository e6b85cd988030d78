/*
 * Parses a raw JSON string and copies code and desc out of its nested "basicResponse" object into
 * response.
 */
package com.fenberen.fchelper.cmd;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送验证码
 */
public class CmdSendRandom {

	public Request request = new Request();
	public Response response = new Response();

	public class Request {
		public String mdn;

	}

	public class Response {
		public String code;
		public String desc;
	}

	/**
	 * If basicResponse is missing, nothing changes. Malformed text only prints the JSONException
	 * and leaves response as it was.
	 */
	public void fromJSON(String jsonContent) {
		try {
			JSONObject jsonObject = new JSONObject(jsonContent);
			JSONObject brOb = jsonObject.optJSONObject("basicResponse");
			if (brOb != null) {
				this.response.code = brOb.optString("code");
				this.response.desc = brOb.optString("desc");

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
