/*
 * Nearly every endpoint wrapper funnels into post. post puts the session's uid and token in front
 * of the wrapper's name/value pairs, then on a new thread sends them through request and reports
 * the outcome to the caller's Handler. The static SMS and music calls go through fetch instead,
 * which runs request on the calling thread without uid or token and blocks until the reply or a
 * timeout. request owns one HttpClient per call and always shuts it down. The chunked upload
 * overload is the one wrapper that bypasses post.
 */
package com.fenberen.fchelper.service;

import android.content.Context;
import android.os.Handler;

import com.fenberen.fchelper.utils.HttpRespContent;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.utils.UploadConnectionUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 服务器接口。Each instance method posts its fields, with uid and token, to the back end's
 * index.php/&lt;command&gt; on a thread of its own, and tells the handler what=0 on start, then what=1
 * with the exception or what=2 with an HttpRespContent whose command is the literal the handlers
 * compare with ==. The static methods call the SMS gateway and the music platform and return the
 * body, or null on failure.
 */
@SuppressWarnings("deprecation")
public class WebServiceAPI {
	/**
	 * The command is appended to this base, so "auth/login" is posted to index.php/auth/login.
	 */
	private static final String API = "http://upload-server.example/fcAssistant/index.php/";
	private static final String SMS = "http://sms-gateway.example/sms/sendTemplateSMS";
	/**
	 * The static music calls append "search" or "fullTrack" to this base.
	 */
	private static final String MUSIC = "http://music-open.example/music/";

	/**
	 * The context is not kept and the class has no fields to set, so any instance can serve any
	 * number of calls.
	 */
	public WebServiceAPI(Context context) {
	}

	/**
	 * uid and token are still added in front of the credentials, taken from MyApplication as they
	 * stand at that moment.
	 */
	public void apiLogin(Handler h, String username, String password) {
		post(h, "auth/login", null, "username", username, "password", password);
	}

	public void apiAuthRegister(Handler h, String phone, String password, String confirmPassword, String email,
			String username) {
		post(h, "auth/register", null, "phone", phone, "password", password, "confirm_password", confirmPassword,
				"email", email, "username", username);
	}

	public void apiAuthUpdatePwd(Handler h, String phone, String oldPassword, String password, String confirmPassword,
			String type) {
		// type is passed through unchanged; nothing here interprets its value.
		post(h, "auth/updatepwd", null, "phone", phone, "oldpassword", oldPassword, "password", password,
				"confirm_password", confirmPassword, "type", type);
	}

	/** The newest version, answered to LaunchActivity's httpHandler. */
	public void apiAppVersion(Handler h) {
		post(h, "common/version", null);
	}

	public void apiAppList(Handler h, String start, String count) {
		// start and count are sent as text, unchanged; the same holds for every list call below.
		post(h, "apps/getList", null, "start", start, "count", count);
	}

	public void apiAppSection(Handler h, String appid) {
		post(h, "apps/getSection", null, "appid", appid);
	}

	public void apiRecommendAppList(Handler h, String start, String count) {
		post(h, "apps/recommend", null, "start", start, "count", count);
	}

	public void apiAppCreate(Handler h, String name, String iconurl) {
		post(h, "myapp/create", null, "name", name, "iconurl", iconurl);
	}

	public void apiAppCompilerstatus(Handler h, String appid) {
		post(h, "myapp/compilerstatus", null, "appid", appid);
	}

	public void apiAppDeployment(Handler h, String appid) {
		post(h, "myapp/deployment", null, "appid", appid);
	}

	/** The whole file in one request. */
	public void apiCommonUpload(Handler h, String filetype, String remotefilename, String localpath) {
		// File.length() returns 0 for a missing file. The send then fails when FileBody is read,
		// and the handler gets the error message.
		File file = new File(localpath);
		// Because file is non-null, request builds a multipart body. rangepos "0" with the full
		// filesize describes the whole file in a single part.
		post(h, "common/upload", file, "filesize", String.valueOf(file.length()), "filetype", filetype,
				"localfilepath", localpath, "op", "1", "posttype", "form", "rangepos", "0", "remotefilename",
				remotefilename);
	}

	/** One part after another from rangepos, through UploadConnectionUtils. */
	public void apiCommonUpload(Handler h, String taskid, String filetype, long rangepos, String remotefilename,
			String localfilepath) {
		// This skips post, so the uid/token prefix and the worker thread below do not apply here;
		// the handler is passed to UploadConnectionUtils instead.
		new UploadConnectionUtils(h).upload(taskid, filetype, rangepos, localfilepath, remotefilename);
	}

	public void apiMusicCate(Handler h, String appid, String columnid) {
		post(h, "music/getCate", null, "appid", appid, "columnid", columnid);
	}

	public void apiMusicCateAdd(Handler h, String cateid, String appid, String columnid, String catename, String img,
			String info) {
		post(h, "music/addCate", null, "cateid", cateid, "appid", appid, "columnid", columnid, "catename", catename,
				"img", img, "info", info);
	}

