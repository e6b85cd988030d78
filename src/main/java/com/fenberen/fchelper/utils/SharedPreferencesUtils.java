/*
 * Caches server JSON replies in a private preferences file named fcHelper and turns them back into
 * model lists on demand. Each save method stores the JSON text under a key made by joining a fixed
 * prefix with the given ids. The matching get method reads that same key, parses it into a
 * JSONObject and passes it to the matching JsonParser list method. Every write goes through the
 * one Editor held by the singleton and is committed at once, so a later get sees what the last
 * save stored. A key that was never saved reads as the empty default, which the getters treat as
 * no data.
 */
package com.fenberen.fchelper.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenberen.fchelper.bean.AppModel;
import com.fenberen.fchelper.bean.CategoryModel;
import com.fenberen.fchelper.bean.MusicModel;
import com.fenberen.fchelper.bean.PhotoModel;
import com.fenberen.fchelper.bean.RecommendAppModel;
import com.fenberen.fchelper.bean.SectionModel;
import com.fenberen.fchelper.bean.VideoModel;
import com.fenberen.fchelper.bean.WhisperModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesUtils {
	/**
	 * Created on the first getInstance call. Later calls reuse it and ignore their Context
	 * argument.
	 */
	private static SharedPreferencesUtils  instance = null;
	private SharedPreferences mSharedPreferences = null;
	private SharedPreferences.Editor  mEditor = null;
	/**
	 * Key prefixes. Ids are appended with no separator, so appid "12" with columnid "3" and appid
	 * "1" with columnid "23" both give the key categorys123.
	 */
	private static final String APP_LIST = "applist";
	private static final String RECOMMEND_APP_LIST = "recommendapplist";
	private static final String APP_SECTIONS = "appsections";
	private static final String APP_CATEGORYS = "categorys";
	private static final String MUSIC_LIST = "musiclist";
	private static final String VIDEO_LIST = "videolist";
	private static final String PHOTO_LIST = "photolist";
	private static final String WHISPER_LIST = "whisperlist";
	
	private SharedPreferencesUtils(){
		
	}
	private SharedPreferencesUtils(Context context){
		this();
		// The application context keeps the cached singleton from holding on to the Activity that
		// first asked for it, and MODE_PRIVATE limits the file to this app.
		mSharedPreferences = context.getApplicationContext().getSharedPreferences("fcHelper", Context.MODE_PRIVATE);
		// One editor is kept for the singleton's lifetime and is shared by every save method
		// below.
		mEditor = mSharedPreferences.edit();
	}
	
	public static SharedPreferencesUtils getInstance(Context context){
		if(instance == null){
			instance = new SharedPreferencesUtils(context);
		}
		return instance;
	}
	
	public void saveAppList(String uid,JSONObject jObject){
		mEditor.putString(APP_LIST+uid, jObject.toString());
		// commit writes synchronously, so the caller waits until the value is on disk.
		mEditor.commit();
	}
	
	public List<AppModel> getAppList(String uid){
		// A missing key returns the empty default, which selects the empty-list branch below.
		String jstr = mSharedPreferences.getString(APP_LIST+uid,"");
		List<AppModel> appList=null;
		if(jstr!=null && jstr!="" ){
			JSONObject jObject;
			try {
				jObject = new JSONObject(jstr);
				// Parsing happens inside the try, so stored text that is not valid JSON leaves
				// appList null, and null is returned instead of an empty list.
				appList = JsonParser.getInstance().getAppListInfo(jObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			appList = new ArrayList<AppModel>();
		}
		return appList;
	}
	
	public void saveRecommendAppList(JSONObject jObject){
		mEditor.putString(RECOMMEND_APP_LIST, jObject.toString());
		mEditor.commit();
	}
	
	public List<RecommendAppModel> getRecommendAppList(){
		String jstr = mSharedPreferences.getString(RECOMMEND_APP_LIST,"");
		List<RecommendAppModel> recommendAppList;
		if(jstr!=null && jstr!=""){
			JSONObject jObject=null;
			try {
				jObject = new JSONObject(jstr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This call sits outside the try, so if the stored text fails to parse, jObject is
			// still null when it is handed to the parser.
			recommendAppList = JsonParser.getInstance().getRecommendAppList(jObject);
		}else{
			recommendAppList = new ArrayList<RecommendAppModel>();
		}
		return recommendAppList;
	}
	
	public void saveAppSections(String appid,JSONObject jObject){
		mEditor.putString(APP_SECTIONS+appid, jObject.toString());
		mEditor.commit();
	}
	
	public List<SectionModel> getAppSections(String appid){
		String jstr = mSharedPreferences.getString(APP_SECTIONS+appid,"");
		JSONObject jObject=null;
		List<SectionModel>  sectionList;
		if(jstr!=null && jstr!=""){
			try {
				jObject = new JSONObject(jstr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// As in getRecommendAppList, a parse failure passes a null jObject on to
			// getSectionList.
			sectionList = JsonParser.getInstance().getSectionList(jObject);
		}else{
			sectionList = new ArrayList<SectionModel>();
		}
		return sectionList;
	}
	
	public void saveCategorys(String appid,String columnid,JSONObject jObject){
		// The key is prefix + appid + columnid; for example "categorys" + "7" + "2" gives
		// "categorys72".
		mEditor.putString(APP_CATEGORYS+appid+columnid, jObject.toString());
		mEditor.commit();
	}
	
	public List<CategoryModel> getCategorys(String appid,String columnid){
		String jstr = mSharedPreferences.getString(APP_CATEGORYS+appid+columnid,"");
		List<CategoryModel> cateList;
		if(jstr!=null && jstr!=""){
			JSONObject jObject=null;
			try {
				jObject = new JSONObject(jstr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			cateList = JsonParser.getInstance().getCateList(jObject);
		}else{
			cateList = new ArrayList<CategoryModel>();
		}
		return cateList;
	}
	
	public void saveMusicList(String appid,String columnid,String cateid,JSONObject jObject){
		// The key is built from three ids, so the same appid and columnid with a different cateid
		// gets its own cached list.
		mEditor.putString(MUSIC_LIST+appid+columnid+cateid, jObject.toString());
		mEditor.commit();
	}
	
	public List<MusicModel> getMusicList(String appid,String columnid,String cateid){
		String jstr = mSharedPreferences.getString(MUSIC_LIST+appid+columnid+cateid,"");
		List<MusicModel> musicList=null;
		if(jstr!=null && jstr!=""){
			JSONObject jObject=null;
			try {
				jObject = new JSONObject(jstr);
				// Parsing and conversion share the try, so bad stored JSON returns null rather
				// than an empty list.
				musicList = JsonParser.getInstance().getMusicList(jObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			musicList = new ArrayList<MusicModel>();
		}
		return musicList;
	}
	
	public void saveVideoList(String appid,String columnid,String cateid,JSONObject jObject){
		mEditor.putString(VIDEO_LIST+appid+columnid+cateid, jObject.toString());
		mEditor.commit();
	}
	
	public List<VideoModel> getVideoList(String appid,String columnid,String cateid){
		String jstr = mSharedPreferences.getString(VIDEO_LIST+appid+columnid+cateid,"");
		List<VideoModel> videoList=null;
		// There is no else branch, so when nothing is stored this returns null rather than an
		// empty list, and callers must check for null.
		if(jstr!=null && jstr!=""){
			JSONObject jObject=null;
			try {
				jObject = new JSONObject(jstr);
				videoList = JsonParser.getInstance().getVideoList(jObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return videoList;
	}
	
	public void savePhotoList(String appid,String columnid,String cateid,JSONObject jObject){
		mEditor.putString(PHOTO_LIST+appid+columnid+cateid, jObject.toString());
		mEditor.commit();
	}
	
	public List<PhotoModel> getPhotoList(String appid,String columnid,String cateid){
		String jstr = mSharedPreferences.getString(PHOTO_LIST+appid+columnid+cateid,"");
		List<PhotoModel> photoList=null;
		// This tests only for the empty default, and like getVideoList it returns null when
		// nothing is stored.
		if(jstr!=""){
			JSONObject jObject=null;
			try {
				jObject = new JSONObject(jstr);
				photoList = JsonParser.getInstance().getPhotoList(jObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return photoList;
	}
	
	public void saveWhisperList(String appid,String columnid,JSONObject jObject){
		mEditor.putString(WHISPER_LIST+appid+columnid, jObject.toString());
		mEditor.commit();
	}
	
	public List<WhisperModel> getWhisperList(String appid,String columnid){
		String jstr = mSharedPreferences.getString(WHISPER_LIST+appid+columnid,"");
		List<WhisperModel> WhisperList=null;
		// Returns null both when nothing is stored and when the stored text does not parse.
		if(jstr!=null && jstr!=""){
			JSONObject jObject=null;
			try {
				jObject = new JSONObject(jstr);
				WhisperList = JsonParser.getInstance().getWhisperList(jObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return WhisperList;
	}
	
}
