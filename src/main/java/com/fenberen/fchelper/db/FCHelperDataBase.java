/*
 * Defines the schema of FCHelper.db; the DAO classes each build their own instance and open
 * handles through it. onCreate creates the tables in a new database, and onUpgrade adds
 * filerelatelist when an older file is opened. Every statement uses create table if not exists, so
 * running one against a database that already has that table changes nothing.
 */
package com.fenberen.fchelper.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FCHelperDataBase extends SQLiteOpenHelper{
	
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on installs whose stored version is
     * lower.
     */
    public final static int DB_VERSION = 2; 	//版本号
    public final static String DB_NAME = "FCHelper.db";
	
    public FCHelperDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        // 必须通过super调用父类的构造函数
        super(context, name, factory, version);
    }

    public FCHelperDataBase(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public FCHelperDataBase(Context context) {
        this(context, DB_NAME, DB_VERSION);
    }
	
	
	/**
	 * Runs only when FCHelper.db does not exist yet. Tables added here reach existing installs
	 * only if DB_VERSION is raised and onUpgrade creates them.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The upload list's columns are written out here rather than taken from a DAO constant.
		db.execSQL("create table if not exists uploadlist(_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,uid TEXT,appid TEXT,columnid TEXT,cateid TEXT,title TEXT,subtitle TEXT,filetype TEXT,filesize TEXT,rangepos TEXT,op TEXT,posttype TEXT,remotefilename TEXT,localfilepath TEXT,filename TEXT,status TEXT,resurl TEXT,uploadstatus TEXT)");
		db.execSQL(CompilingAppDao.CREATE_TABLE_SQL);
		db.execSQL(FileRelateDao.CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 2 added filerelatelist.
		db.execSQL(FileRelateDao.CREATE_TABLE_SQL);
	}

}
