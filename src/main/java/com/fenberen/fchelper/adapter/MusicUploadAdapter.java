/*
 * Lists songs for upload with single or multiple selection, keyed by song URL, and marks selected
 * rows with a check icon. In multiple-choice mode the title and singer text highlight the last
 * occurrence of the current keyword. A choice mode must be set before rows are drawn, since
 * getView fills a row only when the mode is non-zero, and clear() resets the mode to zero along
 * with the selection.
 */
package com.fenberen.fchelper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.bean.MusicModel;

import java.util.HashMap;

public class MusicUploadAdapter extends ArrayAdapter<MusicModel> {

	public static final int SINGLE_CHOICE_MODE		= 1;
	public static final int MULTIPLE_CHOICE_MODE	= 2;
	
	private LayoutInflater mLayoutInflater = null;
	/**
	 * 0 means no mode is set; clear() returns it to 0.
	 */
	private int mChoiceMode	= 0;
	/**
	 * Kept in step with the map by setSelectedMusic and by both clear methods.
	 */
	private boolean hasItemSelect = false;
	/**
	 * Selection keyed by song URL, so two songs with the same URL count as one; getMap exposes
	 * this live map.
	 */
	private HashMap<String, MusicModel> map = null;
	private String mKeyWords = null;

	public MusicUploadAdapter(Context context) {
	    super(context, 0);

	    mLayoutInflater = LayoutInflater.from(context);
	    map = new HashMap<String, MusicModel>();
	}

	public String getKeyWords() {
		return mKeyWords;
	}

	public void setKeyWords(String mKeyWords) {
		this.mKeyWords = mKeyWords;
	}

	public HashMap<String, MusicModel> getMap(){
		return map;
	}

	public void setSelectedMusic(MusicModel model) {
		if(model != null) { 
			// Single choice: tapping the selected song keeps it selected, and tapping another
			// replaces the whole selection.
			if(mChoiceMode == SINGLE_CHOICE_MODE) {
				if(map.containsKey(model.getSongurl())) {
					hasItemSelect = true;
					return;
				} else {
					map.clear();
					map.put(model.getSongurl(), model);
				}
			}
			
	        // Multiple choice toggles the song; with no mode set the map is left unchanged.
	        if(mChoiceMode == MULTIPLE_CHOICE_MODE) {	
				if(map.containsKey(model.getSongurl())) {
					map.remove(model.getSongurl());
				} else {
					map.put(model.getSongurl(), model);
				}
	        }
			
			if(map.size() > 0) {
				hasItemSelect = true;
			} else {
				hasItemSelect = false;
			}
		}
	}
	
	public void setChoiceMode(int mode){
		mChoiceMode = mode;
	}
	
	public int getChoiceMode(){
		return mChoiceMode;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View view = null;

		if(mChoiceMode != 0) {
			
		    MusicModel info = getItem(position);
			if(convertView == null) {
				convertView = 
					mLayoutInflater.inflate(R.layout.item_music, null);
		    }
		    
		    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
			AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT); 
		    convertView.setLayoutParams(lp);
		    
		    // INVISIBLE keeps the icon's space, so the text stays aligned whether or not the row
		    // is checked.
		    if(map.containsKey(info.getSongurl())) {
		    	convertView.findViewById(R.id.iv_upload_check_icon).
		    	    setVisibility(View.VISIBLE);
		    } else {
		    	convertView.findViewById(R.id.iv_upload_check_icon).
	    	        setVisibility(View.INVISIBLE);
		    }
			    
	        convertView.setTag(info);

	        if(mChoiceMode == SINGLE_CHOICE_MODE) {
	            ((TextView)convertView.findViewById(R.id.tv_song_name)).
			                setText(info.getTitle());
			    ((TextView)convertView.findViewById(R.id.tv_singer_name)).
			                setText(info.getActorname());
	        } else {
	        	// A null builder means the keyword or text is missing, empty or unmatched, and the
	        	// plain text is shown instead.
	        	SpannableStringBuilder msBuilder = 
	        		getSpannableStringBuilder(mKeyWords, info.getTitle());
			    if(msBuilder == null) {
			        ((TextView)convertView.findViewById(R.id.tv_song_name)).
	                		setText(info.getTitle());
			    } else {
			        ((TextView)convertView.findViewById(R.id.tv_song_name)).
	                		setText(msBuilder);
			    }
			    
			    msBuilder = 
	        		getSpannableStringBuilder(mKeyWords, info.getActorname());
			    if(msBuilder == null) {
			        ((TextView)convertView.findViewById(R.id.tv_singer_name)).
	                		setText(info.getActorname());
			    } else {
			        ((TextView)convertView.findViewById(R.id.tv_singer_name)).
	                		setText(msBuilder);
			    }
	        }
	        view = convertView;
		}
		return view;
	}

	public boolean hasItemSelected() {
		return hasItemSelect;
	}
	
	@Override
	public void clear() {
		super.clear();
		mChoiceMode = 0;
		map.clear();
		hasItemSelect = false;
	}
	
	public void clearSelected() {
		map.clear();
		hasItemSelect = false;
	}
	
	/**
	 * Builds a coloured copy of str: text before the last match of substr turns grey and the match
	 * gets a highlight colour, while text after it keeps the view's default colour.
	 */
	private SpannableStringBuilder getSpannableStringBuilder(String substr, String str)
	{
		SpannableStringBuilder mSBuilder = null;
		if(!(substr == null || str == null || substr.length() == 0 || str.length() == 0))
		{
			if(str.contains(substr)){
				int sublength = substr.length();
				// For substr "lo" in "hello lo": first is 6 and end is 7, so [0,6) is grey and
				// [6,8) highlighted; a match at index 0 skips the grey span.
				int first = str.lastIndexOf(substr);
				int end = first + sublength - 1;
				mSBuilder = new SpannableStringBuilder(str);
				if(first > 0) {
					mSBuilder.setSpan(new ForegroundColorSpan(Color.rgb(0x66, 0x66, 0x66)), 0, first, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				}
				mSBuilder.setSpan(new ForegroundColorSpan(Color.rgb(0x2e, 0xac, 0xda)), first, end + 1,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			}
		}
		return mSBuilder;
	}	
}
