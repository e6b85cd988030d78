/*
 * Lists sections, each as a full-width row with a name and an icon. The row view's tag holds its
 * SectionModel, and the icon background is picked by matching getSecname against four fixed keys.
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
import com.fenberen.fchelper.bean.SectionModel;

public class SectionAdapter extends ArrayAdapter<SectionModel> {

	private LayoutInflater mLayoutInflater = null;
	private Context mContext = null;

	public SectionAdapter(Context context) {
		super(context, 0);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A position of -1 returns null and inflates nothing.
		if (position == -1) {
			return null;
		}

		View view = convertView;
		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.item_section, null);
		}

		// Since the view is inflated without a parent, these params are set on every bind.
		// FILL_PARENT makes each row span the list's width.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(param);

		SectionModel info = getItem(position);

		// A row click handler can read the section's model from the view's tag.
		view.setTag(info);

		((TextView) view.findViewById(R.id.tv_section_name)).setText(info
				.getName());
		// The icon is chosen by secname, and getSecname() must not be null here. An unknown
		// secname gets no icon, as the layout has none, whatever a recycled view had.
		if (info.getSecname().equals("music")) {
			((ImageView) view.findViewById(R.id.iv_section_icon))
					.setBackgroundResource(R.drawable.column_music);
		} else if (info.getSecname().equals("video")) {
			((ImageView) view.findViewById(R.id.iv_section_icon))
					.setBackgroundResource(R.drawable.column_movie);
		} else if (info.getSecname().equals("photo")) {
			((ImageView) view.findViewById(R.id.iv_section_icon))
					.setBackgroundResource(R.drawable.column_picture);
		} else if (info.getSecname().equals("whisper")) {
			((ImageView) view.findViewById(R.id.iv_section_icon))
					.setBackgroundResource(R.drawable.column_talk);
		} else {
			((ImageView) view.findViewById(R.id.iv_section_icon))
					.setBackgroundResource(0);
		}

		return view;
	}
}
