/*
 * Shows video categories as rows with a title, a count subtitle and a network-loaded image, using
 * the video row layout with its check icon hidden. In NORMAL_MODE each row shows a more-choice
 * button, which is visible unless the category order is "0" and otherwise invisible but still
 * taking space. Any other mode set through setViewMode removes the button. The row and the button
 * carry the CategoryModel as their tag, so the one shared click listener can tell which category
 * was tapped.
 */
package com.fenberen.fchelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.bean.CategoryModel;
import com.fenberen.fchelper.utils.AsyncLoadImage;
import com.fenberen.fchelper.utils.OnAsyncLoadImageCallBack;

public class VideoCateAdapter extends ArrayAdapter<CategoryModel> {

	private int mUIMode = NORMAL_MODE;

	private View.OnClickListener mOnClickListener = null;
	private LayoutInflater mLayoutInflater = null;
	private int mSelectedPosition = -1;
	private Context mContext = null;
	private AsyncLoadImage mAsyncLoadImage = null;

	public VideoCateAdapter(Context context) {
		super(context, 0);
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mAsyncLoadImage = new AsyncLoadImage(mContext);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = null;
		// Position -1 yields a null view; every other position is bound.
		if (position != -1) {
			final CategoryModel info = getItem(position);
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_video, null);
				// Only new views hide the check icon, since nothing in this adapter shows it
				// again.
				convertView.findViewById(R.id.iv_check_icon).setVisibility(View.GONE);
			}
			
			// Layout params are replaced on every bind so that rows fill the width of the list.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT) ;
			convertView.setLayoutParams(lp);
			if (this.mUIMode == NORMAL_MODE) {
				if(!"0".equals(info.getCateorder()))
					convertView.findViewById(R.id.ibtn_more_choice).setVisibility(View.VISIBLE);
				else
					convertView.findViewById(R.id.ibtn_more_choice).setVisibility(View.INVISIBLE);
			} else {
				convertView.findViewById(R.id.ibtn_more_choice).setVisibility(View.GONE);
			}
			((TextView) convertView.findViewById(R.id.tv_title)).setText(info.getCatename());
			((TextView) convertView.findViewById(R.id.tv_subtitle)).setText(info.getTotal() + "个");
			convertView.setTag(info);
			convertView.findViewById(R.id.ibtn_more_choice).setTag(info);

			convertView.findViewById(R.id.iv_img).setTag(info.getImg());

			// The listener is reattached on every bind, so a listener set later also reaches
			// recycled rows.
			convertView.findViewById(R.id.ibtn_more_choice).setOnClickListener(mOnClickListener);
			mAsyncLoadImage.loadFromNet(info.getImg(), convertView.findViewById(R.id.iv_img),
					new OnAsyncLoadImageCallBack());

			itemView = convertView;
		}
		return itemView;
	}

	public int getmUIMode() {
		return mUIMode;
	}

	public void setViewMode(int mode) {
		this.mUIMode = mode;
	}

	private static final int NORMAL_MODE = 1;

	public void setSelectedPosition(int position) {
		this.mSelectedPosition = position;
	}

}
