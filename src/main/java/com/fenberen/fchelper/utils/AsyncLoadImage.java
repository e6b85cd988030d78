/*
 * Loads bitmaps off the calling thread and hands them back through a CallBack, from three sources:
 * a video thumbnail for a local path, a full network image and a reduced network image. Each load
 * first checks an in-memory map of soft references keyed by url. On a miss it shows the default
 * bitmap if the tag is an ImageView and queues a job on a five-thread pool. The job tries a disk
 * copy through ImageUtils, otherwise produces the bitmap and writes it back, then fills the memory
 * map and posts the result to a Handler created on the calling thread.
 */
package com.fenberen.fchelper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 说明：图片的异步加载
 */
public class AsyncLoadImage {

	private static final String TAG = "AsyncLoadImage";

	Context mContext = null;

	/**
	 * All disk reads and writes of cached images go through this helper.
	 */
	private ImageUtils mImageUtils = null;

	/**
	 * 限制线程池大小，避免高并发
	 */
	private ExecutorService mExecutorService = null;

	/** 利用软引用做图片缓存. Synchronized: the pool's threads write it while the UI thread reads it. */
	Map<String, SoftReference<Bitmap>> mHashMap = null;

	/**
	 * Null unless one of the two extra constructors supplies it; when null, the placeholder step
	 * clears the ImageView, and a failed load posts nothing at all.
	 */
	private Bitmap mDefaultBitmap = null;

	/**
	 * The bitmap arrives typed as Object, along with the caller's own tag and url, on the thread
	 * that started the load.
	 */
	public interface CallBack {
		/**
		 * 返回图片object
		 * 
		 * @param object
		 * @param tag
		 * @param url
		 */
		public void onLoaded(Object object, Object tag, String url);
	}

	public AsyncLoadImage(Context context) {
		mContext = context;
		mHashMap = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		mImageUtils = new ImageUtils();
		// At most five loads run at once; further requests wait in the pool's queue. A thread
		// idle for a minute ends, so a loader no longer used leaves no threads behind.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 5, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		executor.allowCoreThreadTimeOut(true);
		mExecutorService = executor;
	}

	public AsyncLoadImage(Context context, int defaultDrawableId) {
		this(context);
		// Decodes synchronously on the caller's thread; if decoding yields null, the loader
		// behaves as if no default were given.
		mDefaultBitmap = BitmapFactory.decodeResource(context.getResources(), defaultDrawableId);

	}

	public AsyncLoadImage(Context context, Bitmap bitmap) {
		this(context);
		mDefaultBitmap = bitmap;
	}

	

