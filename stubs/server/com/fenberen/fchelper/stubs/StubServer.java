// Stand-in for the three servers FC Helper talks to and that cannot be had here: its back end
// (upload-server.example/fcAssistant/index.php/<command>), the SMS gateway (sms-gateway.example) and the
// music open platform (music-open.example), all on 127.0.0.1:80, where stubs/hosts points those names.
package com.fenberen.fchelper.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers every request from its state, seeded from stubs/data/seed.json, as ../shared/server.md
 * lays down. Uploads land in target/stub-server/uploads and are served, with the files of
 * stubs/data/files, by GET /files/&lt;name&gt;; each SMS is appended to target/stub-server/sms-outbox.txt.
 * A build takes the seed's buildMillis, or the system property stubs.buildMillis when it is set.
 */
public class StubServer implements HttpHandler {
	private static final String API = "/fcAssistant/index.php/";
	private static final String FILES = "http://upload-server.example/files/";
	private static final File OUT = new File("target/stub-server"), UPLOADS = new File(OUT, "uploads");
	private static final File SEED_FILES = new File("stubs/data/files");
	private static final String[] SECTIONS = {"music", "音乐", "video", "视频", "photo", "图片", "whisper", "私语"};
	private static final String[] USER = keys("uid username nickname phone realname photo email token");
	private static final String[] APP = keys("appid publish app_type name version icon_512 icon_114 icon_72 keywords status"
			+ " detail username createtime updatetime downurl down_ard down_ios qrcode appstatus options umkey weixin vipkey"
			+ " share recommended size advkey advsection menunum deployment_status");
	private static final String[] CATE = keys("total cateid catename appid columnid cateorder img info");
	private static final Map<String, String[]> ITEM = new HashMap<String, String[]>();
	static {
		ITEM.put("music", keys("id appid columnid cateid rid title songurl auto_play actorname albumname coverurl song_lyric"
				+ " info ringstatus praisenum commentnum downnum playnum favoritenum viewnum sharenum isvip label ordernum"
				+ " operator createddate updateddate"));
		ITEM.put("video", keys("id appid columnid cateid rid title stitle picture pictype playurl info videotype praisenum"
				+ " commentnum playnum downnum favoritenum viewnum sharenum isvip videosource isrecommend labeltitle ordernum"
				+ " api codedUrl codedstatus auditmessage auditstatus createddate updateddate"));
		ITEM.put("photo", keys("id appid columnid cateid title info oriphoto smallphoto praisenum commentnum favoritenum"
				+ " viewnum sharenum isvip labeltitle ordernum auditmessage auditstatus createduid updateduid createddate"
				+ " updateddate"));
		ITEM.put("whisper", keys("id appid columnid content imgtype imgurl voicetype voiceurl praisenum commentnum"
				+ " favoritenum sharenum createddate updateddate"));
	}

	private static HttpServer server;
	private static StubServer instance;

	private JSONObject seed;
	private List<JSONObject> accounts, apps, categories, items;
	private int next, sent;
	/** The request being answered (the server answers one at a time): its fields and its file part. */
	private Map<String, String> form;
	private byte[] part;

