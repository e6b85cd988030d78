/*
 * Stores file-upload tasks in the SQLite table uploadlist, one row per task keyed by the
 * autoincrement _id, which FileUploadModel carries as its task id. Each method takes a writable
 * database from the shared FCHelperDataBase, runs one statement or query, and closes that database
 * before returning, so no handle stays open between calls. The update and delete methods find
 * their row by model.getTaskid(), so the model must already hold an _id: insert(FileUploadModel)
 * returns it, and queryPrimaryKey or the list queries read it back. The queries turn rows back
 * into FileUploadModel objects and return them in the reverse of the order the cursor gave.
 */
package com.fenberen.fchelper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenberen.fchelper.bean.FileUploadModel;

import java.util.ArrayList;
import java.util.List;

public class FileUploadDao {

	/**
	 * Created once in the constructor and shared by every method; each method opens and closes its
	 * own database from it, and close() releases the helper itself.
	 */
	private FCHelperDataBase mFcHelperDataBase=null;
	public static final String TABLE_NAME		 ="uploadlist";	
	
	/**
	 * These column names are used both in CREATE_TABLE_SQL and in every statement below, so
	 * renaming one changes the schema and every query at once.
	 */
	private static final String ID 				 ="_id";				
	private static final String UID 			 ="uid";			
	private static final String APPID			 ="appid";			
	private static final String COLUMNID 		 ="columnid";		
	private static final String CATEID			 ="cateid";			
	private static final String TITLE 			 ="title";			 
	private static final String SUBTITLE		 ="subtitle";		
	private static final String FILETYPE		 ="filetype";		
	private static final String FILESIZE		 ="filesize";		
	private static final String RANGEPOS 		 ="rangepos";		
	private static final String OP 				 ="op";				
	private static final String POSTTYPE 		 ="posttype";		
	private static final String REMOTEFILENAME	 ="remotefilename"; 
	private static final String LOCALFILEPATH	 ="localfilepath";  
	private static final String FILENAME 		 ="filename";		
	private static final String STATUS 		     ="status";		
	private static final String RESURL 		     ="resurl";			
	private static final String UPLOADSTATUS 	 ="uploadstatus";		
	
	/**
	 * Because of "if not exists", running this again on an existing table does nothing, so columns
	 * added here later will not reach an existing table unless it is dropped or altered. Every
	 * column except _id is TEXT, so numbers such as rangepos and filesize are stored and read back
	 * as text.
	 */
	public final static String CREATE_TABLE_SQL  = "create table if not exists "+TABLE_NAME+"("+
			ID          +" INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,"+
			UID         +" TEXT"+","+			
			APPID       +" TEXT"+","+			
			COLUMNID    +" TEXT"+","+			
			CATEID      +" TEXT"+","+			
			TITLE       +" TEXT"+","+			 
			SUBTITLE    +" TEXT"+","+			
			FILETYPE    +" TEXT"+","+			
			FILESIZE    +" TEXT"+","+			
			RANGEPOS    +" TEXT"+","+			
			OP          +" TEXT"+","+			
			POSTTYPE    +" TEXT"+","+			
			REMOTEFILENAME  +" TEXT"+","+
			LOCALFILEPATH   +" TEXT"+","+
			FILENAME    +" TEXT"+","+			
			STATUS      +" TEXT"+","+			
			RESURL      +" TEXT"+","+			
			UPLOADSTATUS+" TEXT"+")";			
	
	/**
	 * The DAO owns this helper; call close() when the DAO is no longer used.
	 */
	public FileUploadDao(Context context){
		mFcHelperDataBase= new FCHelperDataBase(context);
	}
	

	/**
	 * 根据表格的主键_id来更新数据表
	 */
	public void update(FileUploadModel model){	
		SQLiteDatabase db	= mFcHelperDataBase.getWritableDatabase();
		
		String  sql = null;
		String[] args = null;
		// 如果云端已返回资源地址，则同时标记为上传完成
		if(model != null && model.getRes_url()!=null && model.getRes_url().contains("http")){
			// The literal 'finish' is one of the four status values that update(model, status)
			// accepts, so both methods write the same status vocabulary.
			sql = "update " 
					+ TABLE_NAME 
					+ " set " + RANGEPOS + "=? , " 
					+ RESURL +"=? ,"
					+ UPLOADSTATUS + "='finish'"
					+ " where " + ID + "=?";
			args = new String[]{String.valueOf(model.getRangepos()), model.getRes_url(), String.valueOf(model.getTaskid())};
			Log.d("FileUploadDao", "SQL:" + sql);
		}else{
			sql = "update " 
					+ TABLE_NAME 
					+ " set " + RANGEPOS + "=? "
					+ " where " + ID + "=?";
			args = new String[]{String.valueOf(model.getRangepos()), String.valueOf(model.getTaskid())};
			Log.d("FileUploadDao", "SQL:" + sql);
		}
		db.execSQL(sql, args);
		db.close();
		db = null;
	}
	
