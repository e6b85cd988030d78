/*
 * Parses the reply to a password update into response in the same way as the register command: the
 * user fields of the "msg" object are copied when "code" is 200.
 */
package com.fenberen.fchelper.cmd;

import org.json.JSONObject;

public class CmdAuthUpdatepwd {

	public Request request = new Request();
	public Response response = new Response();

	public class Request {

	}

	public class Response {
		public int uid;
		public String username;
		public String nickname;
		public String email;
		public String token;

	}

	/**
	 * Any other code, or a null object, leaves response untouched.
	 */
	public void fromJSON(JSONObject jObject) {
		if (jObject != null) {
			String code = jObject.optString("code");
			if ("200".equals(code)) {
				JSONObject msgOb = jObject.optJSONObject("msg");
				this.response.uid = msgOb.optInt("uid");
				this.response.username = msgOb.optString("username");
				this.response.nickname = msgOb.optString("nickname");
				this.response.email = msgOb.optString("email");
				this.response.token = msgOb.optString("token");
			}
		}
	}

}
