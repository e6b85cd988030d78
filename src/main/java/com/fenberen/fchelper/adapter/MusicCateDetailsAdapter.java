/*
 * Renders songs with a title and singer and tracks a multi-selection keyed by song id that
 * survives scrolling and view reuse. In view mode 1 the check icons are hidden; in any other mode
 * each row shows a checked or unchecked icon from the selection map. setSelectedMusic toggles one
 * song, selectAllItem fills or empties the map, and cleanSelection empties it.
 */
package com.fenberen.fchelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.bean.MusicModel;

import java.util.HashMap;

public class MusicCateDetailsAdapter extends ArrayAdapter<MusicModel> {

	private int mUIMode = 1;
	private View.OnClickListener mOnClickListener = null;
	private LayoutInflater mLayoutInflater = null;
	/**
	 * Selected songs by id; getMap returns this same map, so callers see and can change the live
	 * selection. Songs sharing an id occupy a single entry.
	 */
	private HashMap<String, MusicModel> mHashmap = null;

	public MusicCateDetailsAdapter(Context context) {
	    super(context, 0);

	    mLayoutInflater = LayoutInflater.from(context);
	    mHashmap = new HashMap<String, MusicModel>();
	}

	public HashMap<String, MusicModel> getMap(){
		return mHashmap;
	}
	public void setOnClickListener(View.OnClickListener onClickListener) {
	    mOnClickListener = onClickListener;
	}
	
	/**
	 * Toggles one song by id and ignores null; the list is not redrawn here.
	 */
	public void setSelectedMusic(MusicModel model) {
		if(model != null) {
			if(mHashmap.containsKey(model.getId())) {
				mHashmap.remove(model.getId());
			} else {
				mHashmap.put(model.getId(), model);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View view = null;

		if(position != -1) {
		    MusicModel info = getItem(position);
		    
		    if(convertView == null) {
		    	convertView = mLayoutInflater.inflate(R.layout.item_music, null);
		    }
		    ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_check_icon);
		    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
		    	    AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT); 
		    
		    convertView.setLayoutParams(lp);
		    if(mUIMode == 1) {
		    	ivIcon.setVisibility(View.GONE);
		    } else {
		    	ivIcon.setVisibility(View.VISIBLE);
		    	if(mHashmap.containsKey(info.getId())) {
		    		ivIcon.setImageResource(R.drawable.item_icon_check_sel);
		    	} else {
		    		ivIcon.setImageResource(R.drawable.item_icon_check_nor);
		    	}
		    }
		    
		    // The row carries its model for click handling. Appending an empty string below shows
		    // a null singer name as the text "null".
		    convertView.setTag(info);

		    ((TextView)convertView.findViewById(R.id.tv_song_name)).
		                setText(info.getTitle());
		    ((TextView)convertView.findViewById(R.id.tv_singer_name)).
		                setText(info.getActorname() + "");

		    view = convertView;
		}
		return view;
	}
	
	public void setViewMode(int uiMode) {
		mUIMode = uiMode;
	}
	
	public void cleanSelection(){
		mHashmap.clear();
	}
	
	/**
	 * Works as a toggle: with 3 of 5 songs selected it selects all 5, and with all 5 selected it
	 * clears them. If songs share an id the map stays smaller than the count, so every call
	 * selects all again.
	 */
	public void selectAllItem() {
		if(mHashmap.size() < getCount()) {
			mHashmap.clear();
			for(int i = 0; i < getCount(); i++) {
				mHashmap.put(getItem(i).getId(), getItem(i));
			}
		} else {
			mHashmap.clear();
		}
	}
	
	public int getNumOfSelection(){
		return mHashmap.size();
	}
}
