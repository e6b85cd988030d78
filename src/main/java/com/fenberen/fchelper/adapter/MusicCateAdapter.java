/*
 * Renders category rows for music or photos, each showing a name, a count with a unit suffix and
 * an icon loaded asynchronously from the category's image URL. The view mode set through
 * setViewMode decides whether the per-row options button is shown. The Mode chosen at construction
 * picks the count suffix and the default image used while icons load.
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
import com.fenberen.fchelper.bean.CategoryModel;
import com.fenberen.fchelper.utils.AsyncLoadImage;
import com.fenberen.fchelper.utils.OnAsyncLoadImageCallBack;

public class MusicCateAdapter extends ArrayAdapter<CategoryModel> {
	/**
	 * 1 is the mode in which the options button can appear; any other value removes it from every
	 * row.
	 */
	private int mUIMode = 1;
	private View.OnClickListener mOnClickListener = null;
	private LayoutInflater mLayoutInflater = null;
	private int mSelectedPosition = -1;
	public enum Mode{MUSIC, PHOTO};
	private Mode mMode;
	private Context mContext = null;
	private AsyncLoadImage mAsyncLoadImage = null;
	
	public MusicCateAdapter(Context context) {
	    super(context, 0);
		mContext = context;
	    mLayoutInflater = LayoutInflater.from(context);
	    
	    // Starts in MUSIC; the two-argument constructor may change the mode afterwards.
	    mMode = Mode.MUSIC;
	    if(mMode == Mode.MUSIC)
	    	mAsyncLoadImage = new AsyncLoadImage(context, R.drawable.default_music_background);
	    else
	    	mAsyncLoadImage = new AsyncLoadImage(context, R.drawable.default_photo_background);
	}

	public MusicCateAdapter(Context context, Mode type) {
		this(context);
		mMode = type;
		// Replaces the loader built by the delegated constructor so photo categories use the photo
		// default image.
		if(mMode == Mode.PHOTO)
			mAsyncLoadImage = new AsyncLoadImage(context, R.drawable.default_photo_background);
	}
	
	public void setOnClickListener(View.OnClickListener onClickListener) {
	    mOnClickListener = onClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View view = null;

		if(position != -1) {
		    CategoryModel info = getItem(position);
		    if(convertView == null) {
		    	convertView = mLayoutInflater.inflate(R.layout.item_music_cate, null);
		    }
		    // Layout params are applied on every bind so each row fills the list's width.
		    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
		    	    AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		    convertView.setLayoutParams(lp);

		    if(mUIMode == 1) {
		    	// Categories whose order value is "0" get an invisible button that still takes its
		    	// space, so rows stay aligned; outside mode 1 the button is removed from layout.
		    	if(!"0".equals(info.getCateorder())) {
		    		convertView.findViewById(R.id.ibtn_more_choice).
		    		    setVisibility(View.VISIBLE);
		    	} else {
		    		convertView.findViewById(R.id.ibtn_more_choice).
				        setVisibility(View.INVISIBLE);
		    	}
		    } else {
		    	convertView.findViewById(R.id.ibtn_more_choice).
		    		    setVisibility(View.GONE);
		    }
		    ((TextView)convertView.findViewById(R.id.tv_cate_name)).
		                setText(info.getCatename());
		    
		    if(mMode == Mode.MUSIC)
		    	((TextView)convertView.findViewById(R.id.tv_count)).
		    	        setText(info.getTotal()+"首");
		    else
		    	((TextView)convertView.findViewById(R.id.tv_count)).
	    	        setText(info.getTotal()+"张");
		    
		    convertView.setTag(info);

		    // The row and its options button both carry the model for the shared listener, which
		    // is reattached on every bind, so a later setOnClickListener reaches recycled rows
		    // too.
		    convertView.findViewById(R.id.ibtn_more_choice).setTag(info);
		    ((ImageView)convertView.findViewById(R.id.iv_music_cate_icon)).
	        setTag(info.getImg());
		    
		    convertView.findViewById(R.id.ibtn_more_choice).
		                setOnClickListener(mOnClickListener);

		    mAsyncLoadImage.loadFromNet(info.getImg(), 
		    		convertView.findViewById(R.id.iv_music_cate_icon), 
		    		new OnAsyncLoadImageCallBack());
		    view = convertView;
		}
		return view;
	}
	
	public int getUIMode() {
		return mUIMode;
	}
	
	public void setViewMode(int uiMode) {
		mUIMode = uiMode;
	}
	
	public void setSelectedPosition(int position) {
		mSelectedPosition = position;
	}
}
