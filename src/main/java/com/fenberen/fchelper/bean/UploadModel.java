/*
 * Describes one file upload: the user, app, column and node ids, file details, a resume position
 * and a status. Its fields are public and also have getters and setters, so either route reads and
 * writes the same value. The 14-argument constructor sets everything except uniqueId, which stays
 * null until setUniqueId or a direct assignment.
 */
package com.fenberen.fchelper.bean;

public class UploadModel {
	//上传ID
	public int upload_id;
	//用户ID
	public int user_id;
	//应用ID
	public int app_id;
	//栏目ID
	public int column_id;
	//节点ID
	public int cate_id;
	//文件类型
	public String file_type;
	//文件大小
	public int file_size;
	//断点续传位置
	public int range_pos;
	//上传类型
	public int op;
	//上传状态
	public int status;
	//后台导入类型
	public String posttype;
	//远程文件名称
	public String remote_filename;
	//本地文件地址
	public String local_path;
	//创建时间
	public String create_time;
	//唯一ID
	public String uniqueId;
	/**
	 * Ints start at 0 and Strings at null.
	 */
	public UploadModel() {
		super();
	}
	/**
	 * uniqueId is not a parameter, so an object built here returns null from getUniqueId until it
	 * is set.
	 */
	public UploadModel(int upload_id, int user_id, int app_id, int column_id,
			int cate_id, String file_type, int file_size, int range_pos,
			int op, int status, String posttype, String remote_filename,
			String local_path, String create_time) {
		super();
		this.upload_id = upload_id;
		this.user_id = user_id;
		this.app_id = app_id;
		this.column_id = column_id;
		this.cate_id = cate_id;
		this.file_type = file_type;
		this.file_size = file_size;
		this.range_pos = range_pos;
		this.op = op;
		this.status = status;
		this.posttype = posttype;
		this.remote_filename = remote_filename;
		this.local_path = local_path;
		this.create_time = create_time;
	}
	public int getUpload_id() {
		return upload_id;
	}
	public void setUpload_id(int upload_id) {
		this.upload_id = upload_id;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public int getApp_id() {
		return app_id;
	}
	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}
	public int getColumn_id() {
		return column_id;
	}
	public void setColumn_id(int column_id) {
		this.column_id = column_id;
	}
	public int getCate_id() {
		return cate_id;
	}
	public void setCate_id(int cate_id) {
		this.cate_id = cate_id;
	}
	public String getFile_type() {
		return file_type;
	}
	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}
	public int getFile_size() {
		return file_size;
	}
	public void setFile_size(int file_size) {
		this.file_size = file_size;
	}
	public int getRange_pos() {
		return range_pos;
	}
	public void setRange_pos(int range_pos) {
		this.range_pos = range_pos;
	}
	public int getOp() {
		return op;
	}
	public void setOp(int op) {
		this.op = op;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getPosttype() {
		return posttype;
	}
	public void setPosttype(String posttype) {
		this.posttype = posttype;
	}
	public String getRemote_filename() {
		return remote_filename;
	}
	public void setRemote_filename(String remote_filename) {
		this.remote_filename = remote_filename;
	}
	public String getLocal_path() {
		return local_path;
	}
	public void setLocal_path(String local_path) {
		this.local_path = local_path;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getUniqueId() {
		return uniqueId;
	}
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
	
}