	public void apiMusicCateDelete(Handler h, String cateid, String appid, String columnid) {
		post(h, "music/deleteCate", null, "cateid", cateid, "appid", appid, "columnid", columnid);
	}

	public void apiMusicList(Handler h, String appid, String columnid, String keyword, String cateid, String start,
			String count) {
		// A null keyword or cateid is sent as an empty string, because request turns every null
		// value into "".
		post(h, "music/getList", null, "appid", appid, "columnid", columnid, "keyword", keyword, "cateid", cateid,
				"start", start, "count", count);
	}

	public void apiMusicAdd(Handler h, String cateid, String appid, String columnid, String id, String title,
			String albumname, String coverurl, String songLyric, String songurl, String info, String actorname) {
		// The Java parameter songLyric goes out under the field name "song_lyric"; the other names
		// match their parameters.
		post(h, "music/addItem", null, "cateid", cateid, "appid", appid, "columnid", columnid, "id", id, "title", title,
				"albumname", albumname, "coverurl", coverurl, "song_lyric", songLyric, "songurl", songurl, "info", info,
				"actorname", actorname);
	}

	public void apiMusicDelete(Handler h, String cateid, String appid, String columnid, String id) {
		post(h, "music/deleteItem", null, "cateid", cateid, "appid", appid, "columnid", columnid, "id", id);
	}

	public void apiVideoCate(Handler h, String appid, String columnid) {
		post(h, "video/getCate", null, "appid", appid, "columnid", columnid);
	}

	public void apiVideoCateAdd(Handler h, String cateid, String appid, String columnid, String catename, String img,
			String info) {
		post(h, "video/addCate", null, "cateid", cateid, "appid", appid, "columnid", columnid, "catename", catename,
				"img", img, "info", info);
	}

	public void apiVideoCateDelete(Handler h, String cateid, String appid, String columnid) {
		post(h, "video/deleteCate", null, "cateid", cateid, "appid", appid, "columnid", columnid);
	}

	public void apiVideoList(Handler h, String appid, String columnid, String keyword, String cateid, String start,
			String count) {
		post(h, "video/getList", null, "appid", appid, "columnid", columnid, "keyword", keyword, "cateid", cateid,
				"start", start, "count", count);
	}

	public void apiVideoAdd(Handler h, String cateid, String appid, String columnid, String id, String title,
			String stitle, String info, String picture, String pictype, String playurl, String videotype,
			String videosource, String labeltitle) {
		post(h, "video/addItem", null, "cateid", cateid, "appid", appid, "columnid", columnid, "id", id, "title", title,
				"stitle", stitle, "info", info, "picture", picture, "pictype", pictype, "playurl", playurl,
				"videotype", videotype, "videosource", videosource, "labeltitle", labeltitle);
	}

	public void apiVideoDelete(Handler h, String cateid, String appid, String columnid, String id) {
		post(h, "video/deleteItem", null, "cateid", cateid, "appid", appid, "columnid", columnid, "id", id);
	}

	public void apiPhotoCate(Handler h, String appid, String columnid) {
		post(h, "photo/getCate", null, "appid", appid, "columnid", columnid);
	}

	public void apiPhotoCateAdd(Handler h, String cateid, String appid, String columnid, String catename, String img,
			String info) {
		post(h, "photo/addCate", null, "cateid", cateid, "appid", appid, "columnid", columnid, "catename", catename,
				"img", img, "info", info);
	}

	public void apiPhotoCateDelete(Handler h, String cateid, String appid, String columnid) {
		post(h, "photo/deleteCate", null, "cateid", cateid, "appid", appid, "columnid", columnid);
	}

	public void apiPhotoList(Handler h, String appid, String columnid, String cateid, String start, String count) {
		// Unlike the music and video lists, the photo list takes no keyword.
		post(h, "photo/getList", null, "appid", appid, "columnid", columnid, "cateid", cateid, "start", start,
				"count", count);
	}

	public void apiPhotoAdd(Handler h, String cateid, String appid, String columnid, String id, String title,
			String info, String labeltitle, String oriphoto, String smallphoto) {
		post(h, "photo/addItem", null, "cateid", cateid, "appid", appid, "columnid", columnid, "id", id, "title", title,
				"info", info, "labeltitle", labeltitle, "oriphoto", oriphoto, "smallphoto", smallphoto);
	}

	public void apiPhotoDelete(Handler h, String cateid, String appid, String columnid, String id) {
		post(h, "photo/deleteItem", null, "cateid", cateid, "appid", appid, "columnid", columnid, "id", id);
	}

	public void apiWhisperList(Handler h, String appid, String columnid, String keyword, String imgtype,
			String voicetype, String start, String count) {
		// keyword, imgtype and voicetype act as filters; like every field here, a null one is sent
		// as "".
		post(h, "whisper/getList", null, "appid", appid, "columnid", columnid, "keyword", keyword, "imgtype", imgtype,
				"voicetype", voicetype, "start", start, "count", count);
	}

