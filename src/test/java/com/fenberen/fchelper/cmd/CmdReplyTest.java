/*
 * Checks how CmdAuthRegister and CmdSendTemplateSMS fill their response objects from reply JSON.
 */
package com.fenberen.fchelper.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

/** The reply rules of the register and SMS commands. */
public class CmdReplyTest {

	@Test
	public void registerReplyIsReadOnlyOnCode200() throws Exception {
		CmdAuthRegister ok = new CmdAuthRegister();
		ok.fromJSON(new JSONObject("{\"code\":200,\"msg\":{\"uid\":\"7\",\"username\":\"li\",\"token\":\"t1\"}}"));
		// The string uid "7" is read as the int 7, and a missing email becomes "".
		assertEquals(7, ok.response.uid);
		assertEquals("li", ok.response.username);
		assertEquals("t1", ok.response.token);
		assertEquals("", ok.response.email);

		CmdAuthRegister refused = new CmdAuthRegister();
		// With code "500" given as a string, the msg body, uid 9 included, is not read, so the
		// fields keep 0 and null.
		refused.fromJSON(new JSONObject("{\"code\":\"500\",\"detail\":\"用户名已存在\",\"msg\":{\"uid\":9}}"));
		assertEquals(0, refused.response.uid);
		assertNull(refused.response.username);
	}

	@Test
	public void smsReplyReadsTopLevelKeysAndIgnoresMalformedJson() {
		CmdSendTemplateSMS sms = new CmdSendTemplateSMS();
		sms.fromJSON("{\"returnCode\":\"0\",\"idertifier\":\"42\"}");
		assertEquals("0", sms.response.returnCode);
		assertEquals("42", sms.response.idertifier);
		assertEquals("", sms.response.description);

		CmdSendTemplateSMS bad = new CmdSendTemplateSMS();
		// A body that is not JSON leaves the response empty instead of throwing.
		bad.fromJSON("<html>");
		assertNull(bad.response.returnCode);
	}
}