	/** Starts the server once per JVM; a later call, from any class loader, finds it running; a restart keeps the state. */
	public static synchronized void start() throws Exception {
		if (elsewhere("start") || server != null) return;
		if (instance == null) {
			instance = new StubServer();
			instance.load();
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", instance);
		server.start();
	}

	public static synchronized void stop() throws Exception {
		if (elsewhere("stop") || server == null) return;
		server.stop(0);
		server = null;
	}

	/** Brings the state back to the seed; uploaded files and the SMS outbox stay. */
	public static synchronized void reset() throws Exception {
		if (!elsewhere("reset") && instance != null) instance.load();
	}

	/**
	 * Tests run in Robolectric's class loaders: the server lives in the system class loader's copy
	 * of this class, so that there is one per JVM.
	 */
	private static boolean elsewhere(String method) throws Exception {
		ClassLoader system = ClassLoader.getSystemClassLoader();
		if (StubServer.class.getClassLoader() == system) return false;
		system.loadClass(StubServer.class.getName()).getMethod(method).invoke(null);
		return true;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("FC Helper stub server on 127.0.0.1:80");
	}

	private synchronized void load() throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/seed.json").toPath()), "UTF-8"));
		next = 10000;
		accounts = list("accounts");
		categories = list("categories");
		for (JSONObject c : categories) fill(c.put("cateorder", c.getString("cateid")), CATE);
		items = list("items");
		for (JSONObject i : items) fill(i, ITEM.get((String) i.remove("type")));
		apps = new ArrayList<JSONObject>();
		for (JSONObject a : list("apps")) {
			apps.add(app(a.getString("appid"), a.getString("uid"), a.getString("name"), a.getString("icon"),
					a.getJSONArray("columns"), a.getString("createtime"), 0));
		}
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
		byte[] body = null;
		int status = 200;
		try {
			if (path.startsWith("/files/")) {
				File f = served(path.substring(7));
				if (f != null) {
					body = Files.readAllBytes(f.toPath());
					// Plain bytes: on the JVM that hosts the app, URL.getContent() would turn an image
					// type into an AWT image producer, where Android hands the app the stream it reads.
					type = "application/octet-stream";
				}
			} else {
				read(ex);
				Object reply = path.startsWith(API) ? api(path.substring(API.length()))
						: path.equals("/sms/sendTemplateSMS") ? sms()
						: path.equals("/music/search") ? search()
						: path.equals("/music/fullTrack") ? track() : null;
				if (reply != null) body = reply.toString().getBytes("UTF-8");
			}
			if (body == null) status = 404;
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = null;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) ex.getResponseBody().write(body);
		ex.close();
	}

	private JSONObject api(String cmd) throws Exception {
		try {
			if (cmd.equals("common/version")) {
				return new JSONObject().put("code", "200").put("detail", "")
						.put("message", new JSONObject().put("version", seed.getJSONArray("version")));
			}
			if (cmd.startsWith("auth/")) return auth(cmd);
			JSONObject user = find(accounts, "uid", p("uid"));
			if (user == null || p("token").isEmpty() || !p("token").equals(user.getString("token"))) {
				return fail("40", "您的账号在其他地方登陆，请重新登陆");
			}
			JSONObject app = find(apps, "appid", p("appid"));
			switch (cmd) {
			case "apps/getList":
				List<JSONObject> mine = new ArrayList<JSONObject>();
				for (JSONObject a : apps) {
					if (a.getString("_uid").equals(user.getString("uid"))) {
						mine.add(0, new JSONObject(a, APP).put("deployment_status", built(a) ? "1" : "0"));
					}
				}
				return page(mine);
			case "apps/getSection":
				if (app == null) return fail("404", "应用不存在");
				JSONArray sections = new JSONArray();
				for (int i = 0; i < 4; i++) {
					sections.put(new JSONObject().put("appid", app.getString("appid"))
							.put("columnid", app.getJSONArray("_columns").getString(i)).put("secpid", "0")
							.put("secname", SECTIONS[2 * i]).put("name", SECTIONS[2 * i + 1]).put("style", "1")
							.put("order", String.valueOf(i + 1)).put("index", String.valueOf(i)));
				}
				return ok(new JSONObject().put("list", sections));
			case "apps/recommend":
				return page(list("recommend"));
			case "myapp/create":
				if (p("name").trim().isEmpty()) {
					return ok(new JSONObject().put("status", "0").put("appid", "").put("desc", "应用名称不能为空"));
				}
				for (JSONObject a : apps) {
					if (a.getString("_uid").equals(user.getString("uid")) && a.getString("name").equals(p("name"))) {
						return ok(new JSONObject().put("status", "0").put("appid", "").put("desc", "已有同名的应用"));
					}
				}
				JSONArray columns = new JSONArray();
				for (int i = 0; i < 4; i++) columns.put(id());
				app = app(id(), user.getString("uid"), p("name"), p("iconurl"), columns, now(), System.currentTimeMillis() + buildMillis());
				apps.add(app);
				return ok(new JSONObject().put("status", "1").put("appid", app.getString("appid")).put("desc", "创建成功"));
			case "myapp/compilerstatus":
				if (app == null) return fail("404", "应用不存在");
				JSONObject state = new JSONObject().put("status", built(app) ? "1" : "0");
				return ok(new JSONObject().put("appid", app.getString("appid"))
						.put("result", new JSONObject().put("android", state).put("iphone", state)));
			case "myapp/deployment":
				if (app == null) return fail("404", "应用不存在");
				app.put("_built", System.currentTimeMillis() + buildMillis());
				return ok(new JSONObject().put("status", "1").put("appid", app.getString("appid")).put("desc", "正在重新编译"));
			case "common/upload":
				return upload();
			}
			String type = cmd.substring(0, Math.max(cmd.indexOf('/'), 0));
			return ITEM.containsKey(type) ? media(type, cmd.substring(type.length() + 1)) : fail("404", "没有这个命令");
		} catch (Exception e) {
			e.printStackTrace();
			return fail("500", "请求有误");
		}
	}

