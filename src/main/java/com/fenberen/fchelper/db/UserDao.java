/*
 * Stores and reads rows of the SQLite user table as UserModel objects. Writes and findById go
 * through the inherited helper, while both page queries open the database through this class's own
 * dbhelper. Each method opens a database, runs one statement or loop, and closes it before
 * returning. Every read passes its cursor to setList, which rebuilds one UserModel per row.
 * query(int, int) takes an explicit 1-based page, while query() keeps its place in currentPage and
 * moves one page forward per call, so callers reset it with setCurrentPage to start over.
 */
package com.fenberen.fchelper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenberen.fchelper.bean.UserModel;

import java.util.ArrayList;
import java.util.List;

public class UserDao extends BaseDao {
	/**
	 * Used only by the two page queries; the inserts, update and findById use the inherited helper
	 * instead.
	 */
	DatabaseHelper dbhelper;
	/**
	 * Last page returned by query(). Starting at 0 means the first call lands on page 1, at offset
	 * 0.
	 */
	int currentPage = 0;
	/**
	 * Rows per page for query(). With 10, page 3 starts at offset 20.
	 */
	int pageSize = 10;

	public UserDao(Context context) {
		super(context);
		dbhelper = new DatabaseHelper(context);
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert failed.
	 */
	public long insert(UserModel usermodel) {
		long id = -1;
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// userid is written from the model, so the caller supplies the key rather than the table
		// assigning one.
		values.put("userid", usermodel.getUserid());
		values.put("username", usermodel.getUsername());
		values.put("password", usermodel.getPassword());
		values.put("nickname", usermodel.getNickname());
		values.put("phone", usermodel.getPhone());
		values.put("realname", usermodel.getRealname());
		values.put("photo", usermodel.getPhoto());
		values.put("email", usermodel.getEmail());
		values.put("token", usermodel.getToken());
		id = db.insert("user", null, values);
		db.close();
		return id;
	}

	/**
	 * Rewrites every column except userid for the row whose userid equals the model's. Returns the
	 * count of rows changed, which is 0 when no user has that id.
	 */
	public long update(UserModel usermodel) {
		long id = -1;
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("username", usermodel.getUsername());
		values.put("password", usermodel.getPassword());
		values.put("nickname", usermodel.getNickname());
		values.put("phone", usermodel.getPhone());
		values.put("realname", usermodel.getRealname());
		values.put("photo", usermodel.getPhoto());
		values.put("email", usermodel.getEmail());
		values.put("token", usermodel.getToken());
		id = db.update("user", values, "userid="
				+ usermodel.getUserid(), null);
		db.close();
		return id;
	}

	/**
	 * Each model is inserted as its own statement on one open database, with no surrounding
	 * transaction. Insert results are discarded, so a row that fails is skipped and later rows
	 * still go in.
	 */
	public void insert(List<UserModel> usermodellist) {
		SQLiteDatabase db = helper.getWritableDatabase();
		for (UserModel usermodel : usermodellist) {
			ContentValues values = new ContentValues();
			values.put("userid", usermodel.getUserid());
			values.put("username", usermodel.getUsername());
			values.put("password", usermodel.getPassword());
			values.put("nickname", usermodel.getNickname());
			values.put("phone", usermodel.getPhone());
			values.put("realname", usermodel.getRealname());
			values.put("photo", usermodel.getPhoto());
			values.put("email", usermodel.getEmail());
			values.put("token", usermodel.getToken());
			db.insert("user", null, values);
		}
		db.close();
	}

	/**
	 * The parameters shadow the fields, so this read leaves the stored paging state alone. Page 2
	 * with size 10 binds offset (2-1)*10 = 10 and limit 10, giving rows 11 to 20 in descending
	 * userid order.
	 */
	public ArrayList query(int currentPage, int pageSize) {
		ArrayList user_list = null;
		String sql = "SELECT * FROM user"
				+ " order by userid desc limit ?,?";
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql,new String[] { String.valueOf((currentPage - 1) * pageSize),String.valueOf(pageSize)});
		user_list = setList(cursor);
		cursor.close();
		db.close();
		return user_list;
	}
	
	// Advances to the next page on every call
	public ArrayList query() {
		// The increment comes before the offset is built, so after page 2 the next call reads page
		// 3 at offset 20. Past the last row the result is an empty list.
		currentPage++;
		ArrayList user_list = null;
		String sql = "SELECT * FROM user"
				+ " limit ?,?";
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql,new String[] { String.valueOf((currentPage - 1) * pageSize),String.valueOf(pageSize)});
		user_list = setList(cursor);
		cursor.close();
		db.close();
		return user_list;
	}

	/**
	 * Returns a list rather than one model; it is empty when no row has this userid.
	 */
	public ArrayList<UserModel> findById(String pkid) {
		ArrayList user_list = null;
		String sql = "SELECT * FROM user"
				+ " where userid=? order by userid";
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(pkid) });
		user_list = setList(cursor);
		cursor.close();
		db.close();
		return user_list;
	}

	/**
	 * Walks the cursor to its end, building one UserModel per row; an empty cursor gives an empty
	 * list, never null. Columns are looked up by name, so the column order of SELECT * does not
	 * matter. The caller closes the cursor.
	 */
	private ArrayList<UserModel> setList(Cursor cursor) {
		ArrayList<UserModel> list = new ArrayList<UserModel>();
		while (cursor.moveToNext()) {
			// userid is read as an int; every other column is read as a string.
			int userid = cursor.getInt(cursor.getColumnIndex("userid"));
			String username = cursor.getString(cursor.getColumnIndex("username"));
			String password = cursor.getString(cursor.getColumnIndex("password"));
			String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			String phone = cursor.getString(cursor.getColumnIndex("phone"));
			String realname = cursor.getString(cursor.getColumnIndex("realname"));
			String photo = cursor.getString(cursor.getColumnIndex("photo"));
			String email = cursor.getString(cursor.getColumnIndex("email"));
			String token = cursor.getString(cursor.getColumnIndex("token"));

			UserModel usermodel = new UserModel();
			usermodel.setUserid(userid);
			usermodel.setUsername(username);
			usermodel.setPassword(password);
			usermodel.setNickname(nickname);
			usermodel.setPhone(phone);
			usermodel.setRealname(realname);
			usermodel.setPhoto(photo);
			usermodel.setEmail(email);
			usermodel.setToken(token);	
			list.add(usermodel);
		}
		return list;
	}

	@Override
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Setting this to 0 makes the next query() return page 1 again.
	 */
	@Override
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	@Override
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * A new size changes the next query() offset: at page 2 with size 20, the next call reads page
	 * 3 from offset 40.
	 */
	@Override
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
