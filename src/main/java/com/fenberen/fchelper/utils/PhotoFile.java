/*
 * A thin front for image files. Its instance methods pass cache reads and writes to its own
 * ImageUtils, and compressToIcon decodes a picture sampled down in power-of-two steps until its
 * longer side is at most 160 pixels.
 */
package com.fenberen.fchelper.utils;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片文件：SD卡缓存的读写交给ImageUtils
 */
public class PhotoFile {

	/** compressToIcon得到的图标的最大边长 */
	private static final int ICON_MAX_SIDE = 160;

	private ImageUtils mImageUtils = new ImageUtils();

	/** 同ImageUtils.write2SDFromInput */
	public Bitmap write2SDFromInput(String url, InputStream input) throws IOException {
		return mImageUtils.write2SDFromInput(url, input);
	}

	/** 同ImageUtils.readFromSD2Bitmap */
	public Bitmap readFromSD2Output(String url) {
		return mImageUtils.readFromSD2Bitmap(url);
	}

	/** 把图片缩小为图标大小，用于显示 */
	public static Bitmap compressToIcon(String path) {
		// Sampling only halves, so a side of 1000 pixels becomes 125 (sample 8), not 160.
		return ImageUtils.decodeFile(path, ICON_MAX_SIDE);
	}
}
