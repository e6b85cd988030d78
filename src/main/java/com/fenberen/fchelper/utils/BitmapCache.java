/*
 * displayBmp is called on the UI thread. A live cached bitmap is handed to the callback at once.
 * Otherwise one of three worker threads decodes the thumbnail file, or else a downscaled source,
 * and posts the result back through a main-looper Handler. That Handler stores the result in the
 * map and then calls the callback. Since the map is read and written only on the UI thread, it
 * needs no locking. Two requests for the same uncached path both decode it.
 */
package com.fenberen.fchelper.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片的缩略图：在后台线程读取，在界面线程交给ImageCallback，并用软引用缓存在内存中
 */
public class BitmapCache {

	/** 没有缩略图时，原图缩小后的最大边长 */
	private static final int THUMB_MAX_SIDE = 200;

	/** 以原图路径为键，只在界面线程读写 */
	private HashMap<String, SoftReference<Bitmap>> mHashMap = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Bound to the main looper whichever thread constructs this object, so callbacks always run on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * At most three decodes run at once; later requests wait in the pool's queue.
	 */
	private ExecutorService mExecutorService = Executors.newFixedThreadPool(3);

	public interface ImageCallback {
		/**
		 * @param params params[0]为原图路径，调用者以它和imageView的tag比较
		 */
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	/**
	 * 显示sourcePath的缩略图：有thumbPath则读取它，否则读取缩小的原图。在界面线程调用。
	 */
	public void displayBmp(final ImageView imageView, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		SoftReference<Bitmap> reference = mHashMap.get(sourcePath);
		// The system may clear a soft reference under memory pressure; a cleared one counts as a
		// miss and is decoded again.
		Bitmap cached = reference == null ? null : reference.get();
		if (cached != null) {
			callback.imageLoad(imageView, cached, sourcePath);
			return;
		}
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap thumb = null;
				if (!TextUtils.isEmpty(thumbPath)) {
					thumb = BitmapFactory.decodeFile(thumbPath);
				}
				// Falls back to the source when thumbPath is empty or fails to decode. If both
				// fail, the callback gets a null bitmap.
				if (thumb == null && !TextUtils.isEmpty(sourcePath)) {
					thumb = ImageUtils.decodeFile(sourcePath, THUMB_MAX_SIDE);
				}
				final Bitmap bitmap = thumb;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							// Failures are not cached, so the same path is tried again on its next
							// request.
							mHashMap.put(sourcePath, new SoftReference<Bitmap>(bitmap));
						}
						callback.imageLoad(imageView, bitmap, sourcePath);
					}
				});
			}
		});
	}
}
