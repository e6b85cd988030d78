/*
 * Carries the fields for a template text-message request and reads the four top-level reply fields
 * into response.
 */
package com.fenberen.fchelper.cmd;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdSendTemplateSMS {

	public Request request = new Request();
	public Response response = new Response();

	public class Request {
		public String mobile;
		public String templateId; // 模板编号
		public String templateParam;
		/**
		 * Stays "0" unless a caller sets another value.
		 */
		public String sendSmsOrder = "0";

	}

	public class Response {
		public String returnCode;
		public String description;
		public String idertifier;
		public String spid;

	}

	/**
	 * A successful parse overwrites all four fields, writing "" for absent keys. A parse failure
	 * prints the exception and leaves all four as they were.
	 */
	public void fromJSON(String jsonContent) {
		try {
			JSONObject jsonObject = new JSONObject(jsonContent);
			this.response.returnCode = jsonObject.optString("returnCode");
			this.response.description = jsonObject.optString("description");
			this.response.idertifier = jsonObject.optString("idertifier");
			this.response.spid = jsonObject.optString("spid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
