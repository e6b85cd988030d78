/*
 * Stores WhisperModel rows in the SQLite whisper table and reads them back a page at a time for
 * one columnid. Both insert methods write 14 columns through the inherited helper, while both
 * queries open the database through this class's own dbhelper. Each query hands its cursor to
 * setList, which rebuilds one WhisperModel per row. The one-argument query advances the inherited
 * currentPage counter on each call, while the three-argument overload takes the page as an
 * argument. Every method opens and closes its own database.
 */
package com.fenberen.fchelper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenberen.fchelper.bean.WhisperModel;

import java.util.ArrayList;
import java.util.List;

public class WhisperDao extends BaseDao {
	/**
	 * Used only by the two page queries; both insert methods use the inherited helper.
	 */
	DatabaseHelper dbhelper;

	public WhisperDao(Context context) {
		super(context);
		dbhelper = new DatabaseHelper(context);
	}

	/**
	 * Returns the new row id, or -1 if SQLiteDatabase.insert fails.
	 */
	public long insert(WhisperModel whisperModel) {
		long id = -1;
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The id comes from the model, so the caller supplies the key. These 14 column names match
		// the ones setList reads back.
		values.put("id", whisperModel.getId());
		values.put("appid", whisperModel.getAppid());
		values.put("columnid", whisperModel.getColumnid());
		values.put("content", whisperModel.getContent());
		values.put("imgtype", whisperModel.getImgtype());
		values.put("imgurl", whisperModel.getImgurl());
		values.put("voicetype", whisperModel.getVoicetype());
		values.put("voiceurl", whisperModel.getVoiceurl());
		values.put("praisenum", whisperModel.getPraisenum());
		values.put("commentnum", whisperModel.getCommentnum());
		values.put("favoritenum", whisperModel.getFavoritenum());
		values.put("sharenum", whisperModel.getSharenum());
		values.put("createddate", whisperModel.getCreateddate());
		values.put("updateddate", whisperModel.getUpdateddate());
		id = db.insert("whisper", null, values);
		db.close();
		return id;
	}

	/**
	 * One insert per model on a single open database, with no transaction. Return values are
	 * dropped, so a failed row is skipped and later rows still go in.
	 */
	public void insert(List<WhisperModel> whisperModellist) {
		SQLiteDatabase db = helper.getWritableDatabase();
		for (WhisperModel whisperModel : whisperModellist) {
			ContentValues values = new ContentValues();
			values.put("id", whisperModel.getId());
			values.put("appid", whisperModel.getAppid());
			values.put("columnid", whisperModel.getColumnid());
			values.put("content", whisperModel.getContent());
			values.put("imgtype", whisperModel.getImgtype());
			values.put("imgurl", whisperModel.getImgurl());
			values.put("voicetype", whisperModel.getVoicetype());
			values.put("voiceurl", whisperModel.getVoiceurl());
			values.put("praisenum", whisperModel.getPraisenum());
			values.put("commentnum", whisperModel.getCommentnum());
			values.put("favoritenum", whisperModel.getFavoritenum());
			values.put("sharenum", whisperModel.getSharenum());
			values.put("createddate", whisperModel.getCreateddate());
			values.put("updateddate", whisperModel.getUpdateddate());
			db.insert("whisper", null, values);
		}
		db.close();
	}

	// Advances to the next page on every call
	public ArrayList<WhisperModel> query(String columnid) {
		// The increment comes first, so from currentPage 0 with pageSize 10 the first call reads
		// offset 0 and the third reads offset 20. The counter is shared across every columnid
		// passed in, so changing columnid without resetting it starts partway through.
		currentPage++;
		ArrayList<WhisperModel> whisper_list = null;
		String sql = "SELECT * FROM whisper"
				+ " where columnid = ? order by id limit ?,?";
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql,
				new String[] { columnid,
						String.valueOf((currentPage - 1) * pageSize),
						String.valueOf(pageSize) });
		whisper_list = setList(cursor);
		cursor.close();
		db.close();
		return whisper_list;
	}

	/**
	 * Takes an explicit 1-based page. The parameters shadow the inherited fields, so the stored
	 * counter is left alone. Page 4 with size 5 binds offset (4-1)*5 = 15 and limit 5.
	 */
	public ArrayList<WhisperModel> query(String columnid, int currentPage,
			int pageSize) {
		ArrayList<WhisperModel> whisper_list = null;
		String sql = "SELECT * FROM whisper"
				+ " where columnid = ? order by id limit ?,?";
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql,
				new String[] { columnid,
						String.valueOf((currentPage - 1) * pageSize),
						String.valueOf(pageSize) });
		whisper_list = setList(cursor);
		cursor.close();
		db.close();
		return whisper_list;
	}

	/**
	 * Reads every remaining cursor row into a new WhisperModel, finding each column by name. All
	 * values, counts and dates included, are taken as strings. An empty cursor gives an empty
	 * list, and the caller closes the cursor.
	 */
	private ArrayList<WhisperModel> setList(Cursor cursor) {
		ArrayList<WhisperModel> list = new ArrayList<WhisperModel>();
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String appid = cursor.getString(cursor.getColumnIndex("appid"));
			String columnid = cursor.getString(cursor
					.getColumnIndex("columnid"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			String imgtype = cursor.getString(cursor.getColumnIndex("imgtype"));
			String imgurl = cursor.getString(cursor.getColumnIndex("imgurl"));
			String voicetype = cursor.getString(cursor
					.getColumnIndex("voicetype"));
			String voiceurl = cursor.getString(cursor
					.getColumnIndex("voiceurl"));
			String praisenum = cursor.getString(cursor
					.getColumnIndex("praisenum"));
			String commentnum = cursor.getString(cursor
					.getColumnIndex("commentnum"));
			String favoritenum = cursor.getString(cursor
					.getColumnIndex("favoritenum"));
			String sharenum = cursor.getString(cursor
					.getColumnIndex("sharenum"));
			String createddate = cursor.getString(cursor
					.getColumnIndex("createddate"));
			String updateddate = cursor.getString(cursor
					.getColumnIndex("updateddate"));

			WhisperModel whisperModel = new WhisperModel();
			whisperModel.setId(id);
			whisperModel.setAppid(appid);
			whisperModel.setColumnid(columnid);
			whisperModel.setContent(content);
			whisperModel.setImgtype(imgtype);
			whisperModel.setImgurl(imgurl);
			whisperModel.setVoicetype(voicetype);
			whisperModel.setVoiceurl(voiceurl);
			whisperModel.setPraisenum(praisenum);
			whisperModel.setCommentnum(commentnum);
			whisperModel.setFavoritenum(favoritenum);
			whisperModel.setSharenum(sharenum);
			whisperModel.setCreateddate(createddate);
			whisperModel.setUpdateddate(updateddate);
			list.add(whisperModel);
		}
		return list;
	}

}
