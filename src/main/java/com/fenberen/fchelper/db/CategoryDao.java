/*
 * Saves category rows into the SQLite table "category" and loads them back filtered by app and
 * column. Writes go through the inherited helper and the lookup through the DatabaseHelper built
 * in the constructor. Each call opens and closes its own database handle, and setList maps back
 * the eight columns that insert writes.
 */
package com.fenberen.fchelper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenberen.fchelper.bean.CategoryModel;

import java.util.ArrayList;

public class CategoryDao extends BaseDao {

	DatabaseHelper dbhelper;
	
	public CategoryDao(Context context) {
		 super(context);
		 dbhelper = new DatabaseHelper(context);
	 }

	/**
	 * Returns the row id of the new category, or -1 when SQLiteDatabase.insert reports failure.
	 */
	public long insert(CategoryModel categoryModel) {
		 long id = -1;
	     SQLiteDatabase db = helper.getWritableDatabase();
	     ContentValues values = new ContentValues();
	     
	     values.put("total",categoryModel.getTotal());
	     values.put("cateid",categoryModel.getCateid());
	     values.put("catename",categoryModel.getCatename());
	     values.put("appid",categoryModel.getAppid());
	     values.put("columnid",categoryModel.getColumnid());
	     values.put("cateorder",categoryModel.getCateorder());
	     values.put("img",categoryModel.getImg());
	     values.put("info",categoryModel.getInfo());
	     
	     id = db.insert("category", null, values);
	     db.close();
	     
	    return id;
	 }

	/**
	 * Matches both appid and columnid exactly. With no ORDER BY or LIMIT, every matching row comes
	 * back in SQLite's own order, and no match gives an empty list.
	 */
	public ArrayList<CategoryModel> query(String appid,String columnid) {
		
		String sql = "SELECT * FROM category where appid=? and columnid=?";
		ArrayList<CategoryModel> list = null;
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{appid,columnid});
		list = setList(cursor);
		cursor.close();
		db.close();
		return list;
	}
	
	
	/**
	 * Reads all eight fields as strings from each remaining row; the caller owns and closes the
	 * cursor.
	 */
	private ArrayList<CategoryModel> setList(Cursor cursor) {
		ArrayList<CategoryModel> list = new ArrayList<CategoryModel>();
		while (cursor.moveToNext()) {
			String total = cursor.getString(cursor.getColumnIndex("total"));
			String cateid = cursor.getString(cursor.getColumnIndex("cateid"));
			String catename = cursor.getString(cursor.getColumnIndex("catename"));
			String appid = cursor.getString(cursor.getColumnIndex("appid"));
			String columnid = cursor.getString(cursor.getColumnIndex("columnid"));
			String cateorder = cursor.getString(cursor.getColumnIndex("cateorder"));
			String img = cursor.getString(cursor.getColumnIndex("img"));
			String info = cursor.getString(cursor.getColumnIndex("info"));

			CategoryModel categoryModel = new CategoryModel();
			categoryModel.setTotal(total);
			categoryModel.setCateid(cateid);
			categoryModel.setCatename(catename);
			categoryModel.setAppid(appid);
			categoryModel.setColumnid(columnid);
			categoryModel.setCateorder(cateorder);
			categoryModel.setImg(img);
			categoryModel.setInfo(info);
			
			list.add(categoryModel);

		}
		return list;
	}
	
}
