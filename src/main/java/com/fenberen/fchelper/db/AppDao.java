/*
 * Stores app records in the SQLite table "app" and reads them back as AppModel lists. Writes and
 * findById open the database through the inherited helper, while the two paged queries use the
 * DatabaseHelper built in the constructor. Every method opens its own handle and closes it before
 * returning. All reads go through setList, which maps back the same 29 columns the insert methods
 * write, so a column added on one side must be added on the other. The no-argument query walks
 * pages using the inherited currentPage and pageSize and advances the page on each call.
 */
package com.fenberen.fchelper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenberen.fchelper.bean.AppModel;

import java.util.ArrayList;
import java.util.List;

public class AppDao extends BaseDao {

	/**
	 * Second helper, used only by the two query methods; both inserts and findById go through
	 * helper instead.
	 */
	DatabaseHelper dbhelper;
	
	public AppDao(Context context) {
		 super(context);
		 dbhelper = new DatabaseHelper(context);
	 }

	/**
	 * Writes one row and returns the new row id from SQLiteDatabase.insert, which is -1 when the
	 * insert fails; the -1 assigned below is replaced either way.
	 */
	public long insert(AppModel appmodel) {
		 long id = -1;
	     SQLiteDatabase db = helper.getWritableDatabase();
	     ContentValues values = new ContentValues();
	     
	     values.put("appid",appmodel.getAppid());
	     values.put("publish",appmodel.getPublish());
	     values.put("app_type",appmodel.getApp_type());
	     values.put("name",appmodel.getName());
	     values.put("version",appmodel.getVersion());
	     values.put("icon_512",appmodel.getIcon_512());
	     values.put("icon_114",appmodel.getIcon_114());
	     values.put("icon_72",appmodel.getIcon_72());
	     values.put("keywords",appmodel.getKeywords());
	     values.put("status",appmodel.getStatus());
	     values.put("detail",appmodel.getDetail());
	     values.put("username",appmodel.getUsername());
	     values.put("createtime",appmodel.getCreatetime());
	     values.put("updatetime",appmodel.getUpdatetime());
	     values.put("downurl",appmodel.getDownurl());
	     values.put("down_ard",appmodel.getDown_ard());
	     values.put("down_ios",appmodel.getDown_ios());
	     values.put("qrcode",appmodel.getQrcode());
	     values.put("appstatus",appmodel.getAppstatus());
	     values.put("options",appmodel.getOptions());
	     values.put("umkey",appmodel.getUmkey());
	     values.put("weixin",appmodel.getWeixin());
	     values.put("vipkey",appmodel.getVipkey());
	     values.put("share",appmodel.getShare());
	     values.put("recommended",appmodel.getRecommended());
	     values.put("size",appmodel.getSize());
	     values.put("advkey",appmodel.getAdvkey());
	     values.put("advsection",appmodel.getAdvsection());
	     values.put("menunum",appmodel.getMenunum());
	     
	     id = db.insert("app", null, values);
	     // Closed right after the single insert, so each call opens the database anew.
	     db.close();
	     
	    return id;
	 }
	
	
	/**
	 * Inserts each model as its own statement with no surrounding transaction, so each row commits
	 * on its own. The returned ids are ignored, so a row the insert rejects is passed over without
	 * notice. An empty list just opens and closes the database.
	 */
	public void insert(List<AppModel> list) {
		SQLiteDatabase db = helper.getWritableDatabase();
		for (AppModel appmodel : list) {
			ContentValues values = new ContentValues();
			values.put("appid", appmodel.getAppid());// ID
			values.put("publish", appmodel.getPublish());
			values.put("app_type", appmodel.getApp_type());
			values.put("name", appmodel.getName());
			values.put("version", appmodel.getVersion());
			values.put("icon_512", appmodel.getIcon_512());
			values.put("icon_114", appmodel.getIcon_114());
			values.put("icon_72", appmodel.getIcon_72());
			values.put("keywords", appmodel.getKeywords());
			values.put("status", appmodel.getStatus());
			values.put("detail", appmodel.getDetail());
			values.put("username", appmodel.getUsername());
			values.put("createtime", appmodel.getCreatetime());
			values.put("updatetime", appmodel.getUpdatetime());
			values.put("downurl", appmodel.getDownurl());
			values.put("down_ard", appmodel.getDown_ard());
			values.put("down_ios", appmodel.getDown_ios());
			values.put("qrcode", appmodel.getQrcode());
			values.put("appstatus", appmodel.getAppstatus());
			values.put("options", appmodel.getOptions());
			values.put("umkey", appmodel.getUmkey());
			values.put("weixin", appmodel.getWeixin());
			values.put("vipkey", appmodel.getVipkey());
			values.put("share", appmodel.getShare());
			values.put("recommended", appmodel.getRecommended());
			values.put("size", appmodel.getSize());
			values.put("advkey", appmodel.getAdvkey());
			values.put("advsection", appmodel.getAdvsection());
			values.put("menunum", appmodel.getMenunum());

			db.insert("app", null, values);
		}
		// Closed once after the loop rather than after each row.
		db.close();
	}

