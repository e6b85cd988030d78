/*
 * Binds VideoModel items to grid cells, loading each cell's thumbnail from the video's play URL
 * through AsyncLoadImage and showing a check mark on at most one position. Selection is held as a
 * single index, where -1 means none. selectItem toggles it, cleanSelect resets it and
 * getSelectItem reads it back.
 */
package com.fenberen.fchelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.bean.VideoModel;
import com.fenberen.fchelper.utils.AsyncLoadImage;
import com.fenberen.fchelper.utils.OnAsyncLoadImageCallBack;

public class VideoUploadAdapter extends ArrayAdapter<VideoModel>{
	private LayoutInflater mLayoutInflater=null;
	private AsyncLoadImage mAsyncLoadImage=null;
	/**
	 * Holds a position, not an item, so it keeps pointing at the same index even if the item list
	 * changes underneath it.
	 */
	private int mIndex=-1;

	public VideoUploadAdapter(Context context) {
		super(context, 0);
		mLayoutInflater=LayoutInflater.from(context);
		mAsyncLoadImage=new AsyncLoadImage(context,R.drawable.default_mv_background);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		if(position!=-1){
			VideoModel info=getItem(position);
			if(convertView==null){
				convertView=mLayoutInflater.inflate(R.layout.item_photo, null);
			}
			AbsListView.LayoutParams lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(lp);
			convertView.setTag(info);
			convertView.findViewById(R.id.iv_photo).setTag(info.getPlayurl());
			mAsyncLoadImage.loadVideoThumbFromSD(info.getPlayurl(), convertView.findViewById(R.id.iv_photo), new OnAsyncLoadImageCallBack());
			// Visibility is set in both branches because a recycled view may still show the check
			// left over from the position it displayed before.
			if(position==mIndex){
				convertView.findViewById(R.id.iv_checkbox).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.iv_checkbox).setVisibility(View.INVISIBLE);
			}
			view=convertView;
		}
		return view;
	}
	
	/**
	 * Calling this on the already selected position clears the selection. For example,
	 * selectItem(3) twice leaves mIndex at -1. No redraw is triggered here, so callers must
	 * refresh the list themselves.
	 */
	public void selectItem(int position){
		if(mIndex==position){
			mIndex=-1;
		}else{
			mIndex=position;
		}
	}

	public void cleanSelect(){
		mIndex=-1;
	}
	
	public VideoModel getSelectItem(){
		// The bounds check covers an index left over after the item count shrank, and the -1 of no
		// selection.
		if(mIndex>=0 && mIndex<getCount()){
			return getItem(mIndex);
		}else{
			return null;
		}
	}
}
