/*
 * Saves lists of recommended-app records into the recommendapp table and reads them back a page at
 * a time as RecommendAppModel objects. Writes go through the inherited helper and reads through
 * this class's own dbhelper. Both read paths pass their cursor to setList for conversion. query()
 * keeps its position in the inherited currentPage counter and advances it on every call.
 */
package com.fenberen.fchelper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenberen.fchelper.bean.RecommendAppModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作类
 */

public class RecommendAppDao extends BaseDao {
    DatabaseHelper dbhelper;

    public RecommendAppDao(Context context) {
        super(context);
        dbhelper = new DatabaseHelper(context);
    }

    /**
     * Inserts each model as its own row on one opened database, which is closed once after the
     * loop. The results of db.insert are dropped, so a rejected row (-1) is skipped silently and
     * the loop goes on. An empty list just opens and closes the database.
     */
    public void insert(List<RecommendAppModel> recommendAppModels) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (RecommendAppModel recommendAppModel : recommendAppModels) {
            ContentValues values = new ContentValues();
            values.put("id", recommendAppModel.getId());
            values.put("appid", recommendAppModel.getAppid());
            values.put("name", recommendAppModel.getName());
            values.put("downurl", recommendAppModel.getDownurl());
            values.put("size", recommendAppModel.getSize());
            values.put("icon", recommendAppModel.getIcon());
            // desc and order are SQL keywords, so these keys carry double quotes to be taken as
            // column names.
            values.put("\"desc\"", recommendAppModel.getDesc());
            values.put("num", recommendAppModel.getNum());
            values.put("\"order\"", recommendAppModel.getOrder());
            db.insert("recommendapp", null, values);
        }
        db.close();
    }

    /**
     * Pages through all apps sorted by appid, descending; page 2 with size 5 skips 5 rows and
     * returns up to the next 5.
     */
    public ArrayList<RecommendAppModel> query(int currentPage, int pageSize) {
        String q = "SELECT * FROM recommendapp order by appid desc limit ?,?";
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(q, new String[]{String.valueOf((currentPage - 1) * pageSize), String.valueOf(pageSize)});
        ArrayList<RecommendAppModel> list = setList(cursor);
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Raises the inherited currentPage and then reads that page in table order, so each call moves
     * forward by pageSize rows.
     */
    public ArrayList<RecommendAppModel> query() {
        currentPage++;
        String q = "SELECT * FROM recommendapp limit ?,?";
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(q, new String[]{String.valueOf((currentPage - 1) * pageSize), String.valueOf(pageSize)});
        ArrayList<RecommendAppModel> list = setList(cursor);
        cursor.close();
        db.close();
        return list;
    }

    private ArrayList<RecommendAppModel> setList(Cursor cursor) {
        ArrayList<RecommendAppModel> list = new ArrayList<RecommendAppModel>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String appid = cursor.getString(cursor.getColumnIndex("appid"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String downurl = cursor.getString(cursor.getColumnIndex("downurl"));
            String size = cursor.getString(cursor.getColumnIndex("size"));
            String icon = cursor.getString(cursor.getColumnIndex("icon"));
            // Read by bare name, because the result's column names come back without the quotes
            // used when writing.
            String desc = cursor.getString(cursor.getColumnIndex("desc"));
            String num = cursor.getString(cursor.getColumnIndex("num"));
            String order = cursor.getString(cursor.getColumnIndex("order"));

            RecommendAppModel recommendAppModel = new RecommendAppModel();
            recommendAppModel.setId(id);
            recommendAppModel.setAppid(appid);
            recommendAppModel.setName(name);
            recommendAppModel.setDownurl(downurl);
            recommendAppModel.setSize(size);
            recommendAppModel.setIcon(icon);
            recommendAppModel.setDesc(desc);
            recommendAppModel.setNum(num);
            recommendAppModel.setOrder(order);

            list.add(recommendAppModel);
        }
        return list;
    }

}