	/**
	 * Pages are numbered from 1, and the offset is (currentPage-1)*pageSize. For example, page 3
	 * with size 10 skips 20 rows and returns rows 21 to 30 in descending appid order. The
	 * parameters hide the inherited paging fields of the same names and leave them unchanged.
	 */
	public ArrayList<AppModel> query(int currentPage,int pageSize) {
		
		String sql = "SELECT * FROM app order by appid desc limit ?,?";
		ArrayList<AppModel> list = null;
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// Offset and count are bound as strings because rawQuery takes only String arguments.
		Cursor cursor = db.rawQuery(sql, new String[]{((currentPage-1) * pageSize)+"",pageSize+""});
		list = setList(cursor);
		cursor.close();
		db.close();
		return list;
	}
	// 每次调用翻到下一页
	public ArrayList<AppModel> query() {
		// Advanced before the query, so a counter at 0 gives page 1 (offset 0) on the first call,
		// page 2 on the next, and so on. Setting the counter back restarts from the first page.
		currentPage++;
		// Unlike the paged overload, this has no ORDER BY, so pages follow whatever row order
		// SQLite returns.
		String sql = "SELECT * FROM app limit ?,?";
		ArrayList<AppModel> list = null;
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{((currentPage-1) * pageSize)+"",pageSize+""});
		list = setList(cursor);
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Returns every row whose appid equals pkid, so the list is empty when none match and may hold
	 * more than one entry.
	 */
	public ArrayList<AppModel> findById(String pkid) {
		String sql = "SELECT * FROM app where appid=? order by appid";
		ArrayList<AppModel> list = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{pkid});
		list = setList(cursor);
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Turns every remaining cursor row into an AppModel, reading each column as text. It neither
	 * closes nor rewinds the cursor; callers close it, then the database.
	 */
	private ArrayList<AppModel> setList(Cursor cursor) {
		ArrayList<AppModel> list = new ArrayList<AppModel>();
		while (cursor.moveToNext()) {
			// getColumnIndex returns -1 for a name the result lacks, so the table must carry each
			// column read here.
			String appid = cursor.getString(cursor.getColumnIndex("appid"));
			String publish = cursor.getString(cursor.getColumnIndex("publish"));
			String app_type = cursor.getString(cursor.getColumnIndex("app_type"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String version = cursor.getString(cursor.getColumnIndex("version"));
			String icon_512 = cursor.getString(cursor.getColumnIndex("icon_512"));
			String icon_114 = cursor.getString(cursor.getColumnIndex("icon_114"));
			String icon_72 = cursor.getString(cursor.getColumnIndex("icon_72"));
			String keywords = cursor.getString(cursor.getColumnIndex("keywords"));
			String status = cursor.getString(cursor.getColumnIndex("status"));
			String detail = cursor.getString(cursor.getColumnIndex("detail"));
			String username = cursor.getString(cursor.getColumnIndex("username"));
			String createtime = cursor.getString(cursor.getColumnIndex("createtime"));
			String updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
			String downurl = cursor.getString(cursor.getColumnIndex("downurl"));
			String down_ard = cursor.getString(cursor.getColumnIndex("down_ard"));
			String down_ios = cursor.getString(cursor.getColumnIndex("down_ios"));
			String qrcode = cursor.getString(cursor.getColumnIndex("qrcode"));
			String appstatus = cursor.getString(cursor.getColumnIndex("appstatus"));
			String options = cursor.getString(cursor.getColumnIndex("options"));
			String umkey = cursor.getString(cursor.getColumnIndex("umkey"));
			String weixin = cursor.getString(cursor.getColumnIndex("weixin"));
			String vipkey = cursor.getString(cursor.getColumnIndex("vipkey"));
			String share = cursor.getString(cursor.getColumnIndex("share"));
			String recommended = cursor.getString(cursor.getColumnIndex("recommended"));
			String size = cursor.getString(cursor.getColumnIndex("size"));
			String advkey = cursor.getString(cursor.getColumnIndex("advkey"));
			String advsection = cursor.getString(cursor.getColumnIndex("advsection"));
			String menunum = cursor.getString(cursor.getColumnIndex("menunum"));

			// Setter order does not matter; each model receives all 29 values read above.
			AppModel appModel = new AppModel();
			appModel.setAppid(appid);
			appModel.setName(name);
			appModel.setCreatetime(createtime);
			appModel.setUpdatetime(updatetime);
			
			appModel.setPublish(publish);
			appModel.setApp_type(app_type);
			appModel.setVersion(version);
			appModel.setIcon_512(icon_512);
			appModel.setIcon_114(icon_114);
			appModel.setIcon_72(icon_72);
			appModel.setKeywords(keywords);
			appModel.setStatus(status);
			appModel.setDetail(detail);
			appModel.setUsername(username);
			appModel.setDownurl(downurl);
			appModel.setDown_ard(down_ard);
			appModel.setDown_ios(down_ios);
			appModel.setQrcode(qrcode);
			appModel.setAppstatus(appstatus);
			appModel.setOptions(options);
			appModel.setUmkey(umkey);
			appModel.setWeixin(weixin);
			appModel.setVipkey(vipkey);
			appModel.setShare(share);
			appModel.setRecommended(recommended);
			appModel.setSize(size);
			appModel.setAdvkey(advkey);
			appModel.setAdvsection(advsection);
			appModel.setMenunum(menunum);
			list.add(appModel);

		}
		return list;
	}
	
}
