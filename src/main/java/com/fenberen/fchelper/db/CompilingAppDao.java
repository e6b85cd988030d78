/*
 * Tracks apps that are being compiled in the compilingapp table, one row per uid and appid with a
 * text creation time and a status string. insert writes a fresh row with the current time and
 * status "0"; insertOrUpdate looks for an existing uid/appid row and either refreshes its
 * createtime or falls through to insert. updateStatus and delete address rows by appid alone. The
 * two query methods rebuild models from rows and attach the seconds elapsed since createtime,
 * computed by getTimeSpan. Times are written and parsed with the same yyyy/MM/dd HH:mm:ss pattern,
 * and getTimeSpan depends on that match.
 */
package com.fenberen.fchelper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenberen.fchelper.bean.CompilingAppModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CompilingAppDao {
	
	private static final String TAG = "CompilingAppDao";
	
	/**
	 * createtime is stored as formatted text, not a number, so getTimeSpan must parse it back
	 * before any arithmetic.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists compilingapp"
			+ "(_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT," 
			+ "uid TEXT," 
			+ "appid TEXT," 
			+ "createtime TEXT,"
			+ "status TEXT)";
	
	private static final String TABLE_NAME = "compilingapp";
	private static final String ID = "_id";
	private static final String UID = "uid";
	private static final String APPID = "appid";
	private static final String CREATE_TIME = "createtime";
	private static final String STATUS = "status";
	
	/**
	 * FCHelperDataBase runs CREATE_TABLE_SQL in its onCreate, so this table exists in a newly
	 * created database.
	 */
	private FCHelperDataBase mFcHelperDataBase = null;
	
	public CompilingAppDao(Context ctx) {
		mFcHelperDataBase = new FCHelperDataBase(ctx);
	}

	/**
	 * 保存新获取的AppId，默认为未生成
	 * @param uid
	 * @param appid
	 * @return
	 */
	public long insert(String uid, String appid) {
		SQLiteDatabase db = mFcHelperDataBase.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(UID, uid);
		cv.put(APPID, appid);
		// Uses the default time zone with fixed-width, zero-padded fields from year down to
		// seconds, so these strings sort in time order.
		Date curDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String createTime = sdf.format(curDate);
		cv.put(CREATE_TIME, createTime);
		// New rows start with status "0"; updateStatus may later set "1" or "2".
		cv.put(STATUS, "0");
		long result = db.insert(TABLE_NAME, null, cv);
		db.close();
		return result;
	}

	/**
	 * 保存新获取的AppId，已存在则更新创建时间
	 * @param uid
	 * @param appid
	 * @return
	 */
	public long insertOrUpdate(String uid, String appid) {
		SQLiteDatabase db = mFcHelperDataBase.getWritableDatabase();
		String sql = "select * from " + TABLE_NAME + " where uid=? and appid=?";
		Log.d(TAG, "SQL:" + sql);
		Date curDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String createTime = sdf.format(curDate);
		// The existence check matches on both uid and appid.
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(uid), String.valueOf(appid) });
		if (cur != null && cur.getCount() > 0) {
			cur.close();
			// The refresh matches on appid only, so it touches every row with that appid
			// regardless of uid; only createtime changes and status keeps its value.
			sql = "update " + TABLE_NAME + " set " + CREATE_TIME + "=? where " + APPID + "=?";
			Log.d(TAG, "SQL:" + sql);
			db.execSQL(sql, new Object[] { createTime, String.valueOf(appid) });
			db.close();
		}else if (cur != null && cur.getCount() == 0) {
			// The handle is closed before calling insert, because insert opens and closes its own
			// handle.
			cur.close();
			db.close();
			insert(uid, appid);
		}

		// Both paths return 0; the row id from insert is not passed back, so callers cannot use
		// this value to tell the paths apart.
		return 0;
	}
	
	/**
	 * 更新编译APP的状态--编译结果(0失败； 1成功； 2编译中)
	 * @param status
	 * @param appid
	 */
	public void updateStatus(String status, String appid) {
		// Any other status, including null, returns without opening the database.
		if ("0".equals(status) || "1".equals(status) || "2".equals(status)) {
			SQLiteDatabase db = mFcHelperDataBase.getWritableDatabase();
			String sql = "update " + TABLE_NAME + " set " + STATUS + "=? where " + APPID + "=?";
			Log.d(TAG, "SQL:" + sql);
			db.execSQL(sql, new Object[] { status, String.valueOf(appid) });
			db.close();
		}
	}
	
	/**
	 * 删除该APPID下的数据
	 * @param appid
	 */
	public void delete(String appid) {
		String sql = "delete from " + TABLE_NAME + " where " + APPID + "=?";
		Log.d(TAG, "SQL:" + sql);
		SQLiteDatabase db = mFcHelperDataBase.getWritableDatabase();
		try {
			// Failures are only logged; the caller receives no result.
			db.execSQL(sql, new Object[] { String.valueOf(appid) });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据appId查询正在编译APP
	 * @param appId
	 * @return
	 */
	public CompilingAppModel queryByAppid(String appId) {
		CompilingAppModel compilingApp = null;
		SQLiteDatabase db = mFcHelperDataBase.getWritableDatabase();
		String sql = "select * from " + TABLE_NAME + " where appid=?";
		Log.d(TAG, "SQL:" + sql);
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(appId) });
		try {
			// If several rows share the appid, each pass replaces compilingApp, so the model built
			// from the last row is returned; with no rows the result stays null.
			if (cur != null && cur.moveToFirst()) {
				do {
					compilingApp = new CompilingAppModel();
					String uid = cur.getString(cur.getColumnIndexOrThrow(UID));
					compilingApp.setUid(uid);
					String appid = cur.getString(cur.getColumnIndexOrThrow(APPID));
					compilingApp.setAppid(appid);
					String createTime = cur.getString(cur.getColumnIndexOrThrow(CREATE_TIME));
					compilingApp.setCreate_time(createTime);
					String status = cur.getString(cur.getColumnIndexOrThrow(STATUS));
					compilingApp.setStatus(status);
					// The span is computed at query time, so it reflects the moment of this call
					// rather than a stored duration.
					long timeSpan = getTimeSpan(compilingApp);
					compilingApp.setTime_span(timeSpan);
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
		return compilingApp;
	}
	
	/**
	 * 查询正在编译的APP
	 * @param uid
	 * @return
	 */
	public List<CompilingAppModel> queryAll(String uid) {
		List<CompilingAppModel> list = new ArrayList<CompilingAppModel>();
		List<CompilingAppModel> timeoutList = new ArrayList<CompilingAppModel>();
		if (mFcHelperDataBase != null) {
			try {
				SQLiteDatabase db = mFcHelperDataBase.getWritableDatabase();
				String sql = "select * from " + TABLE_NAME + " where " + UID + "=?";
				Log.d(TAG, "SQL:" + sql);
				// Rows are selected by uid; e.g. two rows inserted for one uid give a list of two
				// models, each with its own time span.
				Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(uid) });
				try {
					if (cur != null && cur.moveToFirst()) {
						do {
							CompilingAppModel app = new CompilingAppModel();
							String userID = cur.getString(cur.getColumnIndexOrThrow(UID));
							app.setUid(userID);
							String appid = cur.getString(cur.getColumnIndexOrThrow(APPID));
							app.setAppid(appid);
							String createTime = cur.getString(cur.getColumnIndexOrThrow(CREATE_TIME));
							app.setCreate_time(createTime);
							String status = cur.getString(cur.getColumnIndexOrThrow(STATUS));
							app.setStatus(status);
							long timeSpan = getTimeSpan(app);
							app.setTime_span(timeSpan);
							list.add(app);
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
				
				for (CompilingAppModel app : timeoutList) {
					delete(app.getAppid());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	

	public void close() {
		if (mFcHelperDataBase != null) {
			mFcHelperDataBase.close();
		}
	}	
	
	/**
	 * Returns whole seconds between createtime and now, or -1 when the model or its createtime is
	 * null; e.g. created at 10:00:00 and called at 10:02:30 gives 150000 ms / 1000 = 150, and the
	 * integer division truncates 1999 ms to 1.
	 */
	public static long getTimeSpan(CompilingAppModel curApp) {
		long timeSpan = -1;
		if (curApp != null && curApp.getCreate_time() != null) {
			Date mCurrentDate = new Date();		//现在的时间
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date mCreateDate = null;
			try {
				// A string that does not match the pattern leaves mCreateDate null, so the next
				// line throws NullPointerException; queryAll and queryByAppid catch it in their
				// own try blocks.
				mCreateDate = mSimpleDateFormat.parse(curApp.getCreate_time());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long create = mCreateDate.getTime();
			long current = mCurrentDate.getTime();
			timeSpan = (current - create) / 1000;		//计算编译时长
		}
		
		return timeSpan;
	}
}
