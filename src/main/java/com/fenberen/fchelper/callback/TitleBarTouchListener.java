package com.fenberen.fchelper.callback;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fenberen.fchelper.R;

public class TitleBarTouchListener implements View.OnTouchListener {

	/**
	 * Tints the parent row while pressed and restores it on release or when a scrolling parent
	 * takes the touch over (cancel). Returning false leaves the event unconsumed, so clicks still
	 * fire.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(v.getParent() instanceof LinearLayout){
				LinearLayout tblg = (LinearLayout) v.getParent();
				tblg.setBackgroundResource(R.color.fchelper_color_select);
			}
	    } else if (event.getAction() ==MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
	    	if(v.getParent() instanceof LinearLayout){
				LinearLayout tblg = (LinearLayout) v.getParent();
				tblg.setBackgroundResource(R.color.fchelper_color);
			}

	    }
		
		return false;
	}

}
