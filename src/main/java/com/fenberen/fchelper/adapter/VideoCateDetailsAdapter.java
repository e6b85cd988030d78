/*
 * Shows the videos of a category as rows with a title, subtitle, network image and a transcoding
 * status label, and supports an edit mode for picking videos. In NORMAL_MODE the check icon and
 * the more-choice button are hidden. In any other mode the check icon shows whether the video's id
 * is in the selection map. The selection methods only change the map and never redraw, so callers
 * must call notifyDataSetChanged afterwards for the check icons to update.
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
import com.fenberen.fchelper.bean.VideoModel;
import com.fenberen.fchelper.utils.AsyncLoadImage;
import com.fenberen.fchelper.utils.OnAsyncLoadImageCallBack;

import java.util.HashMap;

public class VideoCateDetailsAdapter extends ArrayAdapter<VideoModel> {
	public static final int NORMAL_MODE = 1;
	public static final int EDIT_MODE = 2;
	private int mCurrentMode = NORMAL_MODE;
	private View.OnClickListener mOnClickListener = null;
	private LayoutInflater mLayoutInflater = null;
	/**
	 * Selected videos keyed by id, so a video can be selected at most once.
	 */
	private HashMap<String, VideoModel> mHashmap = null;
	private AsyncLoadImage mAsyncLoadImage = null;

	public VideoCateDetailsAdapter(Context context) {
		super(context, 0);
		mLayoutInflater = LayoutInflater.from(context);
		mHashmap = new HashMap<String, VideoModel>();
		mAsyncLoadImage = new AsyncLoadImage(context,R.drawable.default_video_background);
	}

	public HashMap<String, VideoModel> getMap() {
		return mHashmap;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}

	/**
	 * Toggles one video by id; a null argument is ignored.
	 */
	public void setSelectedVideo(VideoModel info) {
		if (info != null) {
			if (mHashmap.containsKey(info.getId())) {
				mHashmap.remove(info.getId());
			} else {
				mHashmap.put(info.getId(), info);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = null;
		ImageView ivIcon = null;
		if (position != -1) {
			final VideoModel info = getItem(position);
			if (convertView == null)
				convertView = mLayoutInflater.inflate(R.layout.item_video, null);

			ivIcon = ((ImageView) convertView.findViewById(R.id.iv_check_icon));

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT) ;
			convertView.setLayoutParams(lp);
			if (this.mCurrentMode == NORMAL_MODE) {
				ivIcon.setVisibility(View.GONE);
				convertView.findViewById(R.id.ibtn_more_choice).setVisibility(View.GONE);
			} else {
				ivIcon.setVisibility(View.VISIBLE);
				// Each bind sets the icon from the map, so a recycled view never keeps the
				// previous row's check state.
				if (mHashmap.containsKey(info.getId())) {
					ivIcon.setImageResource(R.drawable.item_icon_check_sel);
				} else {
					ivIcon.setImageResource(R.drawable.item_icon_check_nor);
				}
			}
			convertView.setTag(info);
			((TextView) convertView.findViewById(R.id.tv_title)).setText(info.getTitle());
			((TextView) convertView.findViewById(R.id.tv_subtitle)).setText(info.getStitle());
			convertView.findViewById(R.id.iv_img).setTag(info.getPicture());
			mAsyncLoadImage.loadFromNet(info.getPicture(), convertView.findViewById(R.id.iv_img),
					new OnAsyncLoadImageCallBack());

			TextView tv_codedstatus = (TextView) convertView.findViewById(R.id.tv_codedstatus);
			// A codedstatus of "1" or "2" shows a transcoding label and "4" shows a failure label;
			// any other value, null included, hides the label.
			if ("1".equals(info.getCodedstatus()) || "2".equals(info.getCodedstatus())) {
				tv_codedstatus.setVisibility(View.VISIBLE);
				tv_codedstatus.setText("转码中");
			} else if ("4".equals(info.getCodedstatus())) {
				tv_codedstatus.setVisibility(View.VISIBLE);
				tv_codedstatus.setText("转码失败");
			}else{
				tv_codedstatus.setVisibility(View.GONE);
			}

			itemView = convertView;
		}
		return itemView;
	}

	public void setViewMode(int mode) {
		this.mCurrentMode = mode;
	}

	public void cleanSelection() {
		mHashmap.clear();
	}

	/**
	 * Works like a select-all box: with fewer selected than rows it selects every row, otherwise
	 * it clears the selection. With 5 rows and 2 selected it ends with 5; with 5 of 5 selected it
	 * ends empty.
	 */
	public void selectAllItem() {
		if (mHashmap.size() < getCount()) {
			mHashmap.clear();
			for (int i = 0; i < getCount(); i++) {
				mHashmap.put(getItem(i).getId(), getItem(i));
			}
		} else {
			mHashmap.clear();
		}
	}

	public int getNumOfSelection() {
		return mHashmap.size();
	}

}
