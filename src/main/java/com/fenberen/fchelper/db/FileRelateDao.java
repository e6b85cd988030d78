/*
 * Records files to be related to an app in the filerelatelist table, keyed by a task id string.
 * insert stores a file model with an empty thumburl and status "0". update fills thumburl on the
 * rows whose taskid equals the given file name with "file" removed. queryByTaskId reads rows back
 * using "thumb" plus the given path as the taskid. The methods meet only through taskid, so the
 * strings callers pass must yield the same taskid text at each step.
 */
package com.fenberen.fchelper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenberen.fchelper.bean.FileUploadModel;

import java.util.ArrayList;
import java.util.List;

public class FileRelateDao {

	private static final String TAG = "FileRelateDao";
	/**
	 * The table has no _id column and no unique constraint, so several rows may share a taskid,
	 * and update and queryByTaskId then act on all of them.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists filerelatelist"
			+ "(taskid TEXT," + "uid TEXT," + "appid TEXT," + "columnid TEXT," + "cateid TEXT," 
			+ "filetype TEXT," + "title TEXT," + "subtitle TEXT," + "resurl TEXT," + "thumburl TEXT," + "status TEXT)";

	public static final String TABLE_NAME = "filerelatelist";
	private static final String TASKID = "taskid";
	private static final String UID = "uid";
	private static final String APPID = "appid";
	private static final String COLUMNID = "columnid";
	private static final String CATEID = "cateid";
	private static final String TITLE = "title";
	private static final String SUBTITLE = "subtitle";
	private static final String RELATESTATUS = "status";
	private static final String FILETYPE = "filetype";
	private static final String THUMBURL = "thumburl";
	private static final String RESURL = "resurl";

	private FCHelperDataBase mFcHelperDataBase = null;

	public FileRelateDao(Context ctx) {
		mFcHelperDataBase = new FCHelperDataBase(ctx);
	}

	/**
	 * 保存一个原始文件
	 * 
	 * @param filemodel
	 * @return
	 */
	public long insert(FileUploadModel filemodel) {
		SQLiteDatabase db = mFcHelperDataBase.getWritableDatabase();
		// 插入数据
		ContentValues cv = new ContentValues();
		// taskid is stored exactly as the model gives it; later lookups must rebuild that same
		// string.
		cv.put(TASKID, filemodel.getTaskid());
		cv.put(UID, filemodel.getUid());
		cv.put(APPID, filemodel.getAppid());
		cv.put(COLUMNID, filemodel.getColumnid());
		cv.put(CATEID, filemodel.getCateid());
		cv.put(FILETYPE, filemodel.getFiletype());
		cv.put(TITLE, filemodel.getTitle());
		cv.put(SUBTITLE, filemodel.getSubtitle());
		cv.put(RESURL, filemodel.getRes_url());
		// thumburl starts as an empty string and status as "0"; update replaces only thumburl.
		cv.put(THUMBURL, "");
		cv.put(RELATESTATUS, "0");
		long result = db.insert(TABLE_NAME, null, cv);
		db.close();
		return result;
	}

	/**
	 * 更新缩略图地址
	 * 
	 * @param filename
	 * @param resurl
	 */
	public void update(String filename, String resurl) {

		SQLiteDatabase db = mFcHelperDataBase.getWritableDatabase();

		// Null or empty arguments skip the statement, but the handle is still opened and then
		// closed.
		if (filename != null && resurl != null && filename.length() > 0 && resurl.length() > 0) {
			String sql = "update " + TABLE_NAME + " set " + THUMBURL
					+ "=? where " + TASKID + "=?";
			Log.d("FileUploadDao", "SQL:" + sql);
			// replace removes every occurrence of "file", not only a prefix; e.g. "file123"
			// becomes "123" and "profile7" becomes "pro7".
			db.execSQL(sql, new Object[] { resurl, filename.replace("file", "") });
		}
		db.close();
	}

	/**
	 * 查询该任务下的所有的文件
	 * 
	 * @param localpath
	 */
	public List<FileUploadModel> queryByTaskId(String localpath) {
		SQLiteDatabase db = mFcHelperDataBase.getWritableDatabase();
		// The lookup key is "thumb" plus the path; e.g. "/a/b.jpg" searches for taskid
		// "thumb/a/b.jpg".
		String taskId = "thumb" + localpath;
		StringBuilder sql = new StringBuilder();
		sql.append("select * from ").append(TABLE_NAME).append(" where ")
				.append(TASKID).append("=?");
		Log.d(TAG, "SQL:" + sql.toString());

		List<FileUploadModel> files = new ArrayList<FileUploadModel>();
		Cursor cur = null;
		try {
			// rawQuery sits inside the try, so a failing query also ends with an empty list and
			// the handle closed.
			cur = db.rawQuery(sql.toString(), new String[] { taskId });
			if (cur != null && cur.moveToFirst()) {
				do {
					// Only the columns read below are copied; taskid, thumburl and status are not
					// set on the returned models.
					FileUploadModel fileModel = new FileUploadModel();
					String uid = cur.getString(cur.getColumnIndexOrThrow(UID));
					fileModel.setUid(uid);
					String appid = cur.getString(cur
							.getColumnIndexOrThrow(APPID));
					fileModel.setAppid(appid);
					String columnid = cur.getString(cur
							.getColumnIndexOrThrow(COLUMNID));
					fileModel.setColumnid(columnid);
					String cateid = cur
							.getString(cur.getColumnIndexOrThrow(CATEID));
					fileModel.setCateid(cateid);
					String filetype = cur.getString(cur
							.getColumnIndexOrThrow(FILETYPE));
					fileModel.setFiletype(filetype);
					String title = cur
							.getString(cur.getColumnIndexOrThrow(TITLE));
					fileModel.setTitle(title);
					String subtitle = cur.getString(cur.getColumnIndexOrThrow(SUBTITLE));
					fileModel.setSubtitle(subtitle);
					String resurl = cur.getString(cur
							.getColumnIndexOrThrow(RESURL));
					fileModel.setRes_url(resurl);
					files.add(fileModel);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return files;
	}
}
