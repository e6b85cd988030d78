/*
 * Persists ColumnModel records in the SQLite table "column" and reads them back by id, by explicit
 * page, or page by page through its own counter. The inserts and findById use the inherited
 * helper, while both query overloads use the DatabaseHelper built in the constructor, and every
 * call closes its handle before returning. The model's app id is stored under the column name
 * "appid", and setList maps it back from there, reading column_id as an int and the rest as
 * strings.
 */
package com.fenberen.fchelper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenberen.fchelper.bean.ColumnModel;

import java.util.ArrayList;
import java.util.List;

public class ColumnDao extends BaseDao {

	DatabaseHelper dbhelper;
	/**
	 * Page counter for the no-argument query. It starts at 0, so the first call reads page 1; the
	 * overridden getter and setter below read and write it.
	 */
	int currentPage = 0;
	/**
	 * Rows per page for the no-argument query, 10 by default.
	 */
	int pageSize = 10;
	public ColumnDao(Context context) {
		 super(context);
		 dbhelper = new DatabaseHelper(context);
	 }

	public long insert(ColumnModel columnmodel) {
		 long id = -1;
	     SQLiteDatabase db = helper.getWritableDatabase();
	     ContentValues values = new ContentValues();
	     
	     values.put("appid",columnmodel.getApp_id());
	     values.put("column_id",columnmodel.getColumn_id());
	     values.put("column_name",columnmodel.getColumn_name());
	     values.put("secpid",columnmodel.getSecpid());
	     values.put("secname",columnmodel.getSecname());
	     values.put("style",columnmodel.getStyle());
	     values.put("colorder",columnmodel.getColorder());
	     values.put("colindex",columnmodel.getColindex());
	     
	     id = db.insert("column", null, values);
	     db.close();
	     
	    return id;
	 }

	
	
	/**
	 * Each model is a separate insert with its own commit. The returned ids are dropped, so a
	 * rejected row leaves no trace.
	 */
	public void insert(List<ColumnModel> list) {
		SQLiteDatabase db = helper.getWritableDatabase();
		for (ColumnModel columnmodel : list) {
			ContentValues values = new ContentValues();
			values.put("appid", columnmodel.getApp_id());
			values.put("column_id", columnmodel.getColumn_id());
			values.put("column_name", columnmodel.getColumn_name());
			values.put("secpid", columnmodel.getSecpid());
			values.put("secname", columnmodel.getSecname());
			values.put("style", columnmodel.getStyle());
			values.put("colorder", columnmodel.getColorder());
			values.put("colindex", columnmodel.getColindex());

			db.insert("column", null, values);
		}
		db.close();
	}

	/**
	 * Page numbers start at 1. For example, page 2 with size 10 binds offset 10 and returns rows
	 * 11 to 20 ordered by column_id. The parameters hide the fields of the same names, which stay
	 * unchanged.
	 */
	public ArrayList query(int currentPage,int pageSize) {
		
		String sql = "SELECT * FROM column order by column_id limit ?,?";
		ArrayList list = null;
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{((currentPage-1) * pageSize)+"",pageSize+""});
		list = setList(cursor);
		cursor.close();
		db.close();
		return list;
	}
	// 每次调用翻到下一页
	public ArrayList query() {
		// Incremented first, so from 0 the calls read pages 1, 2 and 3 in turn (offsets 0, 10 and
		// 20 with the default size); setCurrentPage(0) rewinds to the start.
		currentPage++;
		// No ORDER BY here, so page contents depend on SQLite's row order rather than on
		// column_id.
		String sql = "SELECT * FROM column limit ?,?";
		ArrayList list = null;
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{((currentPage-1) * pageSize)+"",pageSize+""});
		list = setList(cursor);
		cursor.close();
		db.close();
		return list;
	}

	public ArrayList<ColumnModel> findById(String pkid) {
		String sql = "SELECT * FROM column where column_id=? order by column_id";
		ArrayList<ColumnModel> list = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{pkid});
		list = setList(cursor);
		cursor.close();
		db.close();
		return list;
	}

	private ArrayList<ColumnModel> setList(Cursor cursor) {
		ArrayList<ColumnModel> list = new ArrayList<ColumnModel>();
		while (cursor.moveToNext()) {
			int column_id = cursor.getInt(cursor.getColumnIndex("column_id"));
			String app_id = cursor.getString(cursor.getColumnIndex("appid"));
			String column_name = cursor.getString(cursor.getColumnIndex("column_name"));
			String secpid = cursor.getString(cursor.getColumnIndex("secpid"));
			String secname = cursor.getString(cursor.getColumnIndex("secname"));
			String style = cursor.getString(cursor.getColumnIndex("style"));
			String colorder = cursor.getString(cursor.getColumnIndex("colorder"));
			String colindex = cursor.getString(cursor.getColumnIndex("colindex"));
			
			ColumnModel columnmodel = new ColumnModel();
			columnmodel.setApp_id(app_id);
			columnmodel.setColumn_id(column_id);
			columnmodel.setColumn_name(column_name);
			columnmodel.setSecpid(secpid);
			columnmodel.setSecname(secname);
			columnmodel.setStyle(style);
			columnmodel.setColorder(colorder);
			columnmodel.setColindex(colindex);
			
			list.add(columnmodel);

		}
		return list;
	}

	@Override
	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	@Override
	public int getPageSize() {
		return pageSize;
	}

	@Override
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
}
