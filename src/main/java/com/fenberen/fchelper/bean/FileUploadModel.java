/*
 * Describes one file upload: the request fields sent along with the file, a local status string
 * and the response fields filename, status and res_url. The three static parseToFileUploadModel
 * overloads turn a music, photo or video item into a new model. Each one fills in the current uid
 * from MyApplication, the target app, column and category ids, the type constant, the file size
 * and upload name from FileUtils, a rangepos of "0" and the uploading status. Instances have no
 * behaviour of their own beyond getters and setters.
 */
package com.fenberen.fchelper.bean;

import com.fenberen.fchelper.utils.FileUtils;
import com.fenberen.fchelper.utils.ImageUtils;
import com.fenberen.fchelper.utils.MyApplication;

import java.io.File;

public class FileUploadModel {
	public FileUploadModel() {
		super();
	}

	/**
	 * The factories store one of these in filetype, matching the overload used.
	 */
	public static final String FILE_TYPE_MUSIC = "music";
	public static final String FILE_TYPE_VIDEO = "video";
	public static final String FILE_TYPE_PHOTO = "photo";
	/**
	 * Each factory sets UPLOAD_STATUS_UPLOADING. The other three values are only stored when a
	 * caller passes them to setUpload_status.
	 */
	public static final String UPLOAD_STATUS_UPLOADING = "uploading";
	public static final String UPLOAD_STATUS_FINISH = "finish";
	public static final String UPLOAD_STATUS_PAUSE = "pause";
	public static final String UPLOAD_STATUS_FAIL = "fail";
	
	
	/**
	 * None of the factories sets taskid, op or posttype, so these stay null until a caller assigns
	 * them.
	 */
	private String taskid = null;
	private String uid = null;
	private String appid = null;
	private String columnid = null;
	private String cateid = null;
	private String title = null;
	private String subtitle = null;
	private String filetype = null;
	private String filesize = null;
	/**
	 * Every factory sets this to "0".
	 */
	private String rangepos = null;
	private String op = null;
	private String posttype = null;
	private String remotefilename = null;
	private String localfilepath = null;
	private String upload_status = null;
	
	
	//响应参数
	private String filename = null;
	/**
	 * This status is separate from upload_status above; neither setter changes the other.
	 */
	private String status = null;
	private String res_url = null;
	public String getTaskid() {
		return taskid;
	}
	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getColumnid() {
		return columnid;
	}
	public void setColumnid(String columnid) {
		this.columnid = columnid;
	}
	public String getCateid() {
		return cateid;
	}
	public void setCateid(String cateid) {
		this.cateid = cateid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getFiletype() {
		return filetype;
	}
	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}
	public String getFilesize() {
		return filesize;
	}
	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}
	public String getRangepos() {
		return rangepos;
	}
	public void setRangepos(String rangepos) {
		this.rangepos = rangepos;
	}
	public String getOp() {
		return op;
	}
	public void setOp(String op) {
		this.op = op;
	}
	public String getPosttype() {
		return posttype;
	}
	public void setPosttype(String posttype) {
		this.posttype = posttype;
	}
	public String getRemotefilename() {
		return remotefilename;
	}
	public void setRemotefilename(String remotefilename) {
		this.remotefilename = remotefilename;
	}
	public String getLocalfilepath() {
		return localfilepath;
	}
	public void setLocalfilepath(String localfilepath) {
		this.localfilepath = localfilepath;
	}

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
	
	public String getUpload_status() {
		return upload_status;
	}
	public void setUpload_status(String upload_status) {
		this.upload_status = upload_status;
	}
	/**
	 * Uses the song URL as the local file path and as the source for both the size and the remote
	 * name; songname and singername become the title and subtitle. A null musicModel throws
	 * NullPointerException at the first getSongurl call.
	 */
	public static FileUploadModel parseToFileUploadModel(MusicModel musicModel,String songname,
			String singername,String appid,String columnid,String cateid){
		FileUploadModel fileUploadModel=new FileUploadModel();
		fileUploadModel.setUid(MyApplication.getInstance().getUid());
		fileUploadModel.setAppid(appid);
		fileUploadModel.setColumnid(columnid);
		fileUploadModel.setCateid(cateid);
		fileUploadModel.setFiletype(FILE_TYPE_MUSIC);
		// Appending "" turns the value returned by getFileSize into text; for example, a return of
		// 2048 is stored as "2048".
		fileUploadModel.setFilesize(FileUtils.getFileSize(musicModel.getSongurl())+"");
		fileUploadModel.setRangepos("0");
		fileUploadModel.setRemotefilename(
				FileUtils.getUploadFileName(musicModel.getSongurl()));
		fileUploadModel.setLocalfilepath(musicModel.getSongurl());
		fileUploadModel.setTitle(songname);
		fileUploadModel.setSubtitle(singername);
		fileUploadModel.setUpload_status(UPLOAD_STATUS_UPLOADING);
		return fileUploadModel;
	}
	
	/**
	 * Unlike the music and video cases, the title is taken from the photo path through
	 * getUploadFileName, the same text as the remote file name, and the subtitle holds the
	 * thumbnail path.
	 */
	public static FileUploadModel parseToFileUploadModel(PhotoInfo photoInfo,
			String appid,String columnid,String cateid){
		FileUploadModel fileUploadModel=new FileUploadModel();
		fileUploadModel.setUid(MyApplication.getInstance().getUid());
		fileUploadModel.setAppid(appid);
		fileUploadModel.setColumnid(columnid);
		fileUploadModel.setCateid(cateid);
		fileUploadModel.setFiletype(FILE_TYPE_PHOTO);
		fileUploadModel.setFilesize(FileUtils.getFileSize(photoInfo.getPhotoPath())+"");
		fileUploadModel.setRangepos("0");
		fileUploadModel.setRemotefilename(
				FileUtils.getUploadFileName(photoInfo.getPhotoPath()));
		fileUploadModel.setLocalfilepath(photoInfo.getPhotoPath());
		fileUploadModel.setTitle(
				FileUtils.getUploadFileName(photoInfo.getPhotoPath()));
		fileUploadModel.setSubtitle(photoInfo.getThumbnailPath());
		fileUploadModel.setUpload_status(UPLOAD_STATUS_UPLOADING);
		return fileUploadModel;
	}
	
	/**
	 * The subtitle first takes thumbPath. It is replaced only when ImageUtils returns a non-null
	 * PNG path for the local file and that file already exists on disk; otherwise thumbPath is
	 * kept, even if it is null.
	 */
	public static FileUploadModel parseToFileUploadModel(VideoModel videoModel,
			String videoname,String thumbPath,String appid,String columnid,String cateid){
		FileUploadModel fileUploadModel=new FileUploadModel();
		fileUploadModel.setUid(MyApplication.getInstance().getUid());
		fileUploadModel.setAppid(appid);
		fileUploadModel.setColumnid(columnid);
		fileUploadModel.setCateid(cateid);
		fileUploadModel.setFiletype(FILE_TYPE_VIDEO);
		fileUploadModel.setFilesize(FileUtils.getFileSize(videoModel.getPlayurl())+"");
		fileUploadModel.setRangepos("0");
		fileUploadModel.setRemotefilename(
				FileUtils.getUploadFileName(videoModel.getPlayurl()));
		fileUploadModel.setLocalfilepath(videoModel.getPlayurl());
		fileUploadModel.setTitle(videoname);
		fileUploadModel.setSubtitle(thumbPath);
		fileUploadModel.setUpload_status(UPLOAD_STATUS_UPLOADING);
		ImageUtils imageUtils=new ImageUtils();
		String thumbPngPath=imageUtils.getThumbPNGFilePath(fileUploadModel.getLocalfilepath());
		if(thumbPngPath!=null){
			if(new File(thumbPngPath).exists()){
				fileUploadModel.setSubtitle(thumbPngPath);
			}
		}
		return fileUploadModel;
	}
}
