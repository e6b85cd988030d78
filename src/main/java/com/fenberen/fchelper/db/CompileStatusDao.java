/*
 * Stores per-app compile results in the createapp table of FCHelper.db, reached through
 * FCHelperDataBase. insert creates a row holding only uid and appid, update later fills in the
 * status, progress and description columns, queryAll reads a user's rows back, and delete removes
 * rows by appid. update calls delete itself once both the Android and the iOS status equal
 * STATUS_CODE_SUCCESS, so finished apps leave the table. Each method opens its own writable handle
 * through the shared helper rather than keeping one open between calls.
 */
package com.fenberen.fchelper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenberen.fchelper.bean.CompileStatusModel;

import java.util.ArrayList;
import java.util.List;

public class CompileStatusDao {
	
	private static final String TAG = "CreateAppDao";
	
	/**
	 * _id is assigned by SQLite autoincrement and every other column is TEXT, so the status codes
	 * below are stored and compared as strings.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists createapp"
			+ "(_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT," 
			+ "uid TEXT," 
			+ "appid TEXT," 
			+ "compiletime TEXT,"
			+ "status TEXT,"
			+ "process TEXT,"
			+ "iosstatus TEXT,"
			+ "iosprocess TEXT,"
			+ "desc TEXT)";
	
	private static final String TABLE_NAME = "createapp";
	private static final String ID = "_id";
	private static final String UID = "uid";
	private static final String APPID = "appid";
	private static final String COMPILETIME = "compiletime";
	private static final String ANDROID_STATUS = "status";
	private static final String ANDROID_PROCESS = "process";
	private static final String IOS_STATUS = "iosstatus";
	private static final String IOS_PROCESS = "iosprocess";
	private static final String DESC = "desc";
	
	/**
	 * update compares the two platform status columns against STATUS_CODE_SUCCESS; only when both
	 * match is the row deleted instead of rewritten.
	 */
	public static final String STATUS_CODE_FAIL = "0";
	public static final String STATUS_CODE_SUCCESS = "1";
	public static final String STATUS_CODE_COMPILING = "2";
	
	/**
	 * Shared by every method of this instance; close() releases it.
	 */
	private FCHelperDataBase mFcHelperDataBase = null;
	
	public CompileStatusDao(Context ctx) {
		mFcHelperDataBase = new FCHelperDataBase(ctx);
	}

	/**
	 * 保存新获取的AppId，默认为编译中
	 * @param uid
	 * @param appid
	 * @return
	 */
	public long insert(String uid, String appid) {
		// Only uid and appid are put, so compiletime, the status columns and desc start as NULL
		// until update writes them; the returned value is the new row id, or -1 if
		// SQLiteDatabase.insert fails.
		SQLiteDatabase db = mFcHelperDataBase.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(UID, uid);
		cv.put(APPID, appid);
		long result = db.insert(TABLE_NAME, null, cv);
		db.close();
		return result;
	}