	/**
	 * 更新缩略图地址
	 */
	public void updateThumbUrl(String _id,String thumbUrl){
		SQLiteDatabase db	= mFcHelperDataBase.getWritableDatabase();
		String  sql = "update " 
						+ TABLE_NAME 
						+ " set " + SUBTITLE + "=? "
						+ " where " + ID + "=?";
		Log.d("FileUploadDao", "SQL:" + sql);
		db.execSQL(sql, new String[]{String.valueOf(thumbUrl), String.valueOf(_id)});
		db.close();
		db = null;
	}
	
	/**
	 * 更新数据表格
	 */
	public void update(FileUploadModel model,String status){	
		SQLiteDatabase db	= mFcHelperDataBase.getWritableDatabase();
		
		String  sql = null;
		// Only "pause", "fail", "finish" and "uploading" produce a statement; for any other
		// status, or a null model, sql stays null when it reaches execSQL.
		if(model != null && ("pause".equals(status) || "fail".equals(status) 
				|| "finish".equals(status) || "uploading".equals(status))){
			// Unlike the other updates, the status and task id are written into the SQL text. The
			// status can only be one of the four literals checked above.
			sql = "update " 
					+ TABLE_NAME 
					+ " set " + UPLOADSTATUS + "='" + status + "' "
					+ " where " + ID + "='" + model.getTaskid() + "'";
			Log.d("FileUploadDao", "SQL:" + sql);
		}
		db.execSQL(sql);
		db.close();
		db = null;
	}
	/**
	 * 插入一条记录
	 */
	public long insert(FileUploadModel model){
		// Returns the new row's _id, which is the task id later updates need, or -1 when
		// SQLiteDatabase.insert fails.
		SQLiteDatabase db	= mFcHelperDataBase.getWritableDatabase();
		ContentValues cv	= new ContentValues();
		long rowid			= -1;
		cv.put(UID     		,model.getUid());
		cv.put(APPID	    ,model.getAppid());
		cv.put(COLUMNID	    ,model.getColumnid());
		cv.put(CATEID	    ,model.getCateid());
		cv.put(TITLE		,model.getTitle());
		cv.put(SUBTITLE     ,model.getSubtitle());
		cv.put(FILETYPE		,model.getFiletype());
		cv.put(FILESIZE	    ,model.getFilesize());
		cv.put(RANGEPOS	    ,model.getRangepos());
		cv.put(OP		    ,model.getOp());
		cv.put(POSTTYPE	    ,model.getPosttype());
		cv.put(REMOTEFILENAME    ,model.getRemotefilename());
		cv.put(LOCALFILEPATH	 ,model.getLocalfilepath());
		cv.put(FILENAME	    	 ,model.getFilename());
		cv.put(STATUS	    ,model.getStatus());
		cv.put(RESURL         ,model.getRes_url());
		cv.put(UPLOADSTATUS   ,model.getUpload_status());
		
		rowid				= db.insert(TABLE_NAME, null, cv);
		db.close();
		db=null;
		
		return rowid;
	}
	/**
	 * 插入一全部的记录
	 */
	public long insert(List<FileUploadModel> models){
		// Each model is inserted on its own, with no transaction around the loop, and the results
		// of the individual inserts are ignored.
		SQLiteDatabase db	= mFcHelperDataBase.getWritableDatabase();
		
		// The return value starts at 1 and grows by one per model, so it is the model count plus
		// one, not a row id. For example, three models return 4 and an empty list returns 1.
		long rowid			= 1;
		 for(FileUploadModel model:models){
			ContentValues cv	= new ContentValues();
			cv.put(UID     		,model.getUid());
			cv.put(APPID	    ,model.getAppid());
			cv.put(COLUMNID	    ,model.getColumnid());
			cv.put(CATEID	    ,model.getCateid());
			cv.put(TITLE		,model.getTitle());
			cv.put(SUBTITLE     ,model.getSubtitle());
			cv.put(FILETYPE		,model.getFiletype());
			cv.put(FILESIZE	    ,model.getFilesize());
			cv.put(RANGEPOS	    ,model.getRangepos());
			cv.put(OP		    ,model.getOp());
			cv.put(POSTTYPE	    ,model.getPosttype());
			cv.put(REMOTEFILENAME    ,model.getRemotefilename());
			cv.put(LOCALFILEPATH	 ,model.getLocalfilepath());
			cv.put(FILENAME	    	 ,model.getFilename());
			cv.put(STATUS	     ,model.getStatus());
			cv.put(RESURL        ,model.getRes_url());
			cv.put(UPLOADSTATUS   ,model.getUpload_status());
			db.insert(TABLE_NAME, null, cv);
			rowid++;
		}
		
		db.close();
		db=null;
		return rowid;
	}
	/**
	 * 按文件类型查询记录，结果按插入顺序倒序返回
	 */
	
