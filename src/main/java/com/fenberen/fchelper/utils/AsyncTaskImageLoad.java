/*
 * An AsyncTask that fills an ImageView with the bitmap whose url is the view's tag, reading a
 * local copy through PhotoFile first and downloading otherwise. The tag captured at construction
 * is compared with the view's tag after loading, so a view rebound to another url in the meantime
 * is left alone.
 */
package com.fenberen.fchelper.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.fenberen.fchelper.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * 说明：先从SD卡读取，没有则从网络下载，用AsyncTask实现异步加载
 */
public class AsyncTaskImageLoad extends AsyncTask<ImageView, Integer, Bitmap> {
	// 涉及到控件复用
	private ImageView mImageView = null;

	/**
	 * Snapshot of the view's tag at construction, used only for the reuse check in onPostExecute.
	 */
	private String tag = null;

	// 使用软引用缓存图片
	HashMap<String, SoftReference<Bitmap>> m_hashImages = null;

	private PhotoFile fileOperator;

	public AsyncTaskImageLoad(ImageView pImageView) {
		mImageView = pImageView;
		if (pImageView.getTag() != null) {
			tag = pImageView.getTag().toString();
		}
		fileOperator = new PhotoFile();
		m_hashImages = new HashMap<String, SoftReference<Bitmap>>();
	}

	/**
	 * 在后台加载图片
	 */
	@Override
	protected Bitmap doInBackground(ImageView... params) {

		Bitmap result = null;
		// The url is read from the first view passed to execute(), when the background work
		// starts; a tag that is not a String throws ClassCastException here.
		String url = (String) params[0].getTag();

		if (m_hashImages.containsKey(url)) {

			SoftReference<Bitmap> softReference = m_hashImages.get(url);
			if (softReference != null) {
				result = softReference.get();

				if (result != null) {
					return result;

				} else {
					m_hashImages.remove(url);
				}
			}
		}
		if (url != null) {
			try {

				result = loadImageFromLocalStorage(url);

				if (result != null) {

					m_hashImages.put(url, new SoftReference<Bitmap>(result));

				} else {
					URL pUrl = new URL(url);
					InputStream inStream = (InputStream) pUrl.getContent();
					if (inStream != null) {
						result = fileOperator.write2SDFromInput(url, inStream);

					}
					inStream.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	// 方法是在后台任务执行完后被调用
	@Override
	protected void onPostExecute(Bitmap result) {

		// A changed tag means the view was reused for another url, so this result is dropped.
		if (mImageView.getTag() != null && mImageView.getTag().toString().equals(tag)) {

			if (result != null) {
				mImageView.setImageBitmap(result);
			} else {
				// Both a failed read and a failed download end here with the fixed default
				// background.
				mImageView.setImageResource(R.drawable.default_image_background);
			}
		}

	}

	public Bitmap loadImageFromLocalStorage(String url) {

		return fileOperator.readFromSD2Output(url);
	}

}
