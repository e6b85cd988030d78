/*
 * Sets a loaded Bitmap on the ImageView passed as tag, but only when the view's tag still equals
 * imagePath. A view since given another path keeps its current image, and non-Bitmap results are
 * ignored.
 */
package com.fenberen.fchelper.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class OnAsyncLoadImageCallBack implements AsyncLoadImage.CallBack {

	@Override
	public void onLoaded(Object bitmap, Object tag, String imagePath) {
		if (bitmap != null && bitmap instanceof Bitmap) {
			ImageView imageview = (ImageView) tag;
			if (imageview.getTag() != null
					&& imageview.getTag().equals(imagePath)) {
				imageview.setImageBitmap((Bitmap) bitmap);
			}
		}
	}

}
