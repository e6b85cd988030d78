/*
 * Holds one video item's data as 31 String fields, with no logic beyond storing and returning
 * values. An instance comes either from the no-argument constructor and setters, or from the
 * 31-argument constructor, which fills every field in declaration order. Counts, flags, status
 * values and dates are all text, so parsing and validation happen wherever they are read. The
 * playurl and codedUrl links and the codedstatus value are stored independently, and nothing here
 * keeps them consistent.
 */
package com.fenberen.fchelper.bean;

/**
 * There is no equals or hashCode override, so hash-based collections treat two instances with
 * identical fields as different objects.
 */
public class VideoModel {

	/**
	 * Ids are Strings, with no format or range check.
	 */
	private String id;
	private String appid;
	private String columnid;
	private String cateid;
	private String rid;
	private String title;//结点的标题
	/**
	 * stitle is independent of title; nothing fills it from title when it is empty.
	 */
	private String stitle;//标题简称
	private String picture;//结点的缩略图的路径
	private String pictype;//缩略图的类型
	private String playurl;//结点的播放路径
	private String info;//结点的简介
	private String videotype;//结点的播放类型
	/**
	 * The counts from here through sharenum are text, so changing a tally means parsing, updating
	 * and storing a new string. An unset count is returned as null, not as "0".
	 */
	private String praisenum;//结点被点赞的数量
	private String commentnum;//结点被评论的数量
	private String playnum;//结点被播放的数量
	private String downnum;//结点被下载的数量
	private String favoritenum;//结点被收藏的数量
	private String viewnum;//节点的播出次数
	private String sharenum;//分享次数
	/**
	 * Flags such as isvip and isrecommend are strings, so checks compare text; the class does not
	 * map them to true or false.
	 */
	private String isvip;//是否Vip节点
	private String videosource;//节点视频来自哪个源头
	private String isrecommend;//是否为推荐视频
	private String labeltitle;//该节点的主题标签
	private String ordernum;//排流的顺序
	private String api;
	/**
	 * This is the only camel-case field, so its accessors are getCodedUrl and setCodedUrl, and
	 * bean-style property lookup uses the name codedUrl.
	 */
	private String codedUrl;//编码之后的路径
	private String codedstatus;//编码状态
	private String auditmessage;//'审核意见'
	private String auditstatus;//'审核状态'
	private String createddate;//增加时间
	private String updateddate;//更新时间
	/**
	 * Leaves all 31 fields null.
	 */
	public VideoModel() {
		super();
	}
	/**
	 * Every parameter is a String in a fixed position, so a swap such as playnum with downnum
	 * compiles and stores each value in the wrong field. A new field must be added at the matching
	 * place in both the signature and the assignment list.
	 */
	public VideoModel(String id, String appid, String columnid, String cateid,
			String rid, String title, String stitle, String picture,
			String pictype, String playurl, String info, String videotype,
			String praisenum, String commentnum, String playnum,
			String downnum, String favoritenum, String viewnum,
			String sharenum, String isvip, String videosource,
			String isrecommend, String labeltitle, String ordernum,
			String api, String codedUrl, String codedstatus,
			String auditmessage, String auditstatus, String createddate,
			String updateddate) {
		super();
		this.id = id;
		this.appid = appid;
		this.columnid = columnid;
		this.cateid = cateid;
		this.rid = rid;
		this.title = title;
		this.stitle = stitle;
		this.picture = picture;
		this.pictype = pictype;
		this.playurl = playurl;
		this.info = info;
		this.videotype = videotype;
		this.praisenum = praisenum;
		this.commentnum = commentnum;
		this.playnum = playnum;
		this.downnum = downnum;
		this.favoritenum = favoritenum;
		this.viewnum = viewnum;
		this.sharenum = sharenum;
		this.isvip = isvip;
		this.videosource = videosource;
		this.isrecommend = isrecommend;
		this.labeltitle = labeltitle;
		this.ordernum = ordernum;
		this.api = api;
		this.codedUrl = codedUrl;
		this.codedstatus = codedstatus;
		this.auditmessage = auditmessage;
		this.auditstatus = auditstatus;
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
	public String getRid() {
		return rid;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getStitle() {
		return stitle;
	}
	public void setStitle(String stitle) {
		this.stitle = stitle;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getPictype() {
		return pictype;
	}
	public void setPictype(String pictype) {
		this.pictype = pictype;
	}
	public String getPlayurl() {
		return playurl;
	}
	public void setPlayurl(String playurl) {
		this.playurl = playurl;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getVideotype() {
		return videotype;
	}
	public void setVideotype(String videotype) {
		this.videotype = videotype;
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
	public String getPlaynum() {
		return playnum;
	}
	public void setPlaynum(String playnum) {
		this.playnum = playnum;
	}
	public String getDownnum() {
		return downnum;
	}
	public void setDownnum(String downnum) {
		this.downnum = downnum;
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
	public String getVideosource() {
		return videosource;
	}
	public void setVideosource(String videosource) {
		this.videosource = videosource;
	}
	public String getIsrecommend() {
		return isrecommend;
	}
	public void setIsrecommend(String isrecommend) {
		this.isrecommend = isrecommend;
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
	public String getApi() {
		return api;
	}
	public void setApi(String api) {
		this.api = api;
	}
	public String getCodedUrl() {
		return codedUrl;
	}
	public void setCodedUrl(String codedUrl) {
		this.codedUrl = codedUrl;
	}
	public String getCodedstatus() {
		return codedstatus;
	}
	/**
	 * Encoding status is plain text set independently of codedUrl; setting one does not update the
	 * other.
	 */
	public void setCodedstatus(String codedstatus) {
		this.codedstatus = codedstatus;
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
	public void setAuditstatus(String auditstatus) {
		this.auditstatus = auditstatus;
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
