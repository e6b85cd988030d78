/*
 * Persists VideoModel rows in the SQLite video table and reads them back a page at a time,
 * filtered by cateid. The two insert methods write 31 columns named after the model's getters
 * through the inherited helper. The two category queries open the database through this class's
 * own dbhelper, findById goes through the inherited helper, and all three pass the cursor to
 * setList, which copies each column into a new VideoModel. The one-argument query advances the
 * inherited currentPage counter on each call, while the three-argument overload takes its page as
 * an argument.
 */
package com.fenberen.fchelper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenberen.fchelper.bean.VideoModel;

import java.util.ArrayList;
import java.util.List;

public class VideoDao extends BaseDao {
	/**
	 * Used only by the two category queries; both inserts and findById go through the inherited
	 * helper.
	 */
	DatabaseHelper dbhelper;

	public VideoDao(Context context) {
		super(context);
		dbhelper = new DatabaseHelper(context);
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails; the -1 start value is
	 * replaced by that call's result.
	 */
	public long insert(VideoModel videoModel) {
		long id = -1;
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// id is taken from the model, so the caller supplies the key. setList reads these same 31
		// names back, so adding a column means changing both insert methods and setList together.
		values.put("id", videoModel.getId());
		values.put("appid", videoModel.getAppid());
		values.put("columnid", videoModel.getColumnid());
		values.put("cateid", videoModel.getCateid());
		values.put("rid", videoModel.getRid());
		values.put("title", videoModel.getTitle());
		values.put("stitle", videoModel.getStitle());
		values.put("picture", videoModel.getPicture());
		values.put("pictype", videoModel.getPictype());
		values.put("playurl", videoModel.getPlayurl());
		values.put("info", videoModel.getInfo());
		values.put("videotype", videoModel.getVideotype());
		values.put("praisenum", videoModel.getPraisenum());
		values.put("commentnum", videoModel.getCommentnum());
		values.put("playnum", videoModel.getPlaynum());
		values.put("downnum", videoModel.getDownnum());
		values.put("favoritenum", videoModel.getFavoritenum());
		values.put("viewnum", videoModel.getViewnum());
		values.put("sharenum", videoModel.getSharenum());
		values.put("isvip", videoModel.getIsvip());
		values.put("videosource", videoModel.getVideosource());
		values.put("isrecommend", videoModel.getIsrecommend());
		values.put("labeltitle", videoModel.getLabeltitle());
		values.put("ordernum", videoModel.getOrdernum());
		values.put("api", videoModel.getApi());
		values.put("codedUrl", videoModel.getCodedUrl());
		values.put("codedstatus", videoModel.getCodedstatus());
		values.put("auditmessage", videoModel.getAuditmessage());
		values.put("auditstatus", videoModel.getAuditstatus());
		values.put("createddate", videoModel.getCreateddate());
		values.put("updateddate", videoModel.getUpdateddate());
		id = db.insert("video", null, values);
		db.close();
		return id;
	}

	/**
	 * Inserts each model separately on one open database without a transaction. Per-row results
	 * are discarded, so a row that fails to insert is dropped and the loop continues. An empty
	 * list only opens and closes the database.
	 */
	public void insert(List<VideoModel> videoModellist) {
		SQLiteDatabase db = helper.getWritableDatabase();
		for (VideoModel videoModel : videoModellist) {
			ContentValues values = new ContentValues();
			values.put("id", videoModel.getId());
			values.put("appid", videoModel.getAppid());
			values.put("columnid", videoModel.getColumnid());
			values.put("cateid", videoModel.getCateid());
			values.put("rid", videoModel.getRid());
			values.put("title", videoModel.getTitle());
			values.put("stitle", videoModel.getStitle());
			values.put("picture", videoModel.getPicture());
			values.put("pictype", videoModel.getPictype());
			values.put("playurl", videoModel.getPlayurl());
			values.put("info", videoModel.getInfo());
			values.put("videotype", videoModel.getVideotype());
			values.put("praisenum", videoModel.getPraisenum());
			values.put("commentnum", videoModel.getCommentnum());
			values.put("playnum", videoModel.getPlaynum());
			values.put("downnum", videoModel.getDownnum());
			values.put("favoritenum", videoModel.getFavoritenum());
			values.put("viewnum", videoModel.getViewnum());
			values.put("sharenum", videoModel.getSharenum());
			values.put("isvip", videoModel.getIsvip());
			values.put("videosource", videoModel.getVideosource());
			values.put("isrecommend", videoModel.getIsrecommend());
			values.put("labeltitle", videoModel.getLabeltitle());
			values.put("ordernum", videoModel.getOrdernum());
			values.put("api", videoModel.getApi());
			values.put("codedUrl", videoModel.getCodedUrl());
			values.put("codedstatus", videoModel.getCodedstatus());
			values.put("auditmessage", videoModel.getAuditmessage());
			values.put("auditstatus", videoModel.getAuditstatus());
			values.put("createddate", videoModel.getCreateddate());
			values.put("updateddate", videoModel.getUpdateddate());
			db.insert("video", null, values);
		}
		db.close();
	}

	// Advances to the next page on every call
	public ArrayList<VideoModel> query(String cateid) {
		// currentPage and pageSize are inherited, not declared here. With pageSize 10, the first
		// call after currentPage 0 reads offset 0 and the next reads offset 10. One counter serves
		// every cateid, so switching category without resetting it continues from the old page
		// number.
		currentPage++;
		ArrayList<VideoModel> video_list = null;
		String sql = "SELECT * FROM video"
				+ " where cateid = ? order by id limit ?,?";
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// The bind values follow the three placeholders in order: cateid, then the offset, then
		// the row count.
		Cursor cursor = db.rawQuery(sql,
				new String[] { cateid,
						String.valueOf((currentPage - 1) * pageSize),
						String.valueOf(pageSize) });
		video_list = setList(cursor);
		cursor.close();
		db.close();
		return video_list;
	}
	
	/**
	 * Takes an explicit 1-based page. The parameters shadow the inherited fields, so this call
	 * neither reads nor moves the stored counter. Page 3 with size 15 binds offset (3-1)*15 = 30
	 * and limit 15.
	 */
	public ArrayList<VideoModel> query(String cateid,int currentPage,int pageSize) {
		ArrayList<VideoModel> video_list = null;
		String sql = "SELECT * FROM video"
				+ " where cateid = ? order by id limit ?,?";
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql,
				new String[] { cateid,
						String.valueOf((currentPage - 1) * pageSize),
						String.valueOf(pageSize) });
		video_list = setList(cursor);
		cursor.close();
		db.close();
		return video_list;
	}

