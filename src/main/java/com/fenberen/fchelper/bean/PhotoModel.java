/*
 * Holds one photo item's data as String fields, with no behavior beyond storing and returning
 * values. It is either built empty and filled by setters, or filled at once by the 22-argument
 * constructor. Getters return the last stored value, null included. Unlike the music and video
 * models in this package, it has no play or download counts, and it adds creator and updater ids
 * beside the audit fields.
 */
package com.fenberen.fchelper.bean;

/**
 * There is no equals, hashCode or toString override, so equality is object identity and printing
 * shows only the class name and hash.
 */
public class PhotoModel {

	private String id;
	/**
	 * Stored as a String like every other id, so no numeric range or format is checked.
	 */
	private String appid;
	private String columnid;
	private String cateid;
	private String title;//图片标题
	private String info;//图片的简介
	/**
	 * oriphoto and smallphoto are independent fields, and nothing here derives one from the other,
	 * so a caller that changes one must set the other itself.
	 */
	private String oriphoto;//图片的路径
	private String smallphoto;// 图片的缩略图
	/**
	 * Counts are text, so incrementing one means parsing it, adding, and writing the result back
	 * through the setter. A null or non-numeric value fails at the caller's parse, not here.
	 */
	private String praisenum;//点赞数目
	private String commentnum;//评论数目
	private String favoritenum;//收藏数量
	private String viewnum;//节点的播出次数
	private String sharenum;//分享次数
	private String isvip;//是否为VIP图片
	private String labeltitle;//该节点的主题标签
	private String ordernum;//排流的顺序
	private String auditmessage;//'审核意见'
	private String auditstatus;//'审核状态'
	private String createduid;//'创建者id'
	private String updateduid;//'更新者id'
	private String createddate;//增加时间
	private String updateddate;//更新时间
	/**
	 * Leaves all fields null.
	 */
	public PhotoModel() {
		super();
	}

	/**
	 * Parameters are positional Strings, so passing createduid where updateduid belongs compiles
	 * without warning; keep calls matched to this signature's order.
	 */
	public PhotoModel(String id, String appid, String columnid, String cateid,
			String title, String info, String oriphoto, String smallphoto,
			String praisenum, String commentnum, String favoritenum,
			String viewnum, String sharenum, String isvip, String labeltitle,
			String ordernum, String auditmessage, String auditstatus,
			String createduid, String updateduid, String createddate,
			String updateddate) {
		super();
		this.id = id;
		this.appid = appid;
		this.columnid = columnid;
		this.cateid = cateid;
		this.title = title;
		this.info = info;
		this.oriphoto = oriphoto;
		this.smallphoto = smallphoto;
		this.praisenum = praisenum;
		this.commentnum = commentnum;
		this.favoritenum = favoritenum;
		this.viewnum = viewnum;
		this.sharenum = sharenum;
		this.isvip = isvip;
		this.labeltitle = labeltitle;
		this.ordernum = ordernum;
		this.auditmessage = auditmessage;
		this.auditstatus = auditstatus;
		this.createduid = createduid;
		this.updateduid = updateduid;
		this.createddate = createddate;
		this.updateddate = updateddate;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getOriphoto() {
		return oriphoto;
	}
	public void setOriphoto(String oriphoto) {
		this.oriphoto = oriphoto;
	}
	public String getSmallphoto() {
		return smallphoto;
	}
	public void setSmallphoto(String smallphoto) {
		this.smallphoto = smallphoto;
	}
	public String getPraisenum() {
		return praisenum;
	}
	public void setPraisenum(String praisenum) {
		this.praisenum = praisenum;
	}
	public String getCommentnum() {
		return commentnum;
	}
	public void setCommentnum(String commentnum) {
		this.commentnum = commentnum;
	}
	public String getFavoritenum() {
		return favoritenum;
	}
	public void setFavoritenum(String favoritenum) {
		this.favoritenum = favoritenum;
	}
	public String getViewnum() {
		return viewnum;
	}
	public void setViewnum(String viewnum) {
		this.viewnum = viewnum;
	}
	public String getSharenum() {
		return sharenum;
	}
	public void setSharenum(String sharenum) {
		this.sharenum = sharenum;
	}
	public String getIsvip() {
		return isvip;
	}
	public void setIsvip(String isvip) {
		this.isvip = isvip;
	}
	public String getLabeltitle() {
		return labeltitle;
	}
	public void setLabeltitle(String labeltitle) {
		this.labeltitle = labeltitle;
	}
	public String getOrdernum() {
		return ordernum;
	}
	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}
	public String getAuditmessage() {
		return auditmessage;
	}
	public void setAuditmessage(String auditmessage) {
		this.auditmessage = auditmessage;
	}
	public String getAuditstatus() {
		return auditstatus;
	}
	/**
	 * Status is free text, and no set of allowed values is enforced here.
	 */
	public void setAuditstatus(String auditstatus) {
		this.auditstatus = auditstatus;
	}
	public String getCreateduid() {
		return createduid;
	}
	public void setCreateduid(String createduid) {
		this.createduid = createduid;
	}
	public String getUpdateduid() {
		return updateduid;
	}
	public void setUpdateduid(String updateduid) {
		this.updateduid = updateduid;
	}
	public String getCreateddate() {
		return createddate;
	}
	public void setCreateddate(String createddate) {
		this.createddate = createddate;
	}
	public String getUpdateddate() {
		return updateddate;
	}
	public void setUpdateddate(String updateddate) {
		this.updateddate = updateddate;
	}
	
}
