package com.fenberen.fchelper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

/**
 * The phone's media store (authority "media"), holding the files a test put on the phone: it
 * answers a picture's DATA path and scans the file that Android hands it for a camera's EXTRA_OUTPUT
 * (the camera then writes the file behind that uri).
 */
public class PhoneMedia extends ContentProvider {
	private static final List<File> files = new ArrayList<File>();

	/** Registers the store with these files; the n-th is Images.Media.EXTERNAL_CONTENT_URI/n. */
	public static void register(File... onPhone) {
		files.clear();
		for (File file : onPhone) {
			files.add(file);
		}
		Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
	}

	/** Writes a real JPEG picture of one colour, as a camera does. */
	public static void jpeg(File file, int rgb) throws Exception {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		file.getParentFile().mkdirs();
		ImageIO.write(image, "jpg", file);
	}

	/** The file behind a content uri of the store. */
	public static File file(Uri uri) {
		return files.get((int) ContentUris.parseId(uri) - 1);
	}

	public Bundle call(String method, String path, Bundle extras) {
		File file = new File(path);
		if (!files.contains(file)) {
			files.add(file);
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM,
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.indexOf(file) + 1));
		return out;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		cursor.addRow(new Object[] {file(uri).getPath()});
		return cursor;
	}

	public boolean onCreate() {
		return true;
	}

	public String getType(Uri uri) {
		return "image/jpeg";
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