	/**
	 * Matches on id and returns every matching row as a list, which is empty when none match;
	 * ORDER BY id only matters if several rows share the id.
	 */
	public ArrayList<VideoModel> findById(String pkid) {
		ArrayList<VideoModel> video_list = null;
		String sql = "SELECT * FROM video"
				+ " where id=? order by id";
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(pkid) });
		video_list = setList(cursor);
		cursor.close();
		db.close();
		return video_list;
	}

	/**
	 * Builds one VideoModel per remaining cursor row, looking each column up by name so the column
	 * order of SELECT * does not matter; an empty cursor yields an empty list. Every value, counts
	 * and flags included, is read with getString, so numeric columns arrive as text and a NULL
	 * column becomes a null field. The caller closes the cursor afterwards.
	 */
	private ArrayList<VideoModel> setList(Cursor cursor) {
		ArrayList<VideoModel> list = new ArrayList<VideoModel>();
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String appid = cursor.getString(cursor.getColumnIndex("appid"));
			String columnid = cursor
					.getString(cursor.getColumnIndex("columnid"));
			String cateid = cursor.getString(cursor.getColumnIndex("cateid"));
			String rid = cursor.getString(cursor.getColumnIndex("rid"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String stitle = cursor.getString(cursor.getColumnIndex("stitle"));
			String picture = cursor.getString(cursor.getColumnIndex("picture"));
			String pictype = cursor.getString(cursor.getColumnIndex("pictype"));
			String playurl = cursor.getString(cursor.getColumnIndex("playurl"));
			String info = cursor.getString(cursor.getColumnIndex("info"));
			String videotype = cursor.getString(cursor
					.getColumnIndex("videotype"));
			String praisenum = cursor.getString(cursor
					.getColumnIndex("praisenum"));
			String commentnum = cursor.getString(cursor
					.getColumnIndex("commentnum"));
			String playnum = cursor.getString(cursor.getColumnIndex("playnum"));
			String downnum = cursor.getString(cursor.getColumnIndex("downnum"));
			String favoritenum = cursor.getString(cursor
					.getColumnIndex("favoritenum"));
			String viewnum = cursor.getString(cursor.getColumnIndex("viewnum"));
			String sharenum = cursor.getString(cursor
					.getColumnIndex("sharenum"));
			String isvip = cursor.getString(cursor.getColumnIndex("isvip"));
			String videosource = cursor.getString(cursor
					.getColumnIndex("videosource"));
			String isrecommend = cursor.getString(cursor
					.getColumnIndex("isrecommend"));
			String labeltitle = cursor.getString(cursor
					.getColumnIndex("labeltitle"));
			String ordernum = cursor.getString(cursor.getColumnIndex("ordernum"));
			String api = cursor.getString(cursor.getColumnIndex("api"));
			String codedUrl = cursor.getString(cursor
					.getColumnIndex("codedUrl"));
			String codedstatus = cursor.getString(cursor
					.getColumnIndex("codedstatus"));
			String auditmessage = cursor.getString(cursor
					.getColumnIndex("auditmessage"));
			String auditstatus = cursor.getString(cursor
					.getColumnIndex("auditstatus"));
			String createddate = cursor.getString(cursor
					.getColumnIndex("createddate"));
			String updateddate = cursor.getString(cursor
					.getColumnIndex("updateddate"));

			// The model gets exactly the values read above, one setter per column, in the same set
			// as the insert methods write.
			VideoModel videoModel = new VideoModel();
			videoModel.setId(id);
			videoModel.setAppid(appid);
			videoModel.setColumnid(columnid);
			videoModel.setCateid(cateid);
			videoModel.setRid(rid);
			videoModel.setTitle(title);
			videoModel.setStitle(stitle);
			videoModel.setPicture(picture);
			videoModel.setPictype(pictype);
			videoModel.setPlayurl(playurl);
			videoModel.setInfo(info);
			videoModel.setVideotype(videotype);
			videoModel.setPraisenum(praisenum);
			videoModel.setCommentnum(commentnum);
			videoModel.setPlaynum(playnum);
			videoModel.setDownnum(downnum);
			videoModel.setFavoritenum(favoritenum);
			videoModel.setViewnum(viewnum);
			videoModel.setSharenum(sharenum);
			videoModel.setIsvip(isvip);
			videoModel.setVideosource(videosource);
			videoModel.setIsrecommend(isrecommend);
			videoModel.setLabeltitle(labeltitle);
			videoModel.setOrdernum(ordernum);
			videoModel.setApi(api);
			videoModel.setCodedUrl(codedUrl);
			videoModel.setCodedstatus(codedstatus);
			videoModel.setAuditmessage(auditmessage);
			videoModel.setAuditstatus(auditstatus);
			videoModel.setCreateddate(createddate);
			videoModel.setUpdateddate(updateddate);

			list.add(videoModel);
		}
		return list;
	}
}
