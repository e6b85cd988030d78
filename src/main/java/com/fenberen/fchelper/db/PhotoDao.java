/*
 * Stores photo rows in the photo table and reads them back a page at a time as PhotoModel objects.
 * insert writes one model through the inherited helper, while both query methods read through this
 * class's own dbhelper and pass the open cursor to setList, which turns each row into a model. A
 * page's offset is (page - 1) * size. query(String) takes its page from the inherited currentPage
 * counter and advances it on each call, so calls must come in order to walk forward. Each method
 * opens and closes its own database handle, so no connection stays open between calls.
 */
package com.fenberen.fchelper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenberen.fchelper.bean.PhotoModel;

import java.util.ArrayList;

public class PhotoDao extends BaseDao {
    /**
     * Second helper, used only by the reads; writes go through the inherited helper.
     */
    DatabaseHelper dbhelper;

    public PhotoDao(Context context) {
        super(context);
        dbhelper = new DatabaseHelper(context);
    }

    /**
     * Writes one row with all 22 columns, including the model's own id. SQLiteDatabase.insert
     * reports a failed row by returning -1 rather than by throwing, and that result is
     * returned.
     */
    public long insert(PhotoModel photoModel) {
        long id = -1;
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", photoModel.getId());
        values.put("appid", photoModel.getAppid());
        values.put("columnid", photoModel.getColumnid());
        values.put("cateid", photoModel.getCateid());
        values.put("title", photoModel.getTitle());
        values.put("info", photoModel.getInfo());
        values.put("oriphoto", photoModel.getOriphoto());
        values.put("smallphoto", photoModel.getSmallphoto());
        values.put("praisenum", photoModel.getPraisenum());
        values.put("commentnum", photoModel.getCommentnum());
        values.put("favoritenum", photoModel.getFavoritenum());
        values.put("viewnum", photoModel.getViewnum());
        values.put("sharenum", photoModel.getSharenum());
        values.put("isvip", photoModel.getIsvip());
        values.put("labeltitle", photoModel.getLabeltitle());
        values.put("ordernum", photoModel.getOrdernum());
        values.put("auditmessage", photoModel.getAuditmessage());
        values.put("auditstatus", photoModel.getAuditstatus());
        values.put("createduid", photoModel.getCreateduid());
        values.put("updateduid", photoModel.getUpdateduid());
        values.put("createddate", photoModel.getCreateddate());
        values.put("updateddate", photoModel.getUpdateddate());

        // Each key above must name a column of photo, or this row is rejected.
        id = db.insert("photo", null, values);
        db.close();
        return id;
    }

    /**
     * Returns one page of all photos sorted by cateid, counting pages from 1. For page 3 with size
     * 10 the offset is (3 - 1) * 10 = 20, so rows 21 to 30 come back; a page past the last row
     * gives an empty list. These parameters hide the inherited fields, which this method neither
     * reads nor changes.
     */
    public ArrayList<PhotoModel> query(int currentPage, int pageSize) {
        String q = "SELECT * FROM photo order by cateid limit ?,?";
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        // In SQLite's LIMIT a,b form the first value is the number of rows skipped and the second
        // the most rows returned.
        Cursor cursor = db.rawQuery(q, new String[]{String.valueOf((currentPage - 1) * pageSize), String.valueOf(pageSize)});
        ArrayList<PhotoModel> list = setList(cursor);
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Returns the next page of photos whose cateid equals sectionid. The inherited currentPage is
     * raised before the offset is computed, so from 0 the first call reads page 1 at offset 0 and
     * the next reads page 2 at offset pageSize. The same counter serves every sectionid. With no
     * order by, SQLite picks the row order.
     */
    public ArrayList<PhotoModel> query(String sectionid) {
        currentPage++;
        String q = "SELECT * FROM photo where cateid=? limit ?,?";
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(q, new String[]{sectionid, String.valueOf((currentPage - 1) * pageSize), String.valueOf(pageSize)});
        ArrayList<PhotoModel> list = setList(cursor);
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Copies each remaining row into a new PhotoModel, reading all 22 columns by name as text, so
     * numbers arrive as strings and SQL NULL becomes null. A fresh cursor sits before its first
     * row, so the loop starts at row one, and an empty result gives an empty list. A column absent
     * from the result makes getColumnIndex return -1, which getString cannot read.
     */
    private ArrayList<PhotoModel> setList(Cursor cursor) {
        ArrayList<PhotoModel> list = new ArrayList<PhotoModel>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String appid = cursor.getString(cursor.getColumnIndex("appid"));
            String columnid = cursor.getString(cursor.getColumnIndex("columnid"));
            String cateid = cursor.getString(cursor.getColumnIndex("cateid"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String info = cursor.getString(cursor.getColumnIndex("info"));
            String oriphoto = cursor.getString(cursor.getColumnIndex("oriphoto"));
            String smallphoto = cursor.getString(cursor.getColumnIndex("smallphoto"));
            String praisenum = cursor.getString(cursor.getColumnIndex("praisenum"));
            String commentnum = cursor.getString(cursor.getColumnIndex("commentnum"));
            String favoritenum = cursor.getString(cursor.getColumnIndex("favoritenum"));
            String viewnum = cursor.getString(cursor.getColumnIndex("viewnum"));
            String sharenum = cursor.getString(cursor.getColumnIndex("sharenum"));
            String isvip = cursor.getString(cursor.getColumnIndex("isvip"));
            String labeltitle = cursor.getString(cursor.getColumnIndex("labeltitle"));
            String ordernum = cursor.getString(cursor.getColumnIndex("ordernum"));
            String auditmessage = cursor.getString(cursor.getColumnIndex("auditmessage"));
            String auditstatus = cursor.getString(cursor.getColumnIndex("auditstatus"));
            String createduid = cursor.getString(cursor.getColumnIndex("createduid"));
            String updateduid = cursor.getString(cursor.getColumnIndex("updateduid"));
            String createddate = cursor.getString(cursor.getColumnIndex("createddate"));
            String updateddate = cursor.getString(cursor.getColumnIndex("updateddate"));

            PhotoModel photoModel = new PhotoModel();
            photoModel.setId(id);
            photoModel.setAppid(appid);
            photoModel.setColumnid(columnid);
            photoModel.setCateid(cateid);
            photoModel.setTitle(title);
            photoModel.setInfo(info);
            photoModel.setOriphoto(oriphoto);
            photoModel.setSmallphoto(smallphoto);
            photoModel.setPraisenum(praisenum);
            photoModel.setCommentnum(commentnum);
            photoModel.setFavoritenum(favoritenum);
            photoModel.setViewnum(viewnum);
            photoModel.setSharenum(sharenum);
            photoModel.setIsvip(isvip);
            photoModel.setLabeltitle(labeltitle);
            photoModel.setOrdernum(ordernum);
            photoModel.setAuditmessage(auditmessage);
            photoModel.setAuditstatus(auditstatus);
            photoModel.setCreateduid(createduid);
            photoModel.setUpdateduid(updateduid);
            photoModel.setCreateddate(createddate);
            photoModel.setUpdateddate(updateddate);

            list.add(photoModel);
        }
        return list;
    }
}
