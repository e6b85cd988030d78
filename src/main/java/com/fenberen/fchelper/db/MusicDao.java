/*
 * Stores and reads MusicModel records in the SQLite table music, copying all 26 columns between
 * the model and ContentValues or a Cursor field by field. The inserts and findById use the helper
 * inherited from BaseDao, while both query methods use this class's own DatabaseHelper. Each
 * method opens a database, uses it once and closes it. Every read goes through setList, which
 * returns a list that is empty rather than null when no row matches. query() keeps its paging
 * position in the inherited currentPage counter, so repeated calls move forward one page at a
 * time.
 */
package com.fenberen.fchelper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenberen.fchelper.bean.MusicModel;

import java.util.ArrayList;
import java.util.List;

public class MusicDao extends BaseDao {

	/**
	 * This is a second helper alongside the inherited one; only query() and query(int, int) read
	 * through it.
	 */
	DatabaseHelper dbhelper;

	public MusicDao(Context context) {
		super(context);
		dbhelper = new DatabaseHelper(context);
	}

	/**
	 * The caller's id value is written into the id column, and the method returns
	 * SQLiteDatabase.insert's result: the new row id, or -1 on failure.
	 */
	public long insert(MusicModel Music) {

		SQLiteDatabase db = helper.getWritableDatabase();

		long rowid = -1;

		ContentValues cv = new ContentValues();

		cv.put("id", Music.getId());
		cv.put("columnid", Music.getColumnid());
		cv.put("cateid", Music.getCateid());
		cv.put("rid", Music.getRid());
		cv.put("title", Music.getTitle());
		cv.put("songurl", Music.getSongurl());
		cv.put("auto_play", Music.getAuto_play());
		cv.put("actorname", Music.getActorname());
		cv.put("albumname", Music.getAlbumname());
		cv.put("coverurl", Music.getCoverurl());
		cv.put("song_lyric", Music.getSong_lyric());
		cv.put("info", Music.getInfo());
		cv.put("ringstatus", Music.getRingstatus());
		cv.put("praisenum", Music.getPraisenum());
		cv.put("commentnum", Music.getCommentnum());
		cv.put("downnum", Music.getDownnum());
		cv.put("playnum", Music.getPlaynum());
		cv.put("favoritenum", Music.getFavoritenum());
		cv.put("viewnum", Music.getViewnum());
		cv.put("sharenum", Music.getSharenum());
		cv.put("isvip", Music.getIsvip());
		cv.put("label", Music.getLabel());
		cv.put("ordernum", Music.getOrdernum());
		cv.put("operator", Music.getOperator());
		cv.put("createddate", Music.getCreateddate());
		cv.put("updateddate", Music.getUpdateddate());

		rowid = db.insert("music", null, cv);

		db.close();
		db = null;

		return rowid;
	}

	public ArrayList<MusicModel> query() {

		// The counter is advanced before the offset is computed. With pageSize 10 and currentPage
		// at 0, the first call reads offset 0 and the next call reads offset 10. Nothing here
		// resets the counter, and calling past the end still advances it.
		currentPage = currentPage + 1;

		ArrayList<MusicModel> list = null;

		// With no ORDER BY, the rows in each page follow SQLite's scan order, unlike query(int,
		// int), which orders by id.
		String sql = "SELECT * FROM music"
				+ " limit ?,?";

		SQLiteDatabase db = dbhelper.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, new String[] {
				String.valueOf((currentPage - 1) * pageSize),
				String.valueOf(pageSize) });

		list = setList(cursor);

		cursor.close();
		db.close();

