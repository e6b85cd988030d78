/*
 * Reads and writes images under FileUtils.CACHE_DIR. Downloaded images are cached in "net" under
 * the MD5 of their URL, and thumbnails of local files go in "thumb", inside a directory named by
 * the MD5 of the source path. compressImageFile shrinks a photo by power-of-two sampling before
 * writing it. The private write, getCacheFile and md5 helpers are shared by these paths, and
 * decodeFile is also used by PhotoFile.
 */
package com.fenberen.fchelper.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 图片的读写：下载图片的SD卡缓存（以URL为键）、本地图片或视频的PNG缩略图、图片压缩。
 * 文件都在FileUtils.CACHE_DIR之下。
 */
public class ImageUtils {

	/** compressImageFile压缩后图片的最大边长 */
	private static final int COMPRESS_MAX_SIDE = 1024;

	/** 从SD卡缓存读取下载过的图片，没有则返回null */
	public Bitmap readFromSD2Bitmap(String url) {
		File file = getCacheFile(url);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/** 把下载的图片存入SD卡缓存，返回图片 */
	public Bitmap write2SDFromInput(String url, InputStream input) throws IOException {
		File file = getCacheFile(url);
		// The parent is created on every write because cleanCache removes the whole cache
		// directory.
		file.getParentFile().mkdirs();
		// The body is copied to disk unchanged and then decoded from the file. A body that is not
		// an image is still stored, and the method then returns null.
		OutputStream output = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
		} finally {
			output.close();
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	/** 下载的图片缩放为width x height后存入SD卡缓存，返回缩放后的图片 */
	public Bitmap zoomAndWrite2SDFromImput(String url, InputStream input, int width, int height) throws IOException {
		Bitmap source = BitmapFactory.decodeStream(input);
		// A stream that cannot be decoded writes nothing.
		if (source == null) {
			return null;
		}
		// The image is scaled to exactly width x height, so 300x200 scaled to 100x100 changes its
		// shape.
		Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true);
		write(bitmap, getCacheFile(url).getPath(), Bitmap.CompressFormat.PNG);
		return bitmap;
	}

	/**
	 * path（本地图片或视频）的PNG缩略图的位置，文件名与path的相同，如"/sdcard/DCIM/a.jpg"为".../a.png"
	 */
	public String getThumbPNGFilePath(String path) {
		String name = FileUtils.getUploadFileName(path);
		int dot = name.lastIndexOf('.');
		// The MD5 directory keeps "a.jpg" files from two folders apart while the file keeps the
		// source's base name.
		File dir = new File(FileUtils.CACHE_DIR + "/thumb/" + md5(path));
		// Requiring dot > 0 keeps a name that starts with its only dot, such as ".nomedia", whole,
		// giving ".nomedia.png".
		return new File(dir, (dot > 0 ? name.substring(0, dot) : name) + ".png").getPath();
	}

	/** 读取path的PNG缩略图，没有则返回null */
	public Bitmap readFromPNG2Bitmap(String path) {
		String thumbPath = getThumbPNGFilePath(path);
		return new File(thumbPath).exists() ? BitmapFactory.decodeFile(thumbPath) : null;
	}

	/** 保存path的PNG缩略图 */
	public void write2PNGFromBitmap(Bitmap bitmap, String path) throws IOException {
		write(bitmap, getThumbPNGFilePath(path), Bitmap.CompressFormat.PNG);
	}

	/**
	 * 把srcPath的图片缩小到最大边长不超过COMPRESS_MAX_SIDE，存到dstPath（以".png"结尾存为PNG，否则为JPEG），
	 * 返回缩小后的图片；读不出图片时返回null
	 */
	public Bitmap compressImageFile(String srcPath, String dstPath) {
		Bitmap bitmap = decodeFile(srcPath, COMPRESS_MAX_SIDE);
		if (bitmap != null) {
			try {
				// Only the extension chooses the format, so "x.PNG" is written as JPEG.
				write(bitmap, dstPath, dstPath.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
			} catch (IOException e) {
				// A failed write is only logged, and the decoded bitmap is still returned.
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/** 按2的幂缩小读取图片，使其最大边长不超过maxSide */
	static Bitmap decodeFile(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// For 3000x2000 with maxSide 1024, the sample grows from 1 to 2 (1500 is still too wide)
		// and then to 4, giving about 750x500. An unreadable file leaves the sizes at -1, so the
		// loop does not run and the second decode returns null.
		while (options.outWidth / options.inSampleSize > maxSide || options.outHeight / options.inSampleSize > maxSide) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static void write(Bitmap bitmap, String path, Bitmap.CompressFormat format) throws IOException {
		new File(path).getParentFile().mkdirs();
		OutputStream output = new FileOutputStream(path);
		try {
			// The quality of 90 affects JPEG only, since PNG is lossless.
			bitmap.compress(format, 90, output);
		} finally {
			output.close();
		}
	}

	private static File getCacheFile(String url) {
		return new File(FileUtils.CACHE_DIR + "/net", md5(url));
	}

	private static String md5(String text) {
		try {
			// Signum 1 reads the digest as a positive number. The hex string is not zero-padded,
			// so it can be shorter than 32 digits, but the same text always gives the same name.
			return new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))).toString(16);
		} catch (Exception e) {
			// MD5 and UTF-8 are both required on every Java platform, so this wrap only satisfies
			// the checked exceptions.
			throw new RuntimeException(e);
		}
	}
}
