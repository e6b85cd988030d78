package com.fenberen.fchelper;

import android.content.ContentProvider;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

/**
 * The phone's media store (authority "media"), holding the files a test put on the phone: each
 * table (e.g. Images.Media.EXTERNAL_CONTENT_URI) lists the rows the test added, an item's uri
 * (table/_ID) its own row; and it files the path that Android hands it for a camera's EXTRA_OUTPUT
 * as a picture, whose uri goes to the camera.
 */
public class PhoneMedia extends ContentProvider {
	private static final Map<Uri, List<Map<String, Object>>> tables = new HashMap<Uri, List<Map<String, Object>>>();

	/** Registers an empty store. */
	public static void register() {
		tables.clear();
		Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
	}

	/** Registers a store whose pictures are these files. */
	public static void register(File... pictures) {
		register();
		for (File picture : pictures) {
			add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA, picture.getPath());
		}
	}

	/** Adds a row to the table: column, value, column, value...; it gets the next _ID unless one is given. Returns its uri. */
	public static Uri add(Uri table, Object... columnsAndValues) {
		if (!tables.containsKey(table)) {
			tables.put(table, new ArrayList<Map<String, Object>>());
		}
		Map<String, Object> row = new HashMap<String, Object>();
		row.put(MediaStore.MediaColumns._ID, String.valueOf(tables.get(table).size() + 1));
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
		}
		tables.get(table).add(row);
		return Uri.withAppendedPath(table, (String) row.get(MediaStore.MediaColumns._ID));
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

	/** The file behind an item's uri. */
	public static File file(Uri uri) {
		return new File((String) rows(uri).get(0).get(MediaStore.MediaColumns.DATA));
	}

	private static List<Map<String, Object>> rows(Uri uri) {
		if (tables.containsKey(uri)) {
			return tables.get(uri);
		}
		List<Map<String, Object>> item = new ArrayList<Map<String, Object>>();
		Uri table = uri.buildUpon().path(uri.getPath().substring(0, uri.getPath().lastIndexOf('/'))).build();
		for (Map<String, Object> row : tables.containsKey(table) ? tables.get(table) : item) {
			if (uri.getLastPathSegment().equals(row.get(MediaStore.MediaColumns._ID))) {
				item.add(row);
			}
		}
		return item;
	}

	public Bundle call(String method, String path, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM,
				add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA, path));
		return out;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Map<String, Object> row : rows(uri)) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	public boolean onCreate() {
		return true;
	}

	public String getType(Uri uri) {
		return null;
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