	/**
	 * 查询所有生成APP的结果
	 * @param uid
	 * @return
	 */
	public List<CompileStatusModel> queryAll(String uid) {
		List<CompileStatusModel> list = new ArrayList<CompileStatusModel>();
		SQLiteDatabase db = mFcHelperDataBase.getWritableDatabase();
		StringBuilder sql = new StringBuilder();
		// The uid is bound as a parameter; String.valueOf turns a null uid into the text "null",
		// so such a call matches only rows whose uid is that literal text.
		sql.append("select * from ").append(TABLE_NAME).append(" where ").append(UID).append("=?");
		Log.d(TAG, "SQL:" + sql.toString());
		Cursor cur = db.rawQuery(sql.toString(), new String[] { String.valueOf(uid) });
		try {
			// moveToFirst returns false for an empty result, so a user with no rows gets an empty
			// list, never null.
			if (cur != null && cur.moveToFirst()) {
				do {
					CompileStatusModel statusModel = new CompileStatusModel();
					// Columns are found by name; if one is missing, getColumnIndexOrThrow throws,
					// the catch below logs it, and the list returned keeps only the rows read
					// before that point.
					String id = cur.getString(cur.getColumnIndexOrThrow(ID));
					statusModel.setId(id);
					String userID = cur.getString(cur.getColumnIndexOrThrow(UID));
					statusModel.setUid(userID);
					String appid = cur.getString(cur.getColumnIndexOrThrow(APPID));
					statusModel.setAppid(appid);
					String createTime = cur.getString(cur.getColumnIndexOrThrow(COMPILETIME));
					statusModel.setCompiletime(createTime);
					String android_status = cur.getString(cur.getColumnIndexOrThrow(ANDROID_STATUS));
					statusModel.setAndroid_status(android_status);
					String android_process = cur.getString(cur.getColumnIndexOrThrow(ANDROID_PROCESS));
					statusModel.setAndroid_process(android_process);
					String ios_status = cur.getString(cur.getColumnIndexOrThrow(IOS_STATUS));
					statusModel.setIos_status(ios_status);
					String ios_process = cur.getString(cur.getColumnIndexOrThrow(IOS_PROCESS));
					statusModel.setIos_process(ios_process);
					String desc = cur.getString(cur.getColumnIndexOrThrow(DESC));
					statusModel.setDesc(desc);
					list.add(statusModel);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor and the handle even when reading a row
			// throws.
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}
	
	/**
	 * 更新生成APP的结果，如果生成的APP在成功列表，则删除
	 * @param statusModel
	 */
	public boolean update(CompileStatusModel statusModel) {
		boolean success = true;
		StringBuilder sql = new StringBuilder();
		// The row is rewritten unless both platforms report "1"; e.g. Android "1" with iOS "2"
		// takes the update path, while "1" and "1" deletes the row; a null status fails equals and
		// also takes the update path.
		if (!STATUS_CODE_SUCCESS.equals(statusModel.getAndroid_status()) || !STATUS_CODE_SUCCESS.equals(statusModel.getIos_status()) ) {
			sql.append("update ").append(TABLE_NAME);
			sql.append(" set ").append(ANDROID_STATUS).append("=?");
			sql.append("," + ANDROID_PROCESS + "=?");
			sql.append("," + IOS_STATUS + "=?");
			sql.append("," + IOS_PROCESS + "=?");
			sql.append("," + DESC + "=?");
			sql.append(" where ").append(APPID).append("=?");
			Log.d(TAG, "SQL:" + sql.toString());
			SQLiteDatabase db = mFcHelperDataBase.getWritableDatabase();
			try {
				// Each value goes through String.valueOf, so a null field is written as the text
				// "null" rather than SQL NULL, and the where clause on appid updates every row
				// carrying that appid.
				db.execSQL(sql.toString(), new Object[] {
						String.valueOf(statusModel.getAndroid_status()),
						String.valueOf(statusModel.getAndroid_process()),
						String.valueOf(statusModel.getIos_status()),
						String.valueOf(statusModel.getIos_process()),
						String.valueOf(statusModel.getDesc()),
						String.valueOf(statusModel.getAppid()) });
				db.close();
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
		}else {
			// This branch returns true whatever delete reports.
			delete(statusModel.getAppid());
		}
		return success;
	}
	
	/**
	 * 删除该APPID下的数据
	 * @param appid
	 */
	public boolean delete(String appid) {
		StringBuilder sql = new StringBuilder();
		// Removes every row with the given appid; an exception from execSQL is logged and reported
		// as false.
		sql.append("delete from ").append(TABLE_NAME).append(" where ").append(APPID).append("=?");
		Log.d(TAG, "SQL:" + sql.toString());
		SQLiteDatabase db = mFcHelperDataBase.getWritableDatabase();
		boolean success = true;
		try {
			db.execSQL(sql.toString(), new Object[] { String.valueOf(appid) });
			db.close();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Closes the helper itself; the per-call handles are closed inside the methods that opened
	 * them.
	 */
	public void close() {
		if (mFcHelperDataBase != null) {
			mFcHelperDataBase.close();
		}
	}	
}
