/*
 * Lists recommended apps in the shared app-item layout. Its rebuild button becomes a download
 * button that carries the row's model as its tag and fires the listener given to
 * setOnClickListener. Icons load from each model's icon URL into the rciv view, which is tagged
 * with that URL first.
 */
package com.fenberen.fchelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.bean.RecommendAppModel;
import com.fenberen.fchelper.utils.AsyncLoadImage;
import com.fenberen.fchelper.utils.OnAsyncLoadImageCallBack;

public class RecommendAppAdapter extends ArrayAdapter<RecommendAppModel> {

	private View.OnClickListener mOnClickListener = null;
	private LayoutInflater mLayoutInflater = null;
	private Context mContext = null;
	private AsyncLoadImage mAsyncLoadImage = null;

	public RecommendAppAdapter(Context context) {
		super(context, 0);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);

		mAsyncLoadImage = new AsyncLoadImage(context);
	}

	/**
	 * The listener is attached in getView, so rows already shown keep the old one until they are
	 * bound again.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		mOnClickListener = listener;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == -1) {
			return null;
		}

		View view = convertView;
		if (view == null) {
			// These visibility and label changes run only when a view is first inflated, because a
			// recycled view already has them.
			view = mLayoutInflater.inflate(R.layout.item_app, null);
			view.findViewById(R.id.btn_app_item_more_choice).setVisibility(
					View.GONE);
			view.findViewById(R.id.tv_hint_build_fail).setVisibility(View.GONE);
			view.findViewById(R.id.btn_rebuild).setVisibility(View.VISIBLE);

			((Button) view.findViewById(R.id.btn_rebuild)).setText("下载");
		}

		RecommendAppModel info = getItem(position);

		// The listener can read the clicked app's model from the button's tag.
		view.findViewById(R.id.btn_rebuild).setTag(info);
		view.findViewById(R.id.btn_rebuild).setOnClickListener(mOnClickListener);

		((TextView) view.findViewById(R.id.tv_app_id)).setText("ID:"
				+ info.getAppid());
		((TextView) view.findViewById(R.id.tv_app_name)).setText(info.getName());
		((TextView) view.findViewById(R.id.tv_app_publish)).setText(info
				.getDesc());

		view.findViewById(R.id.rciv).setTag(info.getIcon());
		mAsyncLoadImage.loadFromNet(info.getIcon(), view.findViewById(R.id.rciv),
				new OnAsyncLoadImageCallBack());

		return view;
	}

}