	private JSONObject auth(String cmd) throws Exception {
		JSONObject user;
		switch (cmd) {
		case "auth/login":
			user = find(accounts, "username", p("username"));
			if (user == null || !user.getString("password").equals(p("password"))) return fail("401", "认证失败");
			return ok(new JSONObject(user.put("token", UUID.randomUUID().toString()), USER));
		case "auth/register":
			if (p("username").isEmpty() || find(accounts, "username", p("username")) != null
					|| find(accounts, "phone", p("phone")) != null) {
				return fail("500", "用户名或手机号已注册");
			}
			user = new JSONObject().put("uid", id()).put("username", p("username")).put("nickname", p("username"))
					.put("password", p("password")).put("phone", p("phone")).put("email", p("email"))
					.put("token", UUID.randomUUID().toString());
			accounts.add(fill(user, USER));
			return ok(new JSONObject(user, USER));
		case "auth/updatepwd":
			user = find(accounts, "phone", p("phone"));
			if (user == null) return fail("404", "该手机号未注册");
			user.put("password", p("password"));
			return ok(new JSONObject(user, keys("uid username nickname email")));
		}
		return fail("404", "没有这个命令");
	}

	/** Categories and items of a music, video or photo column, and the whispers of a whisper column. */
	private JSONObject media(String type, String action) throws Exception {
		boolean whisper = type.equals("whisper");
		JSONObject cate = find(categories, "cateid", p("cateid")), item = find(items, "id", p("id"));
		switch (action) {
		case "getCate":
			JSONArray cates = new JSONArray();
			for (JSONObject c : categories) {
				if (c.getString("columnid").equals(p("columnid"))) {
					cates.put(new JSONObject(c, CATE).put("total", String.valueOf(select("cateid", c.getString("cateid")).size())));
				}
			}
			return ok(cates);
		case "addCate":
			String name = p("catename").trim();
			if (name.isEmpty()) return status("1001", "分类名称不能为空");
			if (!p("cateid").isEmpty() && cate == null) return status("1001", "分类不存在");
			for (JSONObject c : categories) {
				if (c != cate && c.getString("columnid").equals(p("columnid")) && c.getString("catename").equals(name)) {
					return status("1001", "分类名称已存在");
				}
			}
			if (cate == null) {
				String id = id();
				categories.add(cate = fill(new JSONObject().put("cateid", id).put("cateorder", id)
						.put("appid", p("appid")).put("columnid", p("columnid")), CATE));
			}
			cate.put("catename", name);
			for (String key : keys("img info")) if (!p(key).isEmpty()) cate.put(key, p(key));
			return status("1000", "保存成功");
		case "deleteCate":
			if (cate == null) return status("1003", "删除失败，分类不存在");
			categories.remove(cate);
			items.removeAll(select("cateid", cate.getString("cateid")));
			return status("1002", "删除成功");
		case "getList":
			if (!whisper) return page(select("cateid", p("cateid")));
			List<JSONObject> whispers = select("columnid", p("columnid"));
			Collections.reverse(whispers); // newest first
			return page(whispers);
		case "addItem":
			if (!p("id").isEmpty() && item == null) return status("1001", "内容不存在");
			if (!whisper && cate == null) return status("1001", "分类不存在");
			// a whisper is kept HTML-escaped, as a PHP back end keeps posted text; an emoji tag counts as one character
			if (whisper && p("content").replaceAll("<[^>]*>", "_").length() > 300) return status("1001", "私语不能超过300字");
			if (whisper) form.put("content", p("content").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
					.replace("\"", "&quot;"));
			if (item == null) items.add(item = fill(new JSONObject().put("id", id()).put("createddate", now()), ITEM.get(type)));
			// an existing item moves to cateid and takes each value given; the others stay
			for (String key : ITEM.get(type)) if (!p(key).isEmpty()) item.put(key, p(key));
			item.put("updateddate", now());
			return status("1000", "保存成功");
		case "deleteItem":
			if (item == null) return status(whisper ? "1003" : "1001", "删除失败，内容不存在");
			items.remove(item);
			return status(whisper ? "1002" : "1000", "删除成功");
		}
		return fail("404", "没有这个命令");
	}

