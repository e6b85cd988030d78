/*
 * Shows PhotoModel items as photo cells and keeps a selection map keyed by model id, with no size
 * limit. In view mode 1 every checkbox is hidden; any other mode shows the checkbox for ids in the
 * map. Images load from each model's original photo URL through AsyncLoadImage with a default
 * background drawable, and the ImageView is tagged with that URL before the load starts. The
 * selection methods change only the map, so the list must be redrawn to show them.
 */
package com.fenberen.fchelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.bean.PhotoModel;
import com.fenberen.fchelper.utils.AsyncLoadImage;
import com.fenberen.fchelper.utils.OnAsyncLoadImageCallBack;

import java.util.HashMap;

public class PhotoCateDetailsAdapter extends ArrayAdapter<PhotoModel> {

	/**
	 * Mode 1 hides all checkboxes; setViewMode changes it, and getView applies it on the next
	 * bind.
	 */
	private int mUIMode = 1;
	private View.OnClickListener mOnClickListener = null;
	private LayoutInflater mLayoutInflater = null;

	private HashMap<String, PhotoModel> mHashmap = null;

	private AsyncLoadImage mAsyncLoadImage = null;

	public PhotoCateDetailsAdapter(Context context) {
		super(context, 0);
		mLayoutInflater = LayoutInflater.from(context);

		mHashmap = new HashMap<String, PhotoModel>();

		mAsyncLoadImage = new AsyncLoadImage(context,
				R.drawable.default_image_background);
	}

	public HashMap<String, PhotoModel> getMap() {
		return mHashmap;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mOnClickListener = listener;
	}

	/**
	 * Adds or removes the model by getId; a null model is ignored, and nothing reports which
	 * change was made.
	 */
	public void setSelectedPhoto(PhotoModel model) {
		if (model != null) {
			if (mHashmap.containsKey(model.getId())) {
				mHashmap.remove(model.getId());
			} else {
				mHashmap.put(model.getId(), model);
			}
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == -1) {
			return null;
		}

		PhotoModel info = getItem(position);

		View view = convertView;
		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.item_photo, null);
		}

		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(param);
		
		// Both branches set visibility, so a recycled view never keeps the previous item's
		// checkbox state.
		if(mUIMode == 1){
			view.findViewById(R.id.iv_checkbox).setVisibility(View.INVISIBLE);
		}else{
			if (mHashmap.containsKey(info.getId())) {
				view.findViewById(R.id.iv_checkbox).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.iv_checkbox).setVisibility(View.INVISIBLE);
			}
		}

		view.setTag(info);

		ImageView iv = (ImageView) view.findViewById(R.id.iv_photo);
		iv.setTag(info.getOriphoto());

		mAsyncLoadImage.loadIconFromNet(info.getOriphoto(),
				view.findViewById(R.id.iv_photo), new OnAsyncLoadImageCallBack());

		return view;
	}
	
	public void setViewMode(int mode){
		mUIMode = mode;
	}
	
	public void cleanSelection() {
		mHashmap.clear();
	}
	
	/**
	 * Only sizes are compared: with 10 items and 3 selected, all 10 get selected; with 10 of 10,
	 * the map is cleared. If the map holds ids not in the adapter, its size can reach the count
	 * early, and the call then clears it.
	 */
	public void selectAllItem() {
		if(mHashmap.size() < this.getCount()){
			mHashmap.clear();
			for (int i = 0; i < this.getCount(); i++) {
				PhotoModel model = getItem(i);
				mHashmap.put(model.getId(), model);
			}
		}else{
			mHashmap.clear();
		}
	}
	
	public int getNumOfSelection(){
		return mHashmap.size();
	}
}
