/*
 * Holds one shared set of music, photo and video maps keyed by string, which callers store and
 * read back through the setters and getters. Each map is null until its setter is called.
 */
package com.fenberen.fchelper.utils;

import android.content.Context;

import com.fenberen.fchelper.bean.MusicModel;
import com.fenberen.fchelper.bean.PhotoModel;
import com.fenberen.fchelper.bean.VideoModel;

import java.util.HashMap;

/**
 * 全局对象共享
 * 
 */
public class ModelsConstant {
	private static ModelsConstant sInstance;

	private Context mContext;

	private HashMap<String, MusicModel> mMusicMap = null;

	private HashMap<String, PhotoModel> mPhotoMap = null;

	private HashMap<String, VideoModel> mVideoMap = null;

	/**
	 * Created lazily on the first call, which fixes the stored context; later calls return the
	 * same object and ignore their argument.
	 */
	public static ModelsConstant getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ModelsConstant(context);
		}
		return sInstance;
	}

	private ModelsConstant(Context context) {
		this.mContext = context;
	}

	public void setMusicMap(HashMap<String, MusicModel> musicMap) {
		this.mMusicMap = musicMap;
	}

	public HashMap<String, MusicModel> getMusicMap() {
		return mMusicMap;
	}
	
	public HashMap<String, PhotoModel> getPhotoMap() {
		return mPhotoMap;
	}

	public void setPhotoMap(HashMap<String, PhotoModel> photoMap) {
		this.mPhotoMap = photoMap;
	}

	public HashMap<String, VideoModel> getVideoMap() {
		return mVideoMap;
	}

	public void setVideoMap(HashMap<String, VideoModel> videoMap) {
		this.mVideoMap = videoMap;
	}

}