	/**
	 * 异步加载本地视频缩略图
	 * 
	 * @param url
	 *            视频路径
	 * @param tag
	 * @param callBack
	 */
	public void loadVideoThumbFromSD(final String url, final Object tag, final CallBack callBack) {
		// A no-argument Handler binds to the calling thread's Looper, so this method must be
		// called from a thread that has one, normally the main thread; each call gets its own
		// handler capturing its tag and url.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (callBack != null) {
					callBack.onLoaded(msg.obj, tag, url);
				}
			}
		};

		// Even a cache hit is delivered through the handler, so the callback never runs inside
		// this call.
		if (mHashMap.containsKey(url)) {

			SoftReference<Bitmap> softReference = mHashMap.get(url);
			if (softReference != null) {
				Bitmap value = softReference.get();
				if (value != null) {
					Log.i(TAG, " SoftReference url:" + url);

					Message msg = handler.obtainMessage(0, value);
					handler.sendMessage(msg);
					return;
				} else {
					// The bitmap behind this reference was reclaimed, so the stale entry is
					// dropped and the load runs again.
					mHashMap.remove(url);
				}
			}
		}

		// The placeholder is shown at once while the job runs; a tag that is not an ImageView is
		// only passed back to the callback.
		if (tag instanceof ImageView) {
			ImageView imageView = (ImageView) tag;
			imageView.setImageBitmap(mDefaultBitmap);
		}

		mExecutorService.submit(new Runnable() {

			@Override
			public void run() {
				try {
					// 先从SD卡中找
					Bitmap bitmap = mImageUtils.readFromPNG2Bitmap(url);
					if (bitmap == null) {
						Log.i(TAG, url);
						// Grabs a mini-kind frame, crops and scales it to 100 by 100, and recycles
						// the intermediate frame through OPTIONS_RECYCLE_INPUT.
						bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(url, MediaStore.Images.Thumbnails.MINI_KIND), 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						if (bitmap != null) {
							// Writing the thumbnail back lets later loads skip decoding the video.
							mImageUtils.write2PNGFromBitmap(bitmap, url);
						}
					}
					if (bitmap != null) {
						mHashMap.put(url, new SoftReference<Bitmap>(bitmap));
						Message msg = handler.obtainMessage(0, bitmap);
						handler.sendMessage(msg);
					} else if (mDefaultBitmap != null) {
						mHashMap.put(url, new SoftReference<Bitmap>(mDefaultBitmap));
						Message msg = handler.obtainMessage(0, mDefaultBitmap);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();

					if (mDefaultBitmap != null) {
						mHashMap.put(url, new SoftReference<Bitmap>(mDefaultBitmap));
						Message msg = handler.obtainMessage(0, mDefaultBitmap);
						handler.sendMessage(msg);
					}
				}
			}
		});
	}

	/**
	 * 异步加载网络图片
	 * 
	 * @param url
	 *            图片路径
	 * @param tag
	 * @param callBack
	 */
	public void loadFromNet(final String url, final Object tag, final CallBack callBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (callBack != null) {
					callBack.onLoaded(msg.obj, tag, url);
				}
			}
		};

		if (mHashMap.containsKey(url)) {

			SoftReference<Bitmap> softReference = mHashMap.get(url);
			if (softReference != null) {
				Bitmap value = softReference.get();
				if (value != null) {
					Log.i(TAG, " SoftReference url:" + url);

					Message msg = handler.obtainMessage(0, value);
					handler.sendMessage(msg);
					return;
				} else {
					mHashMap.remove(url);
				}
			}
		}

		if (tag instanceof ImageView) {
			ImageView imageView = (ImageView) tag;
			imageView.setImageBitmap(mDefaultBitmap);
		}

		mExecutorService.submit(new Runnable() {

			@Override
			public void run() {
				try {
					// 先从SD卡中找
					Bitmap bitmap = mImageUtils.readFromSD2Bitmap(url);
					if (bitmap == null) {
						Log.i(TAG, url);
						URL urlConnect = new URL(url);
						// The cast throws ClassCastException if the connection's content is not a
						// stream, which the catch below turns into the default-bitmap path.
						InputStream inputStream = (InputStream) urlConnect.getContent();
						if (inputStream != null) {
							// The helper both stores the download and returns the bitmap used
							// below.
							bitmap = mImageUtils.write2SDFromInput(url, inputStream);
						}
					}
					if (bitmap != null) {
						mHashMap.put(url, new SoftReference<Bitmap>(bitmap));
						Message msg = handler.obtainMessage(0, bitmap);
						handler.sendMessage(msg);
					} else if (mDefaultBitmap != null) {
						mHashMap.put(url, new SoftReference<Bitmap>(mDefaultBitmap));
						Message msg = handler.obtainMessage(0, mDefaultBitmap);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();

					if (mDefaultBitmap != null) {
						mHashMap.put(url, new SoftReference<Bitmap>(mDefaultBitmap));
						Message msg = handler.obtainMessage(0, mDefaultBitmap);
						handler.sendMessage(msg);
					}
				}
			}
		});
	}

	/**
	 * 异步加载网络图片的缩略图
	 * 
	 * @param url
	 *            图片路径
	 * @param tag
	 * @param callBack
	 */
	public void loadIconFromNet(final String url, final Object tag, final CallBack callBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (callBack != null) {
					callBack.onLoaded(msg.obj, tag, url);
				}
			}
		};

		if (mHashMap.containsKey(url)) {

			SoftReference<Bitmap> softReference = mHashMap.get(url);
			if (softReference != null) {
				Bitmap value = softReference.get();
				if (value != null) {
					Log.i(TAG, " SoftReference url:" + url);

					Message msg = handler.obtainMessage(0, value);
					handler.sendMessage(msg);
					return;
				} else {
					mHashMap.remove(url);
				}
			}
		}

		if (tag instanceof ImageView) {
			ImageView imageView = (ImageView) tag;
			imageView.setImageBitmap(mDefaultBitmap);
		}

		mExecutorService.submit(new Runnable() {

			@Override
			public void run() {
				try {
					// 先从SD卡中找
					Bitmap bitmap = mImageUtils.readFromSD2Bitmap(url);
					if (bitmap == null) {
						Log.i(TAG, url);
						URL urlConnect = new URL(url);
						InputStream inputStream = (InputStream) urlConnect.getContent();
						if (inputStream != null) {
							// Passes 60 and 60 to the helper as the target size of the reduced
							// copy; it shares the url-keyed memory map with loadFromNet, so
							// whichever method loads a url first decides which size later calls
							// receive from memory.
							bitmap = mImageUtils.zoomAndWrite2SDFromImput(url, inputStream, 60, 60);
						}
					}
					if (bitmap != null) {
						mHashMap.put(url, new SoftReference<Bitmap>(bitmap));
						Message msg = handler.obtainMessage(0, bitmap);
						handler.sendMessage(msg);
					} else if (mDefaultBitmap != null) {
						mHashMap.put(url, new SoftReference<Bitmap>(mDefaultBitmap));
						Message msg = handler.obtainMessage(0, mDefaultBitmap);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();

					if (mDefaultBitmap != null) {
						mHashMap.put(url, new SoftReference<Bitmap>(mDefaultBitmap));
						Message msg = handler.obtainMessage(0, mDefaultBitmap);
						handler.sendMessage(msg);
					}
				}
			}
		});
	}
}
