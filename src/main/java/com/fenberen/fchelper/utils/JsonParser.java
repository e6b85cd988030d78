/*
 * Turns JSON responses into the app's bean objects, with one public method per kind of response,
 * all reached through a shared instance. Most methods first require a top-level "code" of "200",
 * then read a "msg" object (or array) and copy each named key into a matching setter. The two
 * open-platform methods instead parse a raw string and require a "res_code" of "0000". A
 * JSONException is printed and swallowed, so callers get whatever was built before the failing
 * key: list methods return an empty or partial list, several single-object methods return null,
 * and two always return an object. The class keeps no instance state, so calls may come in any
 * order.
 */
package com.fenberen.fchelper.utils;

import com.fenberen.fchelper.bean.AppModel;
import com.fenberen.fchelper.bean.CategoryModel;
import com.fenberen.fchelper.bean.CompileStatusModel;
import com.fenberen.fchelper.bean.CreateAppResponse;
import com.fenberen.fchelper.bean.FileUploadResponseModel;
import com.fenberen.fchelper.bean.MsgCodeModel;
import com.fenberen.fchelper.bean.MusicModel;
import com.fenberen.fchelper.bean.PhotoModel;
import com.fenberen.fchelper.bean.RecommendAppModel;
import com.fenberen.fchelper.bean.SectionModel;
import com.fenberen.fchelper.bean.StatusCodeModel;
import com.fenberen.fchelper.bean.UpdateModel;
import com.fenberen.fchelper.bean.UserModel;
import com.fenberen.fchelper.bean.VideoModel;
import com.fenberen.fchelper.bean.WhisperModel;
import com.fenberen.fchelper.open.AudioFile;
import com.fenberen.fchelper.open.AudioModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析类
 **/
public class JsonParser {
    /**
     * Shared instance created when the class loads; JsonParser has no instance fields, so this
     * object and any made through the public constructor behave the same.
     */
    private static JsonParser parser = new JsonParser();
 
    /**
     * Every call returns the same static instance.
     */
    public static JsonParser getInstance() {
        return parser;
    }
 
    public JsonParser() {
    }
 