	/** A part of a file, written at rangepos of the file kept for uid + localfilepath + filesize. */
	private JSONObject upload() throws Exception {
		long size = Long.parseLong(p("filesize")), pos = Long.parseLong(p("rangepos"));
		String local = p("localfilepath");
		String name = UUID.nameUUIDFromBytes((p("uid") + "|" + local + "|" + size).getBytes("UTF-8"))
				+ (local.matches(".*\\.\\w+") ? local.substring(local.lastIndexOf('.')) : "");
		UPLOADS.mkdirs();
		RandomAccessFile file = new RandomAccessFile(new File(UPLOADS, name), "rw");
		try {
			file.seek(pos);
			file.write(part);
		} finally {
			file.close();
		}
		JSONObject data = new JSONObject().put("filename", p("remotefilename")).put("status", "1")
				.put("res_url", pos + part.length >= size ? FILES + name : "");
		return ok(new JSONObject().put("status", "1").put("desc", "ok").put("data", data));
	}

	private JSONObject sms() throws Exception {
		String mobile = p("mobile");
		JSONObject reply = new JSONObject().put("idertifier", "").put("spid", "fchelper");
		if (!mobile.matches("1\\d{10}")) return reply.put("returnCode", "2").put("description", "手机号码格式不正确");
		OUT.mkdirs();
		Writer outbox = new OutputStreamWriter(new FileOutputStream(new File(OUT, "sms-outbox.txt"), true), "UTF-8");
		try {
			outbox.write(mobile + "\t【蜂巢助手】您的验证码是" + p("templateParam") + "\n");
		} finally {
			outbox.close();
		}
		return reply.put("returnCode", "0").put("description", "发送成功").put("idertifier", String.valueOf(++sent));
	}

