package com.fenberen.fchelper.bean;

import java.util.ArrayList;

/**
 * One album of the phone's photos, filled by db.BucketHelper. The photo list is an ArrayList, so
 * it can go into an Intent as Serializable.
 */
public class PhotoBucket {

	private String bucketName;
	private ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>();

	public PhotoBucket() {
	}

	public int getCount() {
		return photoList.size();
	}
	public String getBucketName() {
		return bucketName;
	}
	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}
	public ArrayList<PhotoInfo> getPhotoList() {
		return photoList;
	}
}