    /**
     * Reads the versions from message.version without checking any status code, unlike the other
     * parsers. Each entry must carry name, url and description; a missing key throws, which ends
     * the loop and returns the versions already added. For example, three entries where the second
     * lacks url give a one-item list.
     */
    public ArrayList<UpdateModel> getVersionInfo(JSONObject rootObject) {
        ArrayList<UpdateModel> list = new ArrayList<UpdateModel>();
        try {
            if (rootObject != null) {
                // The version list sits under "message" rather than "msg"; getJSONObject throws
                // when that key is absent, which ends parsing with an empty list.
                JSONObject messageObject = rootObject.getJSONObject("message");
                if (messageObject != null) {
                    JSONArray jsonArrary = messageObject.getJSONArray("version");
                    for (int i = 0 ; i < jsonArrary.length(); i++) {
                        // opt(i) returns a plain Object; an element that isn't a JSON object fails
                        // this cast with ClassCastException, which the JSONException handler below
                        // does not catch, so it reaches the caller.
                        JSONObject jsonObject2 = (JSONObject) jsonArrary.opt(i);
                        UpdateModel versionInf = new UpdateModel();
                        versionInf.setVersion(jsonObject2.getString("name"));
                        versionInf.setUrl(jsonObject2.getString("url"));
                        versionInf.setDescription(jsonObject2.getString("description"));
                        list.add(versionInf);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
  
    /**
     * 解析登录返回的所有信息
     * @param rootObject
     * @return
     */
    public UserModel getUserfromLogin(JSONObject rootObject) {
        // Stays null unless the response carries code "200", so a null return can mean a null
        // argument, another code, or a JSON error before the model was created.
        UserModel model = null;
        try {
            if (rootObject != null) {
                String code = rootObject.getString("code");
                if ("200".equals(code)) {
                    JSONObject msgJSONObject = rootObject.getJSONObject("msg");
                    // Once the model exists it is returned even if a later key is missing: with
                    // "email" absent, the caught exception leaves a UserModel with userid through
                    // photo set and email and token unset.
                    model = new UserModel();
                    // uid is read as an int; a value that cannot be read as one throws
                    // JSONException and leaves every later field unset.
                    model.setUserid(msgJSONObject.getInt("uid"));
                    model.setUsername(msgJSONObject.getString("username"));
                    model.setNickname(msgJSONObject.getString("nickname"));
                    model.setPhone(msgJSONObject.getString("phone"));
                    model.setRealname(msgJSONObject.getString("realname"));
                    model.setPhoto(msgJSONObject.getString("photo"));
                    model.setEmail(msgJSONObject.getString("email"));
                    model.setToken(msgJSONObject.getString("token"));
                }
            }
        } catch (JSONException e) {
            // The exception is only printed, so from the return value alone the caller cannot tell
            // a parse error from a non-200 code.
            e.printStackTrace();
        }
        return model;
    }
 
     /**
     * 解析推荐应用列表
     * @param rootObject
     * @return
     */
    public ArrayList<RecommendAppModel> getRecommendAppList(JSONObject rootObject) {
        // An empty list comes back for a null root, a non-200 code, or any JSON error before the
        // first entry is complete; entries parsed before an error are kept.
        ArrayList<RecommendAppModel> list = new ArrayList<RecommendAppModel>();
        try {
            if (rootObject != null) {
                String code = rootObject.getString("code");
                // The status is compared as text, so only the exact string "200" passes; any other
                // code returns the empty list without reading msg.
                if ("200".equals(code)) {
                    JSONObject msgObject = rootObject.getJSONObject("msg");
                    if (msgObject != null) {
                        JSONArray jsonArray = msgObject.getJSONArray("list");
                        // Entries are read in array order and appended, so the returned list keeps
                        // the order of msg.list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject mJSONObject = (JSONObject) jsonArray.opt(i);
                            RecommendAppModel mRecommdendAppModel = new RecommendAppModel();
                            // All nine fields, including size, num and order, are stored as
                            // strings through getString; nothing is converted to a number here.
                            mRecommdendAppModel.setId(mJSONObject.getString("id"));
                            mRecommdendAppModel.setAppid(mJSONObject.getString("appid"));
                            mRecommdendAppModel.setName(mJSONObject.getString("name"));
                            mRecommdendAppModel.setDownurl(mJSONObject.getString("downurl"));
                            mRecommdendAppModel.setSize(mJSONObject.getString("size"));
                            mRecommdendAppModel.setIcon(mJSONObject.getString("icon"));
                            mRecommdendAppModel.setDesc(mJSONObject.getString("desc"));
                            mRecommdendAppModel.setNum(mJSONObject.getString("num"));
                            mRecommdendAppModel.setOrder(mJSONObject.getString("order"));
                            list.add(mRecommdendAppModel);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
 
     /**
     * 获取应用列表
     * @param rootObject
     * @return
     */
    public ArrayList<AppModel> getAppListInfo(JSONObject rootObject) {
        // Same shape as the recommended-app parser: msg.list entries are mapped into AppModel, and
        // each of the thirty keys below must be present or parsing stops at that entry.
        ArrayList<AppModel> list = new ArrayList<AppModel>();
        try {
            if (rootObject != null) {
                String code = rootObject.getString("code");
                if ("200".equals(code)) {
                    JSONObject msgObject = rootObject.getJSONObject("msg");
                    if (msgObject != null) {
                        JSONArray jsonArray = msgObject.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject mJSONObject = (JSONObject) jsonArray.opt(i);
                            AppModel mAppModel = new AppModel();
                            mAppModel.setAppid(mJSONObject.getString("appid"));
                            mAppModel.setPublish(mJSONObject.getString("publish"));
                            mAppModel.setApp_type(mJSONObject.getString("app_type"));
                            mAppModel.setName(mJSONObject.getString("name"));
                            mAppModel.setVersion(mJSONObject.getString("version"));
                            mAppModel.setIcon_512(mJSONObject.getString("icon_512"));
                            mAppModel.setIcon_114(mJSONObject.getString("icon_114"));
                            mAppModel.setIcon_72(mJSONObject.getString("icon_72"));
                            mAppModel.setKeywords(mJSONObject.getString("keywords"));
                            mAppModel.setStatus(mJSONObject.getString("status"));
                            mAppModel.setDetail(mJSONObject.getString("detail"));
                            mAppModel.setUsername(mJSONObject.getString("username"));
                            mAppModel.setCreatetime(mJSONObject.getString("createtime"));
                            mAppModel.setUpdatetime(mJSONObject.getString("updatetime"));
                            mAppModel.setDownurl(mJSONObject.getString("downurl"));
                            mAppModel.setDown_ard(mJSONObject.getString("down_ard"));
                            mAppModel.setDown_ios(mJSONObject.getString("down_ios"));
                            mAppModel.setQrcode(mJSONObject.getString("qrcode"));
                            mAppModel.setAppstatus(mJSONObject.getString("appstatus"));
                            mAppModel.setOptions(mJSONObject.getString("options"));
                            mAppModel.setUmkey(mJSONObject.getString("umkey"));
                            mAppModel.setWeixin(mJSONObject.getString("weixin"));
                            mAppModel.setVipkey(mJSONObject.getString("vipkey"));
                            mAppModel.setShare(mJSONObject.getString("share"));
                            mAppModel.setRecommended(mJSONObject.getString("recommended"));
                            mAppModel.setSize(mJSONObject.getString("size"));
                            mAppModel.setAdvkey(mJSONObject.getString("advkey"));
                            mAppModel.setAdvsection(mJSONObject.getString("advsection"));
                            mAppModel.setMenunum(mJSONObject.getString("menunum"));
                            mAppModel.setDeployment_status(mJSONObject.getString("deployment_status"));
                            // An entry is added only after all its keys were read, so a partly
                            // read entry never appears in the list; this holds for every list
                            // parser in the class.
                            list.add(mAppModel);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
 
    /**
     * 获取指定应用的栏目列表
     * @param rootObject
     * @return
     */
    public ArrayList<SectionModel> getSectionList(JSONObject rootObject) {
    	// Builds a model for every section in msg.list but returns only the kinds picked out by
    	// the filter below.
    	ArrayList<SectionModel> list = new ArrayList<SectionModel>();
        try {
            if (rootObject != null) {
                String code = rootObject.getString("code");
                if ("200".equals(code)) {
                    JSONObject msgJsonObject = rootObject.getJSONObject("msg");
                    if (msgJsonObject != null) {
                        JSONArray jsonArray = msgJsonObject.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject mJsonObject = (JSONObject) jsonArray.opt(i);
                            SectionModel mSectionModel = new SectionModel();
                            mSectionModel.setAppid(mJsonObject.getString("appid"));
                            mSectionModel.setColumnid(mJsonObject.getString("columnid"));
                            mSectionModel.setSecpid(mJsonObject.getString("secpid"));
                            mSectionModel.setSecname(mJsonObject.getString("secname"));
                            mSectionModel.setName(mJsonObject.getString("name"));
                            mSectionModel.setStyle(mJsonObject.getString("style"));
                            mSectionModel.setOrder(mJsonObject.getString("order"));
                            mSectionModel.setIndex(mJsonObject.getString("index"));
                            // secname is read a second time for the filter; the model already
                            // holds the same value.
                            String secname = mJsonObject.getString("secname");
                            // Only music, video, photo and whisper sections are kept, the four
                            // kinds that have list parsers further down. Entries with secnames
                            // news, music and photo give a two-item list; the match is
                            // case-sensitive, so "Music" is dropped.
                            if ("music".equals(secname) || "video".equals(secname) 
                            		|| "photo".equals(secname) || "whisper".equals(secname)) {
                            	list.add(mSectionModel);
                            }
                            
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
 
     /**
     * 获取验证码
     * @param rootObject
     * @return
     */
    public MsgCodeModel getMsgCodeInfo(JSONObject rootObject) {
        // Here msg is read with getString rather than as an object; null is returned for a null
        // root, a non-200 code, or a missing msg.
        MsgCodeModel mMsgCodeModel = null;
        try {
            if (rootObject != null) {
                String code = rootObject.getString("code");
                if ("200".equals(code)) {
                    mMsgCodeModel = new MsgCodeModel();
                    mMsgCodeModel.setMsg(rootObject.getString("msg"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mMsgCodeModel;
    }
 
     /**
     * 获取组件状态码
     * @param rootObject
     * @return
     */
    public StatusCodeModel getStatusCodeInfo(JSONObject rootObject) {
        // Reads data and then status from the msg object; if status is missing after data was
        // read, the model is still returned with only data set.
        StatusCodeModel mStatusCodeModel = null;
        try {
            if (rootObject != null) {
                String code = rootObject.getString("code");
                if ("200".equals(code)) {
                    JSONObject msgObject = rootObject.getJSONObject("msg");
                    mStatusCodeModel = new StatusCodeModel();
                    mStatusCodeModel.setData(msgObject.getString("data"));
                    mStatusCodeModel.setStatus(msgObject.getString("status"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mStatusCodeModel;
    }
 
     /**
     * 获取指定栏目的分类
     * @param rootObject
     * @return
     */
    public ArrayList<CategoryModel> getCateList(JSONObject rootObject) {
        // Unlike the other list parsers, msg is itself the array of categories rather than an
        // object holding a "list" key.
        ArrayList<CategoryModel> list = new ArrayList<CategoryModel>();
        try {
            if (rootObject != null) {
                String code = rootObject.getString("code");
                if ("200".equals(code)) {
                    // getJSONArray throws if msg is absent or not an array, which leaves the list
                    // empty.
                    JSONArray msgObject = rootObject.getJSONArray("msg");
                    JSONObject mJsonObject;
                    for (int i = 0; i < msgObject.length(); i++) {
                        mJsonObject = (JSONObject) msgObject.opt(i);
                        CategoryModel mCategoryModel = new CategoryModel();
                        mCategoryModel.setTotal(mJsonObject.getString("total"));
                        mCategoryModel.setCateid(mJsonObject.getString("cateid"));
                        mCategoryModel.setCatename(mJsonObject.getString("catename"));
                        mCategoryModel.setAppid(mJsonObject.getString("appid"));
                        mCategoryModel.setColumnid(mJsonObject.getString("columnid"));
                        mCategoryModel.setCateorder(mJsonObject.getString("cateorder"));
                        mCategoryModel.setImg(mJsonObject.getString("img"));
                        mCategoryModel.setInfo(mJsonObject.getString("info"));
                        list.add(mCategoryModel);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * 获取上传文件后的返回
     * @param rootObject
     * @return
     */
    public FileUploadResponseModel getFileUploadResponse(JSONObject rootObject) {
    	// Needs the path msg.data. Null comes back for a null root, a non-200 code, or a missing
    	// msg or data; if a later key is missing, the model is returned with only some of
    	// filename, status and res_url set.
    	FileUploadResponseModel mFileUploadResponseModel = null;
    	try {
            if (rootObject != null) {
                String code = rootObject.getString("code");
                if ("200".equals(code)) {
                    JSONObject msgObject = rootObject.getJSONObject("msg");
                    if (msgObject != null) {
                        JSONObject dataJson = msgObject.getJSONObject("data");
                        if (dataJson != null) {
                            mFileUploadResponseModel = new FileUploadResponseModel();
                            mFileUploadResponseModel.setFilename(dataJson.getString("filename"));
                            mFileUploadResponseModel.setStatus(dataJson.getString("status"));
                            mFileUploadResponseModel.setRes_url(dataJson.getString("res_url"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	
    	return mFileUploadResponseModel;
    }
    
    /**
     * 获取音乐列表
     * @param rootObject
     * @return
     */
    public ArrayList<MusicModel> getMusicList(JSONObject rootObject) {
    	// Builds one MusicModel per msg.list entry; title and actorname get a second pass through
    	// HTML unescaping, and the other fields are stored as received.
    	ArrayList<MusicModel> list = new ArrayList<MusicModel>();
        try {
            if (rootObject != null) {
                String code = rootObject.getString("code");
                if ("200".equals(code)) {
                    JSONObject msgObject = rootObject.getJSONObject("msg");
                    if (msgObject != null) {
                        // A missing "list" key throws and yields an empty list even when the code
                        // is "200".
                        JSONArray mJSONArray = msgObject.getJSONArray("list");
                        JSONObject mJsonObject;
                        for (int i = 0; i < mJSONArray.length(); i++) {
                        	mJsonObject = (JSONObject) mJSONArray.opt(i);
                            MusicModel mMusicModel = new MusicModel();
                            mMusicModel.setId(mJsonObject.getString("id"));
                            mMusicModel.setColumnid(mJsonObject.getString("columnid"));
                            mMusicModel.setCateid(mJsonObject.getString("cateid"));
                            mMusicModel.setRid(mJsonObject.getString("rid"));
                            // The raw title is stored first, so if unescaping fails in the inner
                            // try the model keeps the escaped text instead of having no title.
                            mMusicModel.setTitle(mJsonObject.getString("title"));
                            try {
                                // HTML entities are turned back into characters, e.g. "&amp;"
                                // becomes "&".
                                mMusicModel.setTitle(
                                		StringEscapeUtils.unescapeHtml(mJsonObject.getString("title")));
                            } catch (Exception e) {
                            	// Any exception from the unescape step is printed and parsing goes
                            	// on with the next field, so a bad title never drops the whole
                            	// entry.
                            	e.printStackTrace();
                            }
                            mMusicModel.setSongurl(mJsonObject.getString("songurl"));
                            mMusicModel.setAuto_play(mJsonObject.getString("auto_play"));
                            mMusicModel.setActorname(mJsonObject.getString("actorname"));
                            // Same two-step pattern as the title: the raw actorname is stored
                            // first and replaced by the unescaped value only on success.
                            try {
                            	mMusicModel.setActorname(
                            			StringEscapeUtils.unescapeHtml(mJsonObject.getString("actorname")));
                            } catch (Exception e) {
                            	e.printStackTrace();
                            }
                            mMusicModel.setAlbumname(mJsonObject.getString("albumname"));
                            mMusicModel.setCoverurl(mJsonObject.getString("coverurl"));
                            mMusicModel.setSong_lyric(mJsonObject.getString("song_lyric"));
                            mMusicModel.setInfo(mJsonObject.getString("info"));
                            mMusicModel.setRingstatus(mJsonObject.getString("ringstatus"));
                            // Counters such as praisenum and playnum stay strings; callers must
                            // parse them if they need numbers.
                            mMusicModel.setPraisenum(mJsonObject.getString("praisenum"));
                            mMusicModel.setCommentnum(mJsonObject.getString("commentnum"));
                            mMusicModel.setDownnum(mJsonObject.getString("downnum"));
                            mMusicModel.setPlaynum(mJsonObject.getString("playnum"));
                            mMusicModel.setFavoritenum(mJsonObject.getString("favoritenum"));
                            mMusicModel.setViewnum(mJsonObject.getString("viewnum"));
                            mMusicModel.setSharenum(mJsonObject.getString("sharenum"));
                            mMusicModel.setIsvip(mJsonObject.getString("isvip"));
                            mMusicModel.setLabel(mJsonObject.getString("label"));
                            mMusicModel.setOrdernum(mJsonObject.getString("ordernum"));
                            mMusicModel.setOperator(mJsonObject.getString("operator"));
                            mMusicModel.setCreateddate(mJsonObject.getString("createddate"));
                            mMusicModel.setUpdateddate(mJsonObject.getString("updateddate"));
                            list.add(mMusicModel);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * 获取视频列表
     * @param rootObject
     * @return
     */
    public ArrayList<VideoModel> getVideoList(JSONObject rootObject) {
    	// Same structure as the music parser. Here title and stitle are unescaped, while info,
    	// labeltitle and auditmessage are stored as received.
    	ArrayList<VideoModel> list = new ArrayList<VideoModel>();
        try {
            if (rootObject != null) {
                String code = rootObject.getString("code");
                if ("200".equals(code)) {
                    JSONObject msgObject = rootObject.getJSONObject("msg");
                    if (msgObject != null) {
                        JSONArray mJSONArray = msgObject.getJSONArray("list");
                        JSONObject mJsonObject;
                        for (int i = 0; i < mJSONArray.length(); i++) {
                        	mJsonObject = (JSONObject) mJSONArray.opt(i);
                            VideoModel mVideoModel = new VideoModel();
                            mVideoModel.setId(mJsonObject.getString("id"));
                            mVideoModel.setAppid(mJsonObject.getString("appid"));
                            mVideoModel.setColumnid(mJsonObject.getString("columnid"));
                            mVideoModel.setCateid(mJsonObject.getString("cateid"));
                            mVideoModel.setRid(mJsonObject.getString("rid"));
                            mVideoModel.setTitle(mJsonObject.getString("title"));
                            try {
                            	// The raw title is overwritten only if unescaping succeeds; a
                            	// title holding "&lt;b&gt;" ends up stored as "<b>".
                            	mVideoModel.setTitle(
                            			StringEscapeUtils.unescapeHtml(mJsonObject.getString("title")));
                            } catch (Exception e) {
                            	e.printStackTrace();
                            }
                            mVideoModel.setStitle(mJsonObject.getString("stitle"));
                            try {
                            	mVideoModel.setStitle(
                            			StringEscapeUtils.unescapeHtml(mJsonObject.getString("stitle")));
                            } catch (Exception e) {
                            	e.printStackTrace();
                            }
                            mVideoModel.setPicture(mJsonObject.getString("picture"));
                            mVideoModel.setPictype(mJsonObject.getString("pictype"));
                            mVideoModel.setPlayurl(mJsonObject.getString("playurl"));
                            mVideoModel.setInfo(mJsonObject.getString("info"));
                            mVideoModel.setVideotype(mJsonObject.getString("videotype"));
                            mVideoModel.setPraisenum(mJsonObject.getString("praisenum"));
                            mVideoModel.setCommentnum(mJsonObject.getString("commentnum"));
                            mVideoModel.setPlaynum(mJsonObject.getString("playnum"));
                            mVideoModel.setDownnum(mJsonObject.getString("downnum"));
                            mVideoModel.setFavoritenum(mJsonObject.getString("favoritenum"));
                            mVideoModel.setViewnum(mJsonObject.getString("viewnum"));
                            mVideoModel.setSharenum(mJsonObject.getString("sharenum"));
                            mVideoModel.setIsvip(mJsonObject.getString("isvip"));
                            mVideoModel.setVideosource(mJsonObject.getString("videosource"));
                            mVideoModel.setIsrecommend(mJsonObject.getString("isrecommend"));
                            mVideoModel.setLabeltitle(mJsonObject.getString("labeltitle"));
                            mVideoModel.setOrdernum(mJsonObject.getString("ordernum"));
                            mVideoModel.setApi(mJsonObject.getString("api"));
                            // codedUrl is the only camel-case key in this entry, and JSON keys are
                            // matched case-sensitively, so an entry that lacks this exact spelling
                            // throws and ends parsing.
                            mVideoModel.setCodedUrl(mJsonObject.getString("codedUrl"));
                            mVideoModel.setCodedstatus(mJsonObject.getString("codedstatus"));
                            mVideoModel.setAuditmessage(mJsonObject.getString("auditmessage"));
                            mVideoModel.setAuditstatus(mJsonObject.getString("auditstatus"));
                            mVideoModel.setCreateddate(mJsonObject.getString("createddate"));
                            mVideoModel.setUpdateddate(mJsonObject.getString("updateddate"));
                            list.add(mVideoModel);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * 获取图片列表
     * @param rootObject
     * @return
     */
    public ArrayList<PhotoModel> getPhotoList(JSONObject rootObject) {
    	ArrayList<PhotoModel> list = new ArrayList<PhotoModel>();
    	// The null check sits outside the try here, with the same outcome as in the other parsers:
    	// a null root gives an empty list.
    	if (rootObject != null) {
    		try {
    			String code = rootObject.getString("code");
    			if ("200".equals(code)) {
    				JSONObject msgObject = rootObject.getJSONObject("msg");
    				if (msgObject != null) {
    					JSONArray mJSONArray = msgObject.getJSONArray("list");
    					JSONObject mJsonObject;
    					for (int i = 0; i < mJSONArray.length(); i++) {
    						mJsonObject = (JSONObject) mJSONArray.opt(i);
                            PhotoModel mPhotoModel = new PhotoModel();
                            mPhotoModel.setId(mJsonObject.getString("id"));
                            mPhotoModel.setAppid(mJsonObject.getString("appid"));
                            mPhotoModel.setColumnid(mJsonObject.getString("columnid"));
                            mPhotoModel.setCateid(mJsonObject.getString("cateid"));
                            // Neither title nor labeltitle is unescaped here, unlike in the music
                            // and video parsers, so HTML entities stay in the stored text.
                            mPhotoModel.setTitle(mJsonObject.getString("title"));
                            mPhotoModel.setInfo(mJsonObject.getString("info"));
                            mPhotoModel.setOriphoto(mJsonObject.getString("oriphoto"));
                            mPhotoModel.setSmallphoto(mJsonObject.getString("smallphoto"));
                            mPhotoModel.setPraisenum(mJsonObject.getString("praisenum"));
                            mPhotoModel.setCommentnum(mJsonObject.getString("commentnum"));
                            mPhotoModel.setFavoritenum(mJsonObject.getString("favoritenum"));
                            mPhotoModel.setViewnum(mJsonObject.getString("viewnum"));
                            mPhotoModel.setSharenum(mJsonObject.getString("sharenum"));
                            mPhotoModel.setIsvip(mJsonObject.getString("isvip"));
                            mPhotoModel.setLabeltitle(mJsonObject.getString("labeltitle"));
                            mPhotoModel.setOrdernum(mJsonObject.getString("ordernum"));
                            mPhotoModel.setAuditmessage(mJsonObject.getString("auditmessage"));
                            mPhotoModel.setAuditstatus(mJsonObject.getString("auditstatus"));
                            mPhotoModel.setCreateduid(mJsonObject.getString("createduid"));
                            mPhotoModel.setUpdateduid(mJsonObject.getString("updateduid"));
                            mPhotoModel.setCreateddate(mJsonObject.getString("createddate"));
                            mPhotoModel.setUpdateddate(mJsonObject.getString("updateddate"));
                            list.add(mPhotoModel);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    
    /**
     * 获取语音列表
     * @param rootObject
     * @return
     */
    public ArrayList<WhisperModel> getWhisperList(JSONObject rootObject) {
    	// Maps msg.list entries to WhisperModel. content is stored as received, with no
    	// unescaping, and all fourteen keys must be present for an entry to be added.
    	ArrayList<WhisperModel> list = new ArrayList<WhisperModel>();
    	if (rootObject != null) {
    		try {
    			String code = rootObject.getString("code");
    			if ("200".equals(code)) {
    				JSONObject msgObject = rootObject.getJSONObject("msg");
    				if (msgObject != null) {
    					JSONArray mJSONArray = msgObject.getJSONArray("list");
    					JSONObject mJsonObject;
    					for (int i = 0; i < mJSONArray.length(); i++) {
    						mJsonObject = (JSONObject) mJSONArray.opt(i);
    						WhisperModel mWhisperModel = new WhisperModel();
    						mWhisperModel.setId(mJsonObject.getString("id"));
    						mWhisperModel.setAppid(mJsonObject.getString("appid"));
    						mWhisperModel.setColumnid(mJsonObject.getString("columnid"));
    						mWhisperModel.setContent(mJsonObject.getString("content"));
    						mWhisperModel.setImgtype(mJsonObject.getString("imgtype"));
    						mWhisperModel.setImgurl(mJsonObject.getString("imgurl"));
    						mWhisperModel.setVoicetype(mJsonObject.getString("voicetype"));
    						mWhisperModel.setVoiceurl(mJsonObject.getString("voiceurl"));
    						mWhisperModel.setPraisenum(mJsonObject.getString("praisenum"));
    						mWhisperModel.setCommentnum(mJsonObject.getString("commentnum"));
    						mWhisperModel.setFavoritenum(mJsonObject.getString("favoritenum"));
    						mWhisperModel.setSharenum(mJsonObject.getString("sharenum"));
    						mWhisperModel.setCreateddate(mJsonObject.getString("createddate"));
    						mWhisperModel.setUpdateddate(mJsonObject.getString("updateddate"));
    						list.add(mWhisperModel);
    					}
    				}
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	return list;
    }

    /**
     * 获取音乐
     * @param response
     * @return
     */
    public List< AudioModel > getOpenMusicList(String response) {
		// A null response gives null, while a response that fails to parse or has another res_code
		// gives an empty list, so callers must handle both results.
		if (response == null) {
			return null;
		}
		List<AudioModel> list = new ArrayList<AudioModel>();
		try{
			// The string is parsed here; malformed text throws JSONException and the empty list is
			// returned.
			JSONObject searchSongDataJO =
					new JSONObject(response).getJSONObject("searchSongDataResponse");
			// Success for this response is res_code "0000", not the code "200" checked by the
			// JSONObject parsers above.
			if ("0000".equals(searchSongDataJO.getString("res_code"))) {
				JSONObject musicFileItemLists = searchSongDataJO.getJSONObject("musicFileItemLists");
				if (musicFileItemLists != null) {
					JSONArray musicFileItem = musicFileItemLists.getJSONArray("musicFileItem");
					JSONObject jo;
					for (int i = 0; i < musicFileItem.length(); i++) {
						jo = (JSONObject) musicFileItem.opt(i);
						AudioModel model  = new AudioModel();
						// Only three keys are read. The setter names use underscores where the
						// JSON keys do not, so actorname feeds setActor_name and musicname feeds
						// setMusic_name.
						model.setActor_name(jo.getString("actorname"));
						model.setMusic_name(jo.getString("musicname"));
						model.setId(jo.getString("id"));
						list.add(model);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取开放平台音乐文件
	 * @param response
	 * @return
	 */
	public List< AudioFile > getOpenMusicFiles(String response) {
		// Has no null guard on response, unlike getOpenMusicList. The chained getJSONObject and
		// getJSONArray calls throw on a missing audioFileItemList or audioFileItem, which leaves
		// the list empty.
		List<AudioFile> list = new ArrayList<AudioFile>();
		try {
			JSONObject audioFileResponse =
					new JSONObject(response).getJSONObject("audioFileResponse");
			if ("0000".equals(audioFileResponse.getString("res_code"))) {
				JSONArray audio_file_item = audioFileResponse.getJSONObject("audioFileItemList").getJSONArray("audioFileItem");
				JSONObject jo;
				for (int i = 0; i < audio_file_item.length(); i++) {
					jo = (JSONObject) audio_file_item.opt(i);
					AudioFile audioFile = new AudioFile();
					// Six keys are read per item; any one missing ends the loop, keeping only the
					// items fully read before it.
					audioFile.setChord(jo.getString("chord"));
					audioFile.setContent_id(jo.getString("content_id"));
					audioFile.setFile_address(jo.getString("file_address"));
					audioFile.setFile_size(jo.getString("file_size"));
					audioFile.setFormat(jo.getString("format"));
					audioFile.setResource_id(jo.getString("resource_id"));
					list.add(audioFile);
				}
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
       return list;
	}
	
	/**
	 * 获取大文件上传
	 * @param jObject
	 * @return
	 */
	public FileUploadResponseModel getBigFileUploadResponse(JSONObject jObject) {
		// Created up front, so this method never returns null: a null argument, a non-200 code or
		// a JSON error still yields a model, possibly with no fields set.
		FileUploadResponseModel model = new FileUploadResponseModel();
		if (jObject != null) {
			try {
				String code = jObject.getString("code");
				if ("200".equals(code)) {
					JSONObject msg = jObject.getJSONObject("msg");
					if (msg != null) {
						JSONObject data = msg.getJSONObject("data");
						if (data != null) {
							model.setFilename(data.getString("res_url"));
							model.setFilesize(data.getString("filesize"));
							model.setRangepos(data.getString("rangepos"));
							model.setRes_url(data.getString("res_url"));
							model.setStatus(data.getString("status"));
							model.setTaskid(data.getString("taskid"));
						}
					     // desc is read from msg, not from data, and only after the data fields; a
					     // missing data key or data field throws first, so desc is skipped as
					     // well.
					     model.setDesc(msg.getString("desc"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return model;
	}
	
	/**
	 * 解析创建项目返回
	 * @param jObject
	 */
	public CreateAppResponse getCreateAppResponse(JSONObject jObject) {
		// Null unless code is "200", so any response that is returned always holds "200" as its
		// stored code.
		CreateAppResponse response = null;
		if (jObject != null) {
			try {
				String code = jObject.getString("code");
				if ("200".equals(code)) {
					response = new CreateAppResponse();
					response.setCode(jObject.getString("code"));
					JSONObject msg = jObject.getJSONObject("msg");
					if (msg != null) {
						response.setStatus(msg.getString("status"));
						response.setAppid(msg.getString("appid"));
						// A missing status, appid or desc leaves the fields after it unset, but
						// the response object is still returned.
						response.setDesc(msg.getString("desc"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return response;
	}
	
	/**
	 * 解析获取应用编译状态
	 * @param jsonObject
	 * @return
	 */
	public CompileStatusModel getCompileStatus(JSONObject jsonObject) {
		// Always returns a model. Only code and msg are read with throwing getters; every other
		// value uses the opt methods, which give null objects or empty strings for missing keys
		// instead of throwing.
		CompileStatusModel model = new CompileStatusModel();
		if (jsonObject != null) {
			try {
				String code = jsonObject.getString("code");
				// Any code other than "200" returns the model with no fields set.
				if ("200".equals(code)) { 
					JSONObject msg = jsonObject.getJSONObject("msg");
					// optString gives an empty string when appid is absent, where getString would
					// throw.
					model.setAppid(msg.optString("appid"));
					JSONObject result = msg.optJSONObject("result");
					if (result != null) {
						// Each platform is optional: if result holds android but no iphone, only
						// the Android status is set and the iOS status is left untouched.
						JSONObject android = result.optJSONObject("android");
						JSONObject iphone = result.optJSONObject("iphone");
						if (android != null) {
							model.setAndroid_status(android.optString("status"));
						}
						if (iphone != null) {
							model.setIos_status(iphone.optString("status"));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return model;
	}
 
}
