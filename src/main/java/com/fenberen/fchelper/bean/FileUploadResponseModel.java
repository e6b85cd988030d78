/*
 * Holds the fields of one upload response: a file name, status, resource URL, task id, rangepos,
 * file size and a description. It only stores and returns them.
 */
package com.fenberen.fchelper.bean;

public class FileUploadResponseModel {
	public FileUploadResponseModel() {
		super();
	}

	/**
	 * Sets six of the seven fields; desc is left null here and is filled only through setDesc.
	 */
	public FileUploadResponseModel(String filename, String status,
			String res_url, String taskid, String rangepos, String filesize) {
		super();
		this.filename = filename;
		this.status = status;
		this.res_url = res_url;
		this.taskid = taskid;
		this.rangepos = rangepos;
		this.filesize = filesize;
	}
	//响应参数
	private String filename = null;
	private String status = null;
	private String res_url = null;
	/**
	 * taskid, rangepos and filesize have the same names as fields in FileUploadModel, but nothing
	 * in this class copies values between the two.
	 */
	private String taskid = null;
	private String rangepos = null;
	private String filesize = null;
	private String desc = null;
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRes_url() {
		return res_url;
	}
	public void setRes_url(String res_url) {
		this.res_url = res_url;
	}
	public String getTaskid() {
		return taskid;
	}
	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}
	public String getRangepos() {
		return rangepos;
	}
	public void setRangepos(String rangepos) {
		this.rangepos = rangepos;
	}
	public String getFilesize() {
		return filesize;
	}
	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	
	
}
