/*
 * Holds the request fields and parsed reply of the command named by cmdId. fromJSON copies the
 * user fields of the reply's "msg" object into response.
 */
package com.fenberen.fchelper.cmd;

import org.json.JSONObject;

public class CmdAuthRegister {

	public static final String cmdId = "auth/register";
	public Request request = new Request();
	public Response response = new Response();

	public class Request {

		public String username;
		public String email;
		public String nickname;
		public String password;
		public String timestamp;
		public String confirm_password;

	}

	public class Response {
		public int uid;
		public String username;
		public String nickname;
		public String email;
		public String token;

	}

	/**
	 * Only a reply whose "code" reads 200 fills response. Any other code, or a null object, leaves
	 * uid at 0 and the strings as they were. Keys absent from "msg" become "" or 0.
	 */
	public void fromJSON(JSONObject jsonObject) {
		if (jsonObject != null) {
			String code = jsonObject.optString("code");
			if ("200".equals(code)) {
				JSONObject msgOb = jsonObject.optJSONObject("msg");
				this.response.uid = msgOb.optInt("uid");
				this.response.username = msgOb.optString("username");
				this.response.nickname = msgOb.optString("nickname");
				this.response.email = msgOb.optString("email");
				this.response.token = msgOb.optString("token");
			}
		}
	}

}