		return list;
	}

	/**
	 * Rows are inserted one by one without a transaction, and the insert results are neither
	 * checked nor returned.
	 */
	public void insert(List<MusicModel> music) {

		SQLiteDatabase db = helper.getWritableDatabase();

		for (MusicModel Music : music) {

			ContentValues cv = new ContentValues();

			cv.put("id", Music.getId());
			cv.put("columnid", Music.getColumnid());
			cv.put("cateid", Music.getCateid());
			cv.put("rid", Music.getRid());
			cv.put("title", Music.getTitle());
			cv.put("songurl", Music.getSongurl());
			cv.put("auto_play", Music.getAuto_play());
			cv.put("actorname", Music.getActorname());
			cv.put("albumname", Music.getAlbumname());
			cv.put("coverurl", Music.getCoverurl());
			cv.put("song_lyric", Music.getSong_lyric());
			cv.put("info", Music.getInfo());
			cv.put("ringstatus", Music.getRingstatus());
			cv.put("praisenum", Music.getPraisenum());
			cv.put("commentnum", Music.getCommentnum());
			cv.put("downnum", Music.getDownnum());
			cv.put("playnum", Music.getPlaynum());
			cv.put("favoritenum", Music.getFavoritenum());
			cv.put("viewnum", Music.getViewnum());
			cv.put("sharenum", Music.getSharenum());
			cv.put("isvip", Music.getIsvip());
			cv.put("label", Music.getLabel());
			cv.put("ordernum", Music.getOrdernum());
			cv.put("operator", Music.getOperator());
			cv.put("createddate", Music.getCreateddate());
			cv.put("updateddate", Music.getUpdateddate());

			db.insert("music", null, cv);

		}
		db.close();
	}

	/**
	 * The parameters shadow the inherited paging fields, so this call leaves query()'s position
	 * unchanged. Pages are numbered from 1: page 3 with size 20 reads offset 40, limit 20.
	 */
	public ArrayList<MusicModel> query(int currentPage, int pageSize) {

		ArrayList<MusicModel> list = null;

		String sql = "SELECT * FROM music"
				+ " order by id limit ?,?";

		SQLiteDatabase db = dbhelper.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, new String[] {
				String.valueOf((currentPage - 1) * pageSize),
				String.valueOf(pageSize) });

		list = setList(cursor);

		cursor.close();
		db.close();

		return list;
	}

	/**
	 * Returns a list even though it looks up one id; the list is empty when no row matches.
	 */
	public ArrayList<MusicModel> findById(String pkid) {

		String sql = "SELECT * FROM music"
				+ " where id=?"
				+ " order by id";

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(pkid) });

		ArrayList<MusicModel> list = setList(cursor);

		cursor.close();
		db.close();

		return list;
	}

	/**
	 * 对POJO赋值
	 */
	private ArrayList<MusicModel> setList(Cursor cursor) {

		// The list is always created, so callers get an empty list rather than null when the
		// cursor has no rows.
		ArrayList<MusicModel> list = new ArrayList<MusicModel>();
		String id = null;
		String columnid = null;
		String cateid = null;
		String rid = null;
		String title = null;
		String songurl = null;
		String auto_play = null;
		String actorname = null;
		String albumname = null;
		String coverurl = null;
		String song_lyric = null;
		String info = null;
		String ringstatus = null;
		String praisenum = null;
		String commentnum = null;
		String downnum = null;
		String playnum = null;
		String favoritenum = null;
		String viewnum = null;
		String sharenum = null;
		String isvip = null;
		String label = null;
		String ordernum = null;
		String operator = null;
		String createddate = null;
		String updateddate = null;
		// A cursor fresh from rawQuery starts before the first row, so moveToNext reads from the
		// first row onward. The caller, not this method, closes the cursor.
		while (cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex("id"));
			columnid = cursor.getString(cursor.getColumnIndex("columnid"));
			cateid = cursor.getString(cursor.getColumnIndex("cateid"));
			rid = cursor.getString(cursor.getColumnIndex("rid"));
			title = cursor.getString(cursor.getColumnIndex("title"));
			songurl = cursor.getString(cursor.getColumnIndex("songurl"));
			auto_play = cursor.getString(cursor.getColumnIndex("auto_play"));
			actorname = cursor.getString(cursor.getColumnIndex("actorname"));
			albumname = cursor.getString(cursor.getColumnIndex("albumname"));
			coverurl = cursor.getString(cursor.getColumnIndex("coverurl"));
			song_lyric = cursor.getString(cursor.getColumnIndex("song_lyric"));
			info = cursor.getString(cursor.getColumnIndex("info"));
			ringstatus =cursor.getString( cursor.getColumnIndex("ringstatus"));
			praisenum = cursor.getString(cursor.getColumnIndex("praisenum"));
			commentnum = cursor.getString(cursor.getColumnIndex("commentnum"));
			downnum = cursor.getString(cursor.getColumnIndex("downnum"));
			playnum = cursor.getString(cursor.getColumnIndex("playnum"));
			favoritenum = cursor.getString(cursor.getColumnIndex("favoritenum"));
			viewnum = cursor.getString(cursor.getColumnIndex("viewnum"));
			sharenum = cursor.getString(cursor.getColumnIndex("sharenum"));
			isvip = cursor.getString(cursor.getColumnIndex("isvip"));
			label = cursor.getString(cursor.getColumnIndex("label"));
			ordernum = cursor.getString(cursor.getColumnIndex("ordernum"));
			operator = cursor.getString(cursor.getColumnIndex("operator"));
			createddate = cursor.getString(cursor.getColumnIndex("createddate"));
			updateddate = cursor.getString(cursor.getColumnIndex("updateddate"));

			// A new model is built for each row, so reusing the locals across rows does not carry
			// values between entries: every field is reassigned from the current row first.
			MusicModel music = new MusicModel();

			music.setId(id);
			music.setColumnid(columnid);
			music.setCateid(cateid);
			music.setRid(rid);
			music.setTitle(title);
			music.setSongurl(songurl);
			music.setAuto_play(auto_play);
			music.setActorname(actorname);
			music.setAlbumname(albumname);
			music.setCoverurl(coverurl);
			music.setSong_lyric(song_lyric);
			music.setInfo(info);
			music.setRingstatus(ringstatus);
			music.setPraisenum(praisenum);
			music.setCommentnum(commentnum);
			music.setDownnum(downnum);
			music.setPlaynum(playnum);
			music.setFavoritenum(favoritenum);
			music.setViewnum(viewnum);
			music.setSharenum(sharenum);
			music.setIsvip(isvip);
			music.setLabel(label);
			music.setOrdernum(ordernum);
			music.setOperator(operator);
			music.setCreateddate(createddate);
			music.setUpdateddate(updateddate);

			list.add(music);
		}
		return list;
	}
}
