package com.fenberen.fchelper.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fenberen.fchelper.bean.PhotoBucket;
import com.fenberen.fchelper.bean.PhotoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the phone's photo albums from MediaStore: one PhotoBucket per album, newest photos
 * first. One instance serves the app; the albums are read on the first call and again only when
 * a refresh is asked for.
 */
public class BucketHelper {

	private static BucketHelper instance = null;
	private Context mContext = null;
	private List<PhotoBucket> mBucketList = null;

	private BucketHelper() {
	}

	public static BucketHelper getHelper() {
		if (instance == null) {
			instance = new BucketHelper();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
	}

	/**
	 * Never null: an album-less phone, or one whose MediaStore gives no cursor, yields an empty
	 * list.
	 */
	public List<PhotoBucket> getImagesBucketList(boolean refresh) {
		if (refresh || mBucketList == null) {
			HashMap<String, String> thumbs = new HashMap<String, String>();
			Cursor cur = mContext.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					thumbs.put(cur.getString(0), cur.getString(1));
				}
				cur.close();
			}
			LinkedHashMap<String, PhotoBucket> buckets = new LinkedHashMap<String, PhotoBucket>();
			cur = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
							MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA },
					null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
			if (cur != null) {
				while (cur.moveToNext()) {
					PhotoBucket bucket = buckets.get(cur.getString(1));
					if (bucket == null) {
						bucket = new PhotoBucket();
						bucket.setBucketName(cur.getString(2));
						buckets.put(cur.getString(1), bucket);
					}
					PhotoInfo photo = new PhotoInfo();
					photo.setPhotoId(cur.getString(0));
					photo.setPhotoPath(cur.getString(3));
					photo.setThumbnailPath(thumbs.get(cur.getString(0)));
					bucket.getPhotoList().add(photo);
				}
				cur.close();
			}
			mBucketList = new ArrayList<PhotoBucket>(buckets.values());
		}
		return mBucketList;
	}
}
