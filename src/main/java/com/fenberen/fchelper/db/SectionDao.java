/*
 * Stores section rows in the section table and reads them back as SectionModel lists, either paged
 * or by columnid. Inserts go through the inherited helper. The paged queries use this class's
 * dbhelper, findById uses helper, and every read ends in setList. The no-argument query advances
 * the inherited currentPage on each call, so repeated calls step through the table page by page.
 */
package com.fenberen.fchelper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenberen.fchelper.bean.SectionModel;

import java.util.ArrayList;
import java.util.List;

public class SectionDao extends BaseDao {
    DatabaseHelper dbhelper;

    public SectionDao(Context context) {
        super(context);
        dbhelper = new DatabaseHelper(context);
    }

    /**
     * Writes one section and returns the new row id, or -1 when SQLite rejects the row. No id
     * column is supplied, so any key the row gets comes from the table itself.
     */
    public long insert(SectionModel sectionModel) {
        long id = -1;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("appid", sectionModel.getAppid());
        values.put("columnid", sectionModel.getColumnid());
        values.put("secpid", sectionModel.getSecpid());
        values.put("secname", sectionModel.getSecname());
        values.put("name", sectionModel.getName());
        values.put("style", sectionModel.getStyle());
        // order and index are SQL keywords; the quotes make SQLite treat them as column names.
        values.put("\"order\"", sectionModel.getOrder());
        values.put("\"index\"", sectionModel.getIndex());

        id = db.insert("section", null, values);
        db.close();
        return id;
    }

    /**
     * Bulk form of insert: the same eight columns for each model, all on one open database that is
     * closed after the loop. Per-row results are ignored, so one rejected row does not stop the
     * rest.
     */
    public void insert(List<SectionModel> sectionModels) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (SectionModel sectionModel : sectionModels) {
            ContentValues values = new ContentValues();
            values.put("appid", sectionModel.getAppid());
            values.put("columnid", sectionModel.getColumnid());
            values.put("secpid", sectionModel.getSecpid());
            values.put("secname", sectionModel.getSecname());
            values.put("name", sectionModel.getName());
            values.put("style", sectionModel.getStyle());
            values.put("\"order\"", sectionModel.getOrder());
            values.put("\"index\"", sectionModel.getIndex());
            db.insert("section", null, values);
        }

        db.close();
    }

    /**
     * Pages sorted by columnid at offset (currentPage - 1) * pageSize; page 1 with size 20 returns
     * rows 1 to 20. The parameters hide the inherited fields, which stay unchanged.
     */
    public ArrayList<SectionModel> query(int currentPage, int pageSize) {
        String q = "SELECT * FROM section order by columnid limit ?,?";
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(q, new String[]{String.valueOf((currentPage - 1) * pageSize), String.valueOf(pageSize)});
        ArrayList<SectionModel> list = setList(cursor);
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Increments the inherited counter before reading, so each call returns the following pageSize
     * rows, in an order SQLite chooses.
     */
    public ArrayList<SectionModel> query() {
        currentPage++;
        String q = "SELECT * FROM section limit ?,?";
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(q, new String[]{String.valueOf((currentPage - 1) * pageSize), String.valueOf(pageSize)});
        ArrayList<SectionModel> list = setList(cursor);
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Compares the argument with columnid. A null argument becomes the text "null"
     * through String.valueOf, so it matches only rows holding that text. Reads go through helper
     * rather than dbhelper.
     */
    public ArrayList<SectionModel> findById(String columnid) {
        // Because every matching row shares the filtered columnid, the order by leaves matches
        // tied and SQLite sets their order.
        String s = "SELECT * FROM section where columnid=? order by columnid";
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery(s, new String[]{String.valueOf(columnid)});
        ArrayList<SectionModel> lists = setList(c);
        c.close();
        db.close();
        return lists;
    }

    private ArrayList<SectionModel> setList(Cursor cursor) {
        ArrayList<SectionModel> sectionModels = new ArrayList<SectionModel>();
        while (cursor.moveToNext()) {
            String appid = cursor.getString(cursor.getColumnIndex("appid"));
            String columnid = cursor.getString(cursor.getColumnIndex("columnid"));
            String secpid = cursor.getString(cursor.getColumnIndex("secpid"));
            String secname = cursor.getString(cursor.getColumnIndex("secname"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String style = cursor.getString(cursor.getColumnIndex("style"));
            // Bare names are used here, since result column names lack the quotes used on insert.
            String order = cursor.getString(cursor.getColumnIndex("order"));
            String index = cursor.getString(cursor.getColumnIndex("index"));

            SectionModel sectionModel = new SectionModel();
            sectionModel.setAppid(appid);
            sectionModel.setColumnid(columnid);
            sectionModel.setSecpid(secpid);
            sectionModel.setSecname(secname);
            sectionModel.setName(name);
            sectionModel.setStyle(style);
            sectionModel.setOrder(order);
            sectionModel.setIndex(index);

            sectionModels.add(sectionModel);
        }
        return sectionModels;
    }
}
