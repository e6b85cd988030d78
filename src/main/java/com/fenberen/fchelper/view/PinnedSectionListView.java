/*
 * After the rows are drawn, finds the header of the section holding the first visible row, gets a
 * view for it from the adapter, sizes it to the list's inner width and draws it over the top. When
 * the next header comes near, the pinned header is drawn higher so the next one pushes it up. Only
 * adapters that implement the nested interface get this behaviour.
 */
package com.fenberen.fchelper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：当前分组的标题行固定在列表顶部，下一组的标题到来时把它推上去。
 * 适配器实现PinnedSectionListAdapter，标明哪种行是标题。
 */
public class PinnedSectionListView extends ListView {

	/**
	 * The adapter marks which item view types are section headers.
	 */
	public static interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	/** 画在顶部的标题行，由适配器的getView生成并复用 */
	private View mPinnedView = null;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!(getAdapter() instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
			return;
		}
		PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
		int first = getFirstVisiblePosition();
		int section = first;
		// Walks back from the first visible position to the nearest header, ending at -1 when
		// there is none above.
		while (section >= 0 && !adapter.isItemViewTypePinned(adapter.getItemViewType(section))) {
			section--;
		}
		// 没有分组，或分组标题完整地显示在原位
		if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
			return;
		}
		// Passing back the previous view as convertView lets the adapter reuse it instead of
		// inflating a new one on each draw.
		mPinnedView = adapter.getView(section, mPinnedView, this);
		// Views without layout params get the list's defaults, so that measuring the view works.
		if (mPinnedView.getLayoutParams() == null) {
			mPinnedView.setLayoutParams(generateDefaultLayoutParams());
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// The width is set exactly to the inner width, while the height is left unspecified so the
		// header takes its natural height.
		mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The view is laid out at the origin, and canvas.translate positions it.
		mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());

		// 下一组的标题进入顶部区域时把固定的标题推上去
		int top = getPaddingTop();
		for (int i = 1; i < getChildCount(); i++) {
			// Child i shows position first + i, so this scans the visible rows below the first one
			// for the next header.
			if (adapter.isItemViewTypePinned(adapter.getItemViewType(first + i))) {
				// With a 40px header and the next header's top at 25, top becomes -15, and the
				// pinned header is drawn 15px above the edge, just touching it.
				top = Math.min(top, getChildAt(i).getTop() - mPinnedView.getHeight());
				break;
			}
		}
		// save and restore keep the translation from carrying into later drawing.
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		mPinnedView.draw(canvas);
		canvas.restore();
	}
}
