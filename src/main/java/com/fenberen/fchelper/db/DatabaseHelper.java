/*
 * Provides a prebuilt SQLite file, copied from the raw resource R.raw.fchelper to a fixed path in
 * the app's databases directory the first time that file is missing. The single-argument
 * constructor performs the copy. Both getReadableDatabase and getWritableDatabase are overridden
 * to open that path directly with openOrCreateDatabase instead of going through SQLiteOpenHelper.
 * The table name constants refer to tables expected inside the copied file; this class creates
 * none of them.
 */
package com.fenberen.fchelper.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenberen.fchelper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** 
 * 一个放置各种数据库表名以及创建数据库辅助类
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private Context context;
    /**
     * The three-argument constructor passes this value to the superclass, not its own version
     * argument.
     */
    public final static int VERSION = 1; // 版本号
    public final static String APP_TBL = "app";
    public final static String SECTION_TBL = "section";
    public final static String CATEGORY_TBL = "category";
    public final static String COLUMN_TBL = "column";
    public final static String PHOTO_TBL = "photo";
    public final static String VIDEO_TBL = "video";
    public final static String MUSIC_TBL = "music";
    public final static String WHISPER_TBL = "whisper";
    public final static String UPLOAD_TBL = "upload";
    public final static String USER_TBL = "user";
    public final static String RECOMMENDAPP_TBL = "recommendapp";

    /**
     * The copy in openDatabase and both open calls below use this one absolute path; its file name
     * matches the name the single-argument constructor passes.
     */
    private final String DATABASE_PATH = "/data/data/com.fenberen.fchelper/databases/fchelper_db";
	
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        // 必须通过super调用父类的构造函数
        super(context, name, factory, version);
    }

    public DatabaseHelper(Context context, String name, int version) {
        this(context, name, null, VERSION);
    }

    /**
     * The copy runs during construction, so it happens before any open call can reach
     * DATABASE_PATH.
     */
    public DatabaseHelper(Context context) {
        this(context, "fchelper_db", VERSION);
        openDatabase(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        openDatabase(this.context);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void openDatabase(Context context) {
    	try {  
            String databaseFilename = DATABASE_PATH;  
            File dir = new File("/data/data/com.fenberen.fchelper/databases");  
            Log.v("-----", "databaseFilename==" + databaseFilename);  
            // The directory is created first, because FileOutputStream does not create missing
            // parent directories.
            if (!dir.exists()) {      //目录不存在则创建目录 
                dir.mkdir();  
            }    
            // An existing file is never overwritten, so the copy runs once unless the file is
            // removed.
            if (!(new File(databaseFilename)).exists()) {  
                // 获得封装fchelper数据库文件的InputStream对象  
                InputStream is = context.getResources().openRawResource(  
                        R.raw.fchelper);  //相当于读取一个数据库fchelper的文件
                FileOutputStream fos = new FileOutputStream(databaseFilename);  
                // Copies in 8 KB chunks; the loop ends when read returns -1 at end of stream, or
                // 0.
                byte[] buffer = new byte[8192];  
                int count = 0;  
                try {
                    // 开始复制数据库文件  
                    while ((count = is.read(buffer)) > 0) {  
                        fos.write(buffer, 0, count);  
                    }  
                } finally {
                    // Both streams are closed even when a write throws; the exception then reaches
                    // the outer catch, which removes the partial file.
                    fos.close();  
                    is.close();  
                }
            }  
        } catch (Exception e) {  
            // A copy that failed part way is removed, so the next start copies it again.
            new File(DATABASE_PATH).delete();
        }
    }
    
    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Both overrides return the same kind of handle on DATABASE_PATH; openOrCreateDatabase
        // creates an empty file there if the copy never happened.
        return  SQLiteDatabase.openOrCreateDatabase(DATABASE_PATH, null); 
    }
    
    @Override
    public SQLiteDatabase getWritableDatabase() {
        return SQLiteDatabase.openOrCreateDatabase(DATABASE_PATH, null); 
    }
}
