/*
 * Draws an upload progress ring over the view's background. setMainProgress stores a percentage
 * and invalidates the view, and onDraw turns that value into an arc that starts at the top.
 */
package com.fenberen.fchelper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 上传进度：在背景（开始/暂停/重新上传的图标）之上画一圈进度环
 */
public class CircleProgress extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private RectF mOval = new RectF();

	/** 进度，0到100 */
	private int mProgress = 0;

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.rgb(0, 170, 217));
	}

	public void setMainProgress(int percent) {
		// The sweep is 360 * percent / 100, so 25 draws 90 degrees.
		mProgress = percent;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a tenth of the shorter side, so a 100x100 view gets a 10px ring.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		mPaint.setStrokeWidth(stroke);
		// The oval is inset by half the stroke because a stroke is centred on the oval's edge, and
		// this keeps it inside the view.
		mOval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		// 从12点钟方向顺时针画
		canvas.drawArc(mOval, -90, 360 * mProgress / 100f, false, mPaint);
	}
}
