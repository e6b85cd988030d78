/*
 * Checks, on hand-built reply envelopes, how the JsonParser singleton turns server replies into
 * beans. A code of "200" gives a model or list read from msg, and any other code gives null or an
 * empty list. The static builders reply, section and whisper are also used by
 * SharedPreferencesUtilsTest, so changing their fields affects both suites.
 */
package com.fenberen.fchelper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenberen.fchelper.bean.CategoryModel;
import com.fenberen.fchelper.bean.CreateAppResponse;
import com.fenberen.fchelper.bean.SectionModel;
import com.fenberen.fchelper.bean.StatusCodeModel;
import com.fenberen.fchelper.bean.UserModel;
import com.fenberen.fchelper.bean.WhisperModel;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The reply shapes that JsonParser turns into beans. */
public class JsonParserTest {

	private final JsonParser parser = JsonParser.getInstance();

	/**
	 * Puts msg, as raw JSON text, into an envelope with code "200". msg must itself be a valid
	 * JSON object or array, or the JSONObject constructor throws.
	 */
	static JSONObject reply(String msg) throws Exception {
		return new JSONObject("{\"code\":\"200\",\"msg\":" + msg + "}");
	}

	/**
	 * Only columnid, secname and name (which is "n" + columnid) differ from one section to the
	 * next; order is always "1" and index is always "2".
	 */
	static String section(String columnid, String secname) {
		return "{\"appid\":\"1\",\"columnid\":\"" + columnid + "\",\"secpid\":\"0\",\"secname\":\"" + secname
				+ "\",\"name\":\"n" + columnid + "\",\"style\":\"s\",\"order\":\"1\",\"index\":\"2\"}";
	}

	/**
	 * With withImgurl false the imgurl key is left out altogether rather than set empty.
	 */
	static String whisper(String id, boolean withImgurl) {
		return "{\"id\":\"" + id + "\",\"appid\":\"1\",\"columnid\":\"5\",\"content\":\"hi\",\"imgtype\":\"\","
				+ (withImgurl ? "\"imgurl\":\"\"," : "") + "\"voicetype\":\"\",\"voiceurl\":\"\",\"praisenum\":\"0\","
				+ "\"commentnum\":\"0\",\"favoritenum\":\"0\",\"sharenum\":\"0\",\"createddate\":\"d1\",\"updateddate\":\"d2\"}";
	}

	@Test
	public void loginReplyGivesUserWithIntUid() throws Exception {
		// uid is a JSON number here rather than a string, and it is expected back in the int field
		// userid.
		UserModel user = parser.getUserfromLogin(reply("{\"uid\":17,\"username\":\"li\",\"nickname\":\"\","
				+ "\"phone\":\"138\",\"realname\":\"\",\"photo\":\"\",\"email\":\"\",\"token\":\"tk\"}"));
		assertEquals(17, user.userid);
		assertEquals("li", user.getUsername());
		assertEquals("tk", user.getToken());
	}

	@Test
	public void sectionListKeepsOnlyMusicVideoPhotoAndWhisper() throws Exception {
		List<SectionModel> list = parser.getSectionList(reply("{\"list\":[" + section("10", "music") + ","
				+ section("11", "news") + "," + section("12", "video") + "," + section("13", "photo") + ","
				+ section("14", "Music") + "," + section("15", "whisper") + "]}"));
		// Of the six sections, 10, 12, 13 and 15 remain, in reply order. "news" is dropped, and so
		// is "Music", so the match on secname is case sensitive.
		assertEquals(4, list.size());
		assertEquals("10", list.get(0).getColumnid());
		assertEquals("video", list.get(1).getSecname());
		assertEquals("n15", list.get(3).getName());
		assertEquals("2", list.get(3).getIndex());
	}

	@Test
	public void cateListReadsMsgAsTheArray() throws Exception {
		List<CategoryModel> list = parser.getCateList(reply("[{\"total\":\"3\",\"cateid\":\"7\",\"catename\":\"默认\","
				+ "\"appid\":\"1\",\"columnid\":\"10\",\"cateorder\":\"0\",\"img\":\"http://i/1.png\",\"info\":\"\"}]"));
		assertEquals(1, list.size());
		assertEquals("7", list.get(0).getCateid());
		assertEquals("默认", list.get(0).getCatename());
		assertEquals("0", list.get(0).getCateorder());
		// A msg that is an object rather than an array gives an empty list, not an exception.
		assertTrue(parser.getCateList(reply("{\"list\":[]}")).isEmpty());
	}

	@Test
	public void statusAndCreateRepliesReadTheirMsgFields() throws Exception {
		StatusCodeModel status = parser.getStatusCodeInfo(reply("{\"data\":\"分类已存在\",\"status\":\"1001\"}"));
		assertEquals("1001", status.getStatus());
		assertEquals("分类已存在", status.getData());
		CreateAppResponse created = parser.getCreateAppResponse(reply("{\"status\":\"1\",\"appid\":\"88\",\"desc\":\"\"}"));
		assertEquals("1", created.getStatus());
		assertEquals("88", created.getAppid());
	}

	@Test
	public void otherCodesGiveNullModelsAndEmptyLists() throws Exception {
		// The msg here would parse under "200", so the code alone decides the outcome: models come
		// back null and lists empty.
		JSONObject refused = new JSONObject("{\"code\":\"500\",\"detail\":\"认证失败\",\"msg\":{\"list\":[]}}");
		assertNull(parser.getUserfromLogin(refused));
		assertNull(parser.getStatusCodeInfo(refused));
		assertNull(parser.getCreateAppResponse(refused));
		assertTrue(parser.getSectionList(refused).isEmpty());
		assertTrue(parser.getCateList(refused).isEmpty());
	}

	@Test
	public void aMissingKeyEndsTheListAtThatElement() throws Exception {
		List<WhisperModel> list = parser.getWhisperList(reply("{\"list\":[" + whisper("1", true) + ","
				+ whisper("2", false) + "," + whisper("3", true) + "]}"));
		// Element 2 lacks imgurl, so only element 1 is kept. Element 3 is complete but is dropped
		// too, because the list ends at the first element that fails.
		assertEquals(1, list.size());
		assertEquals("1", list.get(0).getId());
		assertEquals("d2", list.get(0).getUpdateddate());
	}
}