	private JSONObject search() throws Exception {
		String keyword = p("keyword").toLowerCase(Locale.ROOT);
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject t : list("catalogue")) {
			if ((t.getString("musicname") + "\n" + t.getString("actorname")).toLowerCase(Locale.ROOT).contains(keyword)) {
				hits.add(new JSONObject(t, keys("id musicname actorname")));
			}
		}
		int count = number("count", 10), from = Math.min(Math.max(number("page", 1) - 1, 0) * count, hits.size());
		return new JSONObject().put("searchSongDataResponse", new JSONObject().put("res_code", "0000").put("res_message", "成功")
				.put("musicFileItemLists", new JSONObject().put("musicFileItem",
						new JSONArray(hits.subList(from, Math.min(from + count, hits.size()))))));
	}

	private JSONObject track() throws Exception {
		JSONObject t = find(list("catalogue"), "id", p("id"));
		JSONArray files = new JSONArray();
		if (t != null) {
			String file = t.getString("file");
			files.put(new JSONObject().put("chord", "").put("content_id", t.getString("id"))
					.put("file_address", "http://music-open.example/files/" + file)
					.put("file_size", String.valueOf(new File(SEED_FILES, file).length()))
					.put("format", file.substring(file.lastIndexOf('.') + 1)).put("resource_id", t.getString("id")));
		}
		return new JSONObject().put("audioFileResponse", new JSONObject().put("res_code", t == null ? "3001" : "0000")
				.put("res_message", t == null ? "歌曲不存在" : "成功")
				.put("audioFileItemList", new JSONObject().put("audioFileItem", files)));
	}

	private void read(HttpExchange ex) throws Exception {
		form = new HashMap<String, String>();
		part = null;
		final String type = ex.getRequestHeaders().getFirst("Content-Type");
		final byte[] in = IOUtils.toByteArray(ex.getRequestBody());
		if (type != null && type.startsWith("multipart/")) {
			FileItemIterator parts = new FileUpload().getItemIterator(new RequestContext() {
				public String getCharacterEncoding() {
					return "UTF-8";
				}

				public String getContentType() {
					return type;
				}

				@Deprecated
				public int getContentLength() {
					return in.length;
				}

				public InputStream getInputStream() {
					return new ByteArrayInputStream(in);
				}
			});
			while (parts.hasNext()) {
				FileItemStream item = parts.next();
				byte[] data = IOUtils.toByteArray(item.openStream());
				if (item.isFormField()) form.put(item.getFieldName(), new String(data, "UTF-8"));
				else part = data;
			}
		} else {
			decode(new String(in, "UTF-8"));
		}
		decode(ex.getRequestURI().getRawQuery());
	}

	private void decode(String query) throws Exception {
		if (query == null || query.isEmpty()) return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private String p(String key) {
		String value = form.get(key);
		return value == null ? "" : value;
	}

	private int number(String key, int byDefault) {
		try {
			return Math.max(Integer.parseInt(p(key)), 0);
		} catch (NumberFormatException e) {
			return byDefault;
		}
	}

	private JSONObject page(List<JSONObject> all) throws Exception {
		int start = Math.min(number("start", 0), all.size()), end = Math.min(start + number("count", 10), all.size());
		return ok(new JSONObject().put("list", new JSONArray(all.subList(start, end))));
	}

	private JSONObject app(String appid, String uid, String name, String icon, JSONArray columns, String time, long built)
			throws Exception {
		return fill(new JSONObject().put("appid", appid).put("name", name).put("version", "1.0")
				.put("publish", time.substring(0, 10)).put("icon_512", icon).put("icon_114", icon).put("icon_72", icon)
				.put("username", find(accounts, "uid", uid).getString("username")).put("createtime", time)
				.put("updatetime", time).put("downurl", FILES + "app" + appid + ".apk").put("_uid", uid)
				.put("_columns", columns).put("_built", built), APP);
	}

	private boolean built(JSONObject app) throws Exception {
		return app.getLong("_built") <= System.currentTimeMillis();
	}

	private long buildMillis() throws Exception {
		return Long.getLong("stubs.buildMillis", seed.getLong("buildMillis"));
	}

	private List<JSONObject> select(String key, String value) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject i : items) if (!value.isEmpty() && i.optString(key).equals(value)) found.add(i);
		return found;
	}

	private static JSONObject find(List<JSONObject> list, String key, String value) throws Exception {
		for (JSONObject o : list) if (!value.isEmpty() && o.optString(key).equals(value)) return o;
		return null;
	}

	private List<JSONObject> list(String name) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = seed.getJSONArray(name);
		for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
		return list;
	}

	private static JSONObject fill(JSONObject o, String[] keys) throws Exception {
		for (String key : keys) if (!o.has(key)) o.put(key, "");
		return o;
	}

	private String id() {
		return String.valueOf(++next);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String[] keys(String names) {
		return names.split(" ");
	}

	private static File served(String name) {
		if (!name.matches("[\\w.-]+")) return null;
		for (File dir : new File[] {UPLOADS, SEED_FILES}) {
			File f = new File(dir, name);
			if (f.isFile()) return f;
		}
		return null;
	}

	private static JSONObject ok(Object msg) throws Exception {
		return new JSONObject().put("code", "200").put("msg", msg).put("detail", "");
	}

	private static JSONObject fail(String code, String text) throws Exception {
		return new JSONObject().put("code", code).put("msg", text).put("detail", text);
	}

	private static JSONObject status(String status, String data) throws Exception {
		return ok(new JSONObject().put("status", status).put("data", data));
	}
}
