/*
 * Serializable holder for an image's id, thumbnail path and full path, filled through setters
 * after default construction; each field is null until set.
 */
package com.fenberen.fchelper.bean;

import java.io.Serializable;

public class PhotoInfo implements Serializable{
	/**
	 * Keep this value unchanged so previously serialized instances still deserialize after
	 * compatible field changes.
	 */
	private static final long serialVersionUID = 6052264006869088084L;

	// image's id
	private String mPhotoId;

	// image's thumbnail path
	private String mThumbnailPath;

	// image's path
	private String mPhotoPath;

	public String getPhotoId() {
		return mPhotoId;
	}

	public void setPhotoId(String mPhotoId) {
		this.mPhotoId = mPhotoId;
	}

	public String getThumbnailPath() {
		return mThumbnailPath;
	}

	public void setThumbnailPath(String mThumbnailPath) {
		this.mThumbnailPath = mThumbnailPath;
	}

	public String getPhotoPath() {
		return mPhotoPath;
	}

	public void setPhotoPath(String mPhotoPath) {
		this.mPhotoPath = mPhotoPath;
	}

}
