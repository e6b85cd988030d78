/*
 * Clips the picture to a rounded rectangle before ImageView draws it, with a corner radius of a
 * sixth of the shorter side.
 */
package com.fenberen.fchelper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角的ImageView（应用图标），圆角半径为较短边的六分之一
 */
public class RoundedCornerImageView extends ImageView {

	private Path mPath = new Path();

	private RectF mRect = new RectF();

	public RoundedCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For a 120x90 view the radius is 15.
		float radius = Math.min(getWidth(), getHeight()) / 6f;
		mRect.set(0, 0, getWidth(), getHeight());
		// The path is reused on every draw, so without the reset each frame would add another
		// rectangle.
		mPath.reset();
		mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		// Restoring removes the clip before anything drawn later.
		canvas.restore();
	}
}
