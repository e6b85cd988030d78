/*
 * Shows one whisper image full screen, scaled to fit on a black background, and closes when
 * tapped. The image comes from the Intent's "url" extra through the same AsyncLoadImage loader the
 * list uses, with default_photo_background as its placeholder. The URL is set as the view's tag
 * before loadFromNet is called.
 */
package com.fenberen.fchelper.activity.whisper;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.BaseActivity;
import com.fenberen.fchelper.utils.AsyncLoadImage;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.utils.OnAsyncLoadImageCallBack;

/**
 * 全屏显示私语的图片（Intent的"url"），点击关闭
 */
public class FullScreenImageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing goes through MyApplication's activity list rather than a direct
				// finish(), on a tap anywhere on the image.
				MyApplication.getInstance().removeActivity(FullScreenImageActivity.this);
			}
		});
		setContentView(imageView);
		// 与私语列表用同一种加载：列表已下载过的图片从SD卡缓存读取
		imageView.setTag(url);
		new AsyncLoadImage(this, R.drawable.default_photo_background).loadFromNet(url, imageView,
				new OnAsyncLoadImageCallBack());
	}
}
