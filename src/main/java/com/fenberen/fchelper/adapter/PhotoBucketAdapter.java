/*
 * Renders photo albums, each row showing a name, a photo count and a thumbnail of the album's
 * first photo loaded through a BitmapCache. The row's image view is tagged with that photo's
 * source path. The shared callback applies a loaded bitmap only while the tag still matches, so a
 * view recycled for another album does not receive a late image.
 */
package com.fenberen.fchelper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.bean.PhotoBucket;
import com.fenberen.fchelper.utils.BitmapCache;

import java.util.List;

public class PhotoBucketAdapter extends ArrayAdapter<PhotoBucket> {
	private View.OnClickListener mOnClickListener = null;
	private LayoutInflater mLayoutInflater = null;
	private Context mContext = null;
	private List<PhotoBucket> mBucketList;
	private BitmapCache mBitmapCache;

	/**
	 * Ignores null views or bitmaps, and any result whose first extra parameter no longer equals
	 * the view's current tag.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(
			ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	};
	
	public PhotoBucketAdapter(Context context) {
	    super(context, 0);
	    
		mContext = context;
	    mLayoutInflater = LayoutInflater.from(context);
	    mBitmapCache = new BitmapCache();
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
	    mOnClickListener = onClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View view = null;

		if(position != -1) { 
		    PhotoBucket info = getItem(position);
		    if(convertView == null) {
		    	convertView = mLayoutInflater.inflate(R.layout.item_photo_bucket, null);
		    }
		    
		    // A count above zero is taken to mean the photo list has a first entry; with a count
		    // of zero the icon is left as the view last showed it.
		    if (info.getCount() > 0) {
			    String thumbPath = info.getPhotoList().get(0).getThumbnailPath();
			    String sourcePath = info.getPhotoList().get(0).getPhotoPath();
			    ImageView iv = (ImageView)convertView.findViewById(R.id.iv_bucket_icon);
			    // The tag is set before displayBmp so the callback compares against the album now
			    // shown in this view.
			    iv.setTag(sourcePath);
			    mBitmapCache.displayBmp(iv, thumbPath, sourcePath, callback);
		    }
		    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
		        AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT); 
		    convertView.setLayoutParams(lp);

		    ((TextView)convertView.findViewById(R.id.tv_photo_bucket_name)).
            	        setText(info.getBucketName());
		    ((TextView)convertView.findViewById(R.id.tv_photo_bucket_count)).
	                	setText(info.getCount()+"张");
		    
		    convertView.setTag(info);

		    view = convertView;
		}
		return view;
	}
}
