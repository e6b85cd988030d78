/*
 * Shows PhotoInfo items as photo cells and keeps a selection of at most 20 photos, keyed by photo
 * path. setSelectedPhoto adds or removes entries in the map, and getView reads the map to show or
 * hide each cell's checkbox, so a change shows only when getView runs again. Thumbnails load
 * through a BitmapCache. The shared callback draws a bitmap only if the ImageView's tag still
 * equals the requested path, so a recycled cell does not show another item's image.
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

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.bean.PhotoInfo;
import com.fenberen.fchelper.utils.BitmapCache;

import java.util.HashMap;
import java.util.Map;

public class PhotoBucketDetailsAdapter extends ArrayAdapter<PhotoInfo> {

	private View.OnClickListener mOnClickListener = null;
	private LayoutInflater mLayoutInflater = null;
	private Context mContext = null;
	private HashMap<String, PhotoInfo> mHashmap = null;

	private BitmapCache mBitmapCache;

	/**
	 * The first extra param is cast to String and compared with the view's tag set in getView. A
	 * mismatch means the view was bound to another item while loading, so the bitmap is dropped.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url == null) {
					return;
				}

				if (url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	};

	public PhotoBucketDetailsAdapter(Context context) {
		super(context, 0);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.mBitmapCache = new BitmapCache();
		mHashmap = new HashMap<String, PhotoInfo>();
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mOnClickListener = listener;
	}
	
	/**
	 * Returns true when the path was removed or added, and false for a null model or a new path
	 * past the limit. For example, with 20 selected, a new path returns false and leaves the map
	 * as it was, while an already selected path is still removed. Two models with the same path
	 * count as one entry.
	 */
	public boolean setSelectedPhoto(PhotoInfo model) {
		if (model != null) {
			if (mHashmap.containsKey(model.getPhotoPath())) {
				mHashmap.remove(model.getPhotoPath());
				return true;
			} else {
				// at most 20 photos can be selected
				if(mHashmap.size() < 20) {
					mHashmap.put(model.getPhotoPath(), model);
					return true;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * The returned map is the adapter's own field, so a caller's changes alter the selection and
	 * the room left under the 20 limit.
	 */
	public Map<String, PhotoInfo> getMap() {
		return mHashmap;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == -1) {
			return null;
		}

		PhotoInfo info = getItem(position);

		View view = convertView;
		if (view == null) {
			// Inflated without a parent, so the layout params set below are what the grid uses.
			view = mLayoutInflater.inflate(R.layout.item_photo, null);
		}
		
		if(mHashmap.containsKey(info.getPhotoPath())){
			view.findViewById(R.id.iv_checkbox).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.iv_checkbox).setVisibility(View.INVISIBLE);
		}

		String thumnailUrl = info.getThumbnailPath();
		String photoUrl = info.getPhotoPath();

		ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
		// The tag must be set before displayBmp so the callback can tell whether this view still
		// shows this photo.
		iv_photo.setTag(photoUrl);
		this.mBitmapCache.displayBmp(iv_photo, thumnailUrl, photoUrl, callback);

		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(param);

		view.setTag(info);

		return view;
	}
}