	public void apiWhisperAdd(Handler h, String appid, String columnid, String content, String id, String imgtype,
			String imgurl, String voicetype, String voiceurl) {
		post(h, "whisper/addItem", null, "appid", appid, "columnid", columnid, "content", content, "id", id,
				"imgtype", imgtype, "imgurl", imgurl, "voicetype", voicetype, "voiceurl", voiceurl);
	}

	public void apiWhisperDelete(Handler h, String appid, String columnid, String id) {
		post(h, "whisper/deleteItem", null, "appid", appid, "columnid", columnid, "id", id);
	}

	public static String apiSendTemplateSMS(String mobile, String captcha) {
		// Runs on the calling thread. templateId "1" selects the template, and the captcha is its
		// parameter. The result is the reply body, or null on any failure.
		return fetch(SMS, "mobile", mobile, "templateId", "1", "templateParam", captcha, "sendSmsOrder", "0");
	}

	/** One page of the songs whose name or singer holds keyword; page counts from 1. */
	public static String apiSearchMusic(String keyword, String count, String page) {
		// Null is the only failure signal; the reason is printed in fetch and not returned.
		return fetch(MUSIC + "search", "keyword", keyword, "count", count, "page", page);
	}

	public static String apiQueryFullTrackById(String id) {
		return fetch(MUSIC + "fullTrack", "id", id);
	}

	/** command must be the literal itself: the handlers compare it with ==. */
	private void post(final Handler h, final String command, final File file, String... fields) {
		// fields must hold name, value pairs. For example, four entries (two pairs) give an array
		// of 8, with uid and token in slots 0 to 3. An odd count makes request read past the end
		// and throw.
		final String[] all = new String[fields.length + 4];
		all[0] = "uid";
		// uid and token are read on the caller's thread when post is called, so a later change in
		// MyApplication does not affect a request already started.
		all[1] = MyApplication.getInstance().getUid();
		all[2] = "token";
		all[3] = MyApplication.getInstance().getToken();
		System.arraycopy(fields, 0, all, 4, fields.length);
		// Each call starts a fresh thread, with no pool and no way to cancel it. Its messages
		// reach the handler even if the screen that asked has since closed.
		new Thread() {
			public void run() {
				// This is sent from the worker, so it arrives asynchronously, after post has
				// already returned.
				h.sendMessage(h.obtainMessage(UploadConnectionUtils.DID_START));
				try {
					// Pairing the body with command lets one handler that serves several calls
					// tell the replies apart.
					h.sendMessage(h.obtainMessage(UploadConnectionUtils.DID_SUCCEED, new HttpRespContent(request(API + command, file, all), command)));
				} catch (Exception e) {
					// Any failure, including the non-200 IOException thrown by request, arrives as
					// the error message with the exception as obj.
					h.sendMessage(h.obtainMessage(UploadConnectionUtils.DID_ERROR, e));
				}
			}
		}.start();
	}

	/**
	 * Same request without the uid/token prefix, on the current thread; exceptions are swallowed
	 * into a null result.
	 */
	private static String fetch(String url, String... fields) {
		try {
			return request(url, null, fields);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Posts fields (name, value, ...; null is sent as ""), as a form, or multipart with the file. */
	private static String request(String url, File file, String... fields) throws Exception {
		HttpPost post = new HttpPost(url);
		if (file == null) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (int i = 0; i < fields.length; i += 2) {
				// Steps two entries at a time: fields[i] is the name and fields[i + 1] its value.
				pairs.add(new BasicNameValuePair(fields[i], fields[i + 1] == null ? "" : fields[i + 1]));
			}
			// A URL-encoded form in UTF-8, used for every call that has no file.
			post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
		} else {
			MultipartEntity entity = new MultipartEntity();
			// The file part is named "file" and is added before the text fields, each of which is
			// sent as UTF-8.
			entity.addPart("file", new FileBody(file));
			for (int i = 0; i < fields.length; i += 2) {
				entity.addPart(fields[i], new StringBody(fields[i + 1] == null ? "" : fields[i + 1], Charset.forName(HTTP.UTF_8)));
			}
			post.setEntity(entity);
		}
		// A new client per request means connections are never reused; the finally block below
		// always releases them.
		HttpClient client = new DefaultHttpClient();
		// 15000 ms to connect and 15000 ms of read inactivity. A slow but steady reply can take
		// longer than that overall.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
		try {
			HttpResponse response = client.execute(post);
			// Any status other than 200 becomes an IOException carrying the URL and status line.
			// post reports it as an error; fetch turns it into null.
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException(url + ": " + response.getStatusLine());
			}
			// UTF-8 is used only when the reply does not name a charset. The body is read fully
			// here, before the finally block shuts the client down.
			return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
