/*
 * Holds the app's fixed paths under one directory on external storage, together with the
 * operations on them. The whisper screen builds an instance, which clears the previous whisper's
 * image and voice files, then reads the paths and checks whether the files exist. Static helpers
 * give the icon paths, file sizes and upload names, and measure or remove the cache directory.
 */
package com.fenberen.fchelper.utils;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 应用在SD卡上的文件：应用图标、私语的图片和录音、拍照的照片，以及图片缓存
 */
public class FileUtils {

	/** 应用在SD卡上的目录 */
	private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/fchelper";

	/** 下载的图片和生成的缩略图（ImageUtils），"清除缓存"清空的就是这个目录 */
	static final String CACHE_DIR = ROOT + "/cache";

	/** 私语拍照时相机保存照片的位置，压缩后存为私语图片 */
	public static final String CAMERA_IMAGE_PATH = ROOT + "/camera.jpg";

	private static final String WHISPER_IMAGE_PATH = ROOT + "/whisper_image.jpg";

	private static final String WHISPER_VOICE_PATH = ROOT + "/whisper_voice.amr";

	/**
	 * 在私语编辑界面创建：新的私语从没有图片和录音开始，上一条私语的文件不会再被上传
	 */
	public FileUtils() {
		// The directory must exist before anything is written into it. mkdirs returns false when
		// it is already there, and that result is ignored.
		new File(ROOT).mkdirs();
		deleteWhisperImageFile();
		deleteWhisperVoiceFile();
	}

	public String getWhisperImagePath() {
		return WHISPER_IMAGE_PATH;
	}

	public String getWhisperVoicePath() {
		return WHISPER_VOICE_PATH;
	}

	public boolean isWhisperImageFileExists() {
		return new File(WHISPER_IMAGE_PATH).exists();
	}

	public boolean isWhisperVoiceFileExists() {
		return new File(WHISPER_VOICE_PATH).exists();
	}

	public void deleteCameraImageFile() {
		new File(CAMERA_IMAGE_PATH).delete();
	}

	/**
	 * File.delete returns false for a missing file and the result is ignored, so deleting twice
	 * does no harm.
	 */
	public void deleteWhisperImageFile() {
		new File(WHISPER_IMAGE_PATH).delete();
	}

	public void deleteWhisperVoiceFile() {
		new File(WHISPER_VOICE_PATH).delete();
	}

	/** 相机拍摄的应用图标 */
	public static String getAppIconFilePath() {
		new File(ROOT).mkdirs();
		return ROOT + "/icon.jpg";
	}

	/** 裁剪后的应用图标（PNG），上传的就是它 */
	public static String getAppIconThumbFilePath() {
		new File(ROOT).mkdirs();
		return ROOT + "/icon_thumb.png";
	}

	/** 文件的字节数，文件不存在时为0 */
	public static long getFileSize(String path) {
		// File.length returns 0 when nothing exists at the path.
		return new File(path).length();
	}

	/** 上传时用的文件名：路径中最后一个"/"之后的部分 */
	public static String getUploadFileName(String path) {
		// With no '/', lastIndexOf gives -1 and the whole path is returned. A trailing '/' gives
		// "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** 缓存大小，如"0B"、"12.5KB"、"3.2MB" */
	public static String getCacheSizeInString() {
		double size = getSize(new File(CACHE_DIR));
		String[] units = { "B", "KB", "MB", "GB" };
		int unit = 0;
		// Divides by 1024 until the value is below 1024 or the unit is GB. For example, 12800
		// bytes becomes 12.5 and is shown as "12.5KB".
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		// The pattern "0.#" keeps at most one decimal and drops a trailing zero, so 3.0 is shown
		// as "3".
		return new DecimalFormat("0.#").format(size) + units[unit];
	}

	/** 删除缓存目录，用到时ImageUtils会重新建立 */
	public static void cleanCache() {
		delete(new File(CACHE_DIR));
	}

	private static long getSize(File file) {
		// listFiles returns null for plain files and for missing paths, so a missing cache
		// directory adds its length of 0.
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File child : files) {
			size += getSize(child);
		}
		return size;
	}

	/**
	 * Children are deleted first because File.delete fails on a directory that still has entries.
	 */
	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				delete(child);
			}
		}
		file.delete();
	}
}
