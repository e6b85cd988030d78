/*
 * Records upload entries in the upload table and reads them back as UploadModel objects, either
 * paged or by upload_id. This class declares its own currentPage and pageSize, which hide the
 * inherited fields of those names, and overrides the four accessors to use them, so query() and
 * the getters share one counter. query() raises currentPage before each read, so from 0 the first
 * call reads page 1 and each later call reads the next pageSize rows. Writes use the inherited
 * helper, and most reads use dbhelper.
 */
package com.fenberen.fchelper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenberen.fchelper.bean.UploadModel;

import java.util.ArrayList;
import java.util.List;

public class UploadDao extends BaseDao {
    DatabaseHelper dbhelper;
    /**
     * Starts at 0 so the first query() call, which increments before use, lands on page 1 at
     * offset 0.
     */
    int currentPage = 0;
    /**
     * Rows per page for query(); with 10, page 3 starts at offset 20.
     */
    int pageSize = 10;

    public UploadDao(Context context) {
        super(context);
        dbhelper = new DatabaseHelper(context);
    }

    /**
     * Writes fourteen columns and returns the new row id, or -1 if SQLite rejects the row.
     * upload_id is never put, so its value comes from the table definition.
     */
    public long insert(UploadModel uploadModel) {
        long id = -1;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", uploadModel.getUser_id());
        values.put("app_id", uploadModel.getApp_id());
        values.put("column_id", uploadModel.getColumn_id());
        values.put("cate_id", uploadModel.getCate_id());
        values.put("file_size", uploadModel.getFile_size());
        values.put("range_pos", uploadModel.getRange_pos());
        values.put("status", uploadModel.getStatus());
        values.put("op", uploadModel.getOp());
        values.put("remote_filename", uploadModel.getRemote_filename());
        values.put("local_path", uploadModel.getLocal_path());
        values.put("posttype", uploadModel.getPosttype());
        values.put("file_type", uploadModel.getFile_type());
        values.put("create_time", uploadModel.getCreate_time());
        values.put("uniqueId", uploadModel.getUniqueId());
        id = db.insert("upload", null, values);
        db.close();
        return id;
    }

    /**
     * Inserts each model on one open database, which is closed after the loop. Individual results
     * are discarded, so rejected rows are skipped without notice, and an empty list writes
     * nothing.
     */
    public void insert(List<UploadModel> uploadModels) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (UploadModel uploadModel : uploadModels) {
            ContentValues values = new ContentValues();
            values.put("user_id", uploadModel.getUser_id());
            values.put("app_id", uploadModel.getApp_id());
            values.put("column_id", uploadModel.getColumn_id());
            values.put("cate_id", uploadModel.getCate_id());
            values.put("file_size", uploadModel.getFile_size());
            values.put("range_pos", uploadModel.getRange_pos());
            values.put("status", uploadModel.getStatus());
            values.put("op", uploadModel.getOp());
            values.put("remote_filename", uploadModel.getRemote_filename());
            values.put("local_path", uploadModel.getLocal_path());
            values.put("posttype", uploadModel.getPosttype());
            values.put("file_type", uploadModel.getFile_type());
            values.put("create_time", uploadModel.getCreate_time());
            values.put("uniqueId", uploadModel.getUniqueId());
            db.insert("upload", null, values);
        }
        db.close();
    }

    /**
     * Newest first by upload_id; page 1 with size 10 is offset 0. The list is raw-typed but holds
     * only UploadModel objects. The parameters hide this class's own fields, which stay unchanged.
     */
    public ArrayList query(int currentPage, int pageSize) {
        String q = "SELECT * FROM upload order by upload_id desc limit ?,?";
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(q, new String[]{String.valueOf((currentPage - 1) * pageSize), String.valueOf(pageSize)});
        ArrayList<UploadModel> list = setList(cursor);
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Advances this class's counter and then reads the next page in table order; after
     * setCurrentPage(4), the next call reads page 5 at offset 4 * pageSize.
     */
    public ArrayList query() {
        currentPage++;
        String q = "SELECT * FROM upload limit ?,?";
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(q, new String[]{String.valueOf((currentPage - 1) * pageSize), String.valueOf(pageSize)});
        ArrayList<UploadModel> list = setList(cursor);
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Looks rows up by upload_id through helper's readable database and returns an empty list when
     * none match. A null pkid is bound as the text null via String.valueOf.
     */
    public ArrayList<UploadModel> findById(String pkid) {
        String s = "SELECT * FROM upload where upload_id=? order by upload_id";
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery(s, new String[]{String.valueOf(pkid)});
        ArrayList<UploadModel> lists = setList(c);
        c.close();
        db.close();
        return lists;
    }

    private ArrayList<UploadModel> setList(Cursor cursor) {
        ArrayList<UploadModel> uploadModels = new ArrayList<UploadModel>();
        while (cursor.moveToNext()) {
            // Numeric columns are read with getInt, so each value must fit in an int; text columns
            // use getString, where SQL NULL gives null.
            int upload_id = cursor.getInt(cursor.getColumnIndex("upload_id"));
            int user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
            int app_id = cursor.getInt(cursor.getColumnIndex("app_id"));
            int column_id = cursor.getInt(cursor.getColumnIndex("column_id"));
            int cate_id = cursor.getInt(cursor.getColumnIndex("cate_id"));
            int file_size = cursor.getInt(cursor.getColumnIndex("file_size"));
            int range_pos = cursor.getInt(cursor.getColumnIndex("range_pos"));
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            int op = cursor.getInt(cursor.getColumnIndex("op"));
            String remote_filename = cursor.getString(cursor.getColumnIndex("remote_filename"));
            String local_path = cursor.getString(cursor.getColumnIndex("local_path"));
            String posttype = cursor.getString(cursor.getColumnIndex("posttype"));
            String file_type = cursor.getString(cursor.getColumnIndex("file_type"));
            String create_time = cursor.getString(cursor.getColumnIndex("create_time"));
            String uniqueId = cursor.getString(cursor.getColumnIndex("uniqueId"));

            UploadModel uploadModel = new UploadModel();
            uploadModel.setUpload_id(upload_id);
            uploadModel.setUser_id(user_id);
            uploadModel.setApp_id(app_id);
            uploadModel.setColumn_id(column_id);
            uploadModel.setCate_id(cate_id);
            uploadModel.setFile_size(file_size);
            uploadModel.setRange_pos(range_pos);
            uploadModel.setStatus(status);
            uploadModel.setOp(op);
            uploadModel.setRemote_filename(remote_filename);
            uploadModel.setLocal_path(local_path);
            uploadModel.setPosttype(posttype);
            uploadModel.setFile_type(file_type);
            uploadModel.setCreate_time(create_time);
            uploadModel.setUniqueId(uniqueId);

            uploadModels.add(uploadModel);
        }
        return uploadModels;
    }

    /**
     * Overridden so callers read this class's own counter, the one query() advances, instead of
     * the inherited field.
     */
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

    /**
     * Takes effect on the next query() call; a size of 0 makes every page empty.
     */
    @Override
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