	public List<FileUploadModel> queryByFileType(String type){
		SQLiteDatabase db    =mFcHelperDataBase.getWritableDatabase();
		List<FileUploadModel> values = null;
		
		// The type is bound as a parameter rather than concatenated into the SQL.
		String sql           ="select * from " + TABLE_NAME +" where " + FILETYPE + " = ?";
		Cursor cursor		 =db.rawQuery(sql, new String[]{String.valueOf(type)});
		try {
			if(cursor != null){
				// values is created only when at least one row exists, so an empty result comes
				// back as null rather than as an empty list.
				if(cursor.moveToFirst()){
					values = new ArrayList<FileUploadModel>();
					do{
						FileUploadModel model = new FileUploadModel();
						model.setTaskid(cursor.getString(cursor.getColumnIndexOrThrow(ID)));
						model.setUid(cursor.getString(cursor.getColumnIndexOrThrow(UID)));
						model.setAppid(cursor.getString(cursor.getColumnIndexOrThrow(APPID)));
						model.setColumnid(cursor.getString(cursor.getColumnIndexOrThrow(COLUMNID)));
						model.setCateid(cursor.getString(cursor.getColumnIndexOrThrow(CATEID)));
						model.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
						model.setSubtitle(cursor.getString(cursor.getColumnIndexOrThrow(SUBTITLE)));
						model.setFiletype(cursor.getString(cursor.getColumnIndexOrThrow(FILETYPE)));
						model.setFilesize(cursor.getString(cursor.getColumnIndexOrThrow(FILESIZE)));
						model.setRangepos(cursor.getString(cursor.getColumnIndexOrThrow(RANGEPOS)));
						model.setOp(cursor.getString(cursor.getColumnIndexOrThrow(OP)));
						model.setPosttype(cursor.getString(cursor.getColumnIndexOrThrow(POSTTYPE)));
						model.setRemotefilename(cursor.getString(cursor.getColumnIndexOrThrow(REMOTEFILENAME)));
						model.setLocalfilepath(cursor.getString(cursor.getColumnIndexOrThrow(LOCALFILEPATH)));
						model.setFilename(cursor.getString(cursor.getColumnIndexOrThrow(FILENAME)));
						model.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(STATUS)));
						model.setRes_url(cursor.getString(cursor.getColumnIndexOrThrow(RESURL)));
						model.setUpload_status(cursor.getString(cursor.getColumnIndexOrThrow(UPLOADSTATUS)));
			
						values.add(model);
					}while(cursor.moveToNext());
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
				cursor =null;
			}
			if(db != null){
				db.close();
				db=null;
			}
		}
		// Reverses the order the cursor produced. For example, rows read as _id 1, 2, 3 come back
		// as 3, 2, 1; a null or empty result is returned unchanged.
		if(values !=null && values.size()>0){
			List<FileUploadModel>  arrayList = new ArrayList<FileUploadModel>();
			for(int i = values.size()-1;i>=0 ;i--){
				arrayList.add(values.get(i));
			}
			return arrayList;
		}else{
			return values;
		}
	}

	/**
	 * Maps rows exactly as queryByFileType does but filters by uid. It likewise returns null when
	 * nothing matches and reverses the cursor order.
	 */
	public List<FileUploadModel> queryAll(String uid){
		SQLiteDatabase db    =mFcHelperDataBase.getWritableDatabase();
		List<FileUploadModel> values 		 = null;
		
		String sql           ="select * from " + TABLE_NAME +" where "+UID+"=?";
		Log.d("FileUploadDao", sql);
		Cursor cursor		 =db.rawQuery(sql, new String[]{String.valueOf(uid)});
		try {
			if(cursor != null){
				if(cursor.moveToFirst()){
					values = new ArrayList<FileUploadModel>();
					do{
						FileUploadModel model = new FileUploadModel();
						model.setTaskid(cursor.getString(cursor.getColumnIndexOrThrow(ID)));
						model.setUid(cursor.getString(cursor.getColumnIndexOrThrow(UID)));
						model.setAppid(cursor.getString(cursor.getColumnIndexOrThrow(APPID)));
						model.setColumnid(cursor.getString(cursor.getColumnIndexOrThrow(COLUMNID)));
						model.setCateid(cursor.getString(cursor.getColumnIndexOrThrow(CATEID)));
						model.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
						model.setSubtitle(cursor.getString(cursor.getColumnIndexOrThrow(SUBTITLE)));
						model.setFiletype(cursor.getString(cursor.getColumnIndexOrThrow(FILETYPE)));
						model.setFilesize(cursor.getString(cursor.getColumnIndexOrThrow(FILESIZE)));
						model.setRangepos(cursor.getString(cursor.getColumnIndexOrThrow(RANGEPOS)));
						model.setOp(cursor.getString(cursor.getColumnIndexOrThrow(OP)));
						model.setPosttype(cursor.getString(cursor.getColumnIndexOrThrow(POSTTYPE)));
						model.setRemotefilename(cursor.getString(cursor.getColumnIndexOrThrow(REMOTEFILENAME)));
						model.setLocalfilepath(cursor.getString(cursor.getColumnIndexOrThrow(LOCALFILEPATH)));
						model.setFilename(cursor.getString(cursor.getColumnIndexOrThrow(FILENAME)));
						model.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(STATUS)));
						model.setRes_url(cursor.getString(cursor.getColumnIndexOrThrow(RESURL)));
						model.setUpload_status(cursor.getString(cursor.getColumnIndexOrThrow(UPLOADSTATUS)));
						values.add(model);
					}while(cursor.moveToNext());
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
				cursor =null;
			}
			if(db != null){
				db.close();
				db=null;
			}
		}
		if(values !=null && values.size()>0){
			List<FileUploadModel>  arrayList = new ArrayList<FileUploadModel>();
			for(int i = values.size()-1;i>=0 ;i--){
				arrayList.add(values.get(i));
			}
			return arrayList;
		}else{
			return values;
		}
			
	}
	/**
	 * The task id is appended unquoted to the SQL. A delete whose id matches no row changes
	 * nothing.
	 */
	public void delete(FileUploadModel model){
		SQLiteDatabase db=mFcHelperDataBase.getWritableDatabase();
		String sql="delete from " + TABLE_NAME + " where " + ID + " = " + model.getTaskid();
		db.execSQL(sql);
		db.close();
		db=null;
		
	}
	/**
	 * 根据FileUploadModel查询数据表的主键
	 */
	public String queryPrimaryKey(FileUploadModel model){
		// Matching includes rangepos, so the model must carry the progress value currently stored
		// in that row, not an older one.
		String value = null;
		SQLiteDatabase db=mFcHelperDataBase.getWritableDatabase();
		
		String sql=" select " 
					+ ID 
					+ " from "+TABLE_NAME 
					+ " where " + UID + "=? and " 
								+ APPID + "=? and "
								+ COLUMNID + "=? and "
								+ CATEID + "=? and "
								+ TITLE + "=? and "
								+ FILESIZE + "=? and "
								+ FILETYPE + "=? and "
								+ RANGEPOS + "=? ";
		Log.d("FileUploadDao", "SQL:" + sql);
		Cursor cursor = db.rawQuery(sql,new String[]{
				String.valueOf(model.getUid()),
				String.valueOf(model.getAppid()),
				String.valueOf(model.getColumnid()),
				String.valueOf(model.getCateid()),
				String.valueOf(model.getTitle()),
				String.valueOf(model.getFilesize()),
				String.valueOf(model.getFiletype()),
				String.valueOf(model.getRangepos())});
		try{
			if(cursor != null && cursor.moveToFirst()){
				// Each matching row overwrites value, so with duplicate matches the _id of the
				// last row the cursor returns wins; the method returns null when nothing matches.
				do{
					value = cursor.getString(cursor.getColumnIndexOrThrow(ID));
				}while(cursor.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			if(db != null){
				db.close();
				db = null;
			}
		}
		return value;
	}
	/**
	 * Reports whether any task row exists with the same uid, appid, columnid, cateid and local
	 * file path, whatever its uploadstatus is. A paused or failed task therefore also counts.
	 */
	public boolean isFileUploaded(FileUploadModel model){
		SQLiteDatabase db=mFcHelperDataBase.getWritableDatabase();
		String sql=" select * from "
				+TABLE_NAME
				+" where " 
				+ UID + "=?"
				+" and " +  APPID + "=?"
				+" and " + COLUMNID + "=? and "
				+ CATEID + "=? and "			
				+ LOCALFILEPATH + "=?";
		Cursor cursor= db.rawQuery(sql, new String[]{
				String.valueOf(model.getUid()),
				String.valueOf(model.getAppid()),
				String.valueOf(model.getColumnid()),
				String.valueOf(model.getCateid()),
				String.valueOf(model.getLocalfilepath())});
	
		try{
			if(cursor != null){
				int count = cursor.getCount();
				if(count>0){
					// Returning here still runs the finally block, so the cursor and database are
					// closed on both the true and the false path.
					return true;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(cursor != null){
				db.close();
				cursor.close();
			}
		}
	return false;
	}
	/**
	 * Closes the shared helper. Methods called after this reopen a database through it.
	 */
	public void close(){
		if(mFcHelperDataBase != null){
			mFcHelperDataBase.close();
		}
	}

}
