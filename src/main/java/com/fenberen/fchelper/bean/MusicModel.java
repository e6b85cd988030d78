/*
 * Holds one music item's data as plain String values, with no logic beyond storing and returning
 * them. An instance is filled either by the no-argument constructor and then setters, or all at
 * once by the 26-argument constructor. Each getter returns whatever was last stored, including
 * null. Counts, flags and dates are all kept as text, so any arithmetic, comparison or date
 * handling must parse them where they are used.
 */
package com.fenberen.fchelper.bean;

/**
 * There is no equals or hashCode override, so two instances with the same field values are unequal
 * under equals, which falls back to identity.
 */
public class MusicModel {

	/**
	 * Every field is a String, including the ids, and nothing here checks that an id is numeric or
	 * non-empty.
	 */
	private String id;
	private String columnid;
	private String cateid;
	private String rid;
	private String title;
	private String songurl;
	/**
	 * Stored as text rather than boolean, so a check must compare strings; null and an empty
	 * string stay distinct, because nothing here normalizes them.
	 */
	private String auto_play;
	private String actorname;//'演唱者'
	private String albumname;//'专辑名'
	private String coverurl;//'封面缩略图路径'
	private String song_lyric;//'歌词路径'
	private String info;//'简介'
	private String ringstatus;//'是否为铃音'
	/**
	 * The count fields from here down hold text, so moving one from "41" to "42" means parsing,
	 * incrementing and storing the new string through the matching setter.
	 */
	private String praisenum;//'点赞数量'
	private String commentnum;//'评论数量'
	private String downnum;//'下载数量'
	private String playnum;//'播放数量'
	private String favoritenum;//'收藏数量'
	private String viewnum;//'结点的播出次数'
	private String sharenum;//'分享次数'
	private String isvip;//是否为vip
	private String label;//结点的索引标签
	private String ordernum;//排流顺序
	private String operator;//操作员
	/**
	 * Dates are raw strings with no enforced format; ordering them as strings matches time order
	 * only if every value uses the same fixed-width layout.
	 */
	private String createddate;//增加时间
	private String updateddate;//更新时间
	/**
	 * Leaves every field null until a setter runs.
	 */
	public MusicModel() {
	}
	/**
	 * Arguments are positional and all of type String, so swapping two, such as praisenum and
	 * commentnum, still compiles and stores each value in the other's field. When a field is added
	 * or removed, keep this order identical to the assignments below.
	 */
	public MusicModel(String id, String columnid, String cateid, String rid,
			String title, String songurl, String auto_play, String actorname,
			String albumname, String coverurl, String song_lyric, String info,
			String ringstatus, String praisenum, String commentnum,
			String downnum, String playnum, String favoritenum,
			String viewnum, String sharenum, String isvip, String label,
			String ordernum, String operator, String createddate,
			String updateddate) {
		super();
		this.id = id;
		this.columnid = columnid;
		this.cateid = cateid;
		this.rid = rid;
		this.title = title;
		this.songurl = songurl;
		this.auto_play = auto_play;
		this.actorname = actorname;
		this.albumname = albumname;
		this.coverurl = coverurl;
		this.song_lyric = song_lyric;
		this.info = info;
		this.ringstatus = ringstatus;
		this.praisenum = praisenum;
		this.commentnum = commentnum;
		this.downnum = downnum;
		this.playnum = playnum;
		this.favoritenum = favoritenum;
		this.viewnum = viewnum;
		this.sharenum = sharenum;
		this.isvip = isvip;
		this.label = label;
		this.ordernum = ordernum;
		this.operator = operator;
		this.createddate = createddate;
		this.updateddate = updateddate;
	}
	public String getId() {
		return id;
	}
	/**
	 * Setters store the argument unchanged, with no null check or trimming, so the matching getter
	 * returns exactly what was passed.
	 */
	public void setId(String id) {
		this.id = id;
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
	public String getSongurl() {
		return songurl;
	}
	public void setSongurl(String songurl) {
		this.songurl = songurl;
	}
	/**
	 * Accessor names keep the field's underscore, so bean-style property lookup sees auto_play and
	 * song_lyric rather than camel-case names.
	 */
	public String getAuto_play() {
		return auto_play;
	}
	public void setAuto_play(String auto_play) {
		this.auto_play = auto_play;
	}
	public String getActorname() {
		return actorname;
	}
	public void setActorname(String actorname) {
		this.actorname = actorname;
	}
	public String getAlbumname() {
		return albumname;
	}
	public void setAlbumname(String albumname) {
		this.albumname = albumname;
	}
	public String getCoverurl() {
		return coverurl;
	}
	public void setCoverurl(String coverurl) {
		this.coverurl = coverurl;
	}
	public String getSong_lyric() {
		return song_lyric;
	}
	public void setSong_lyric(String song_lyric) {
		this.song_lyric = song_lyric;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getRingstatus() {
		return ringstatus;
	}
	public void setRingstatus(String ringstatus) {
		this.ringstatus = ringstatus;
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
	public String getDownnum() {
		return downnum;
	}
	public void setDownnum(String downnum) {
		this.downnum = downnum;
	}
	public String getPlaynum() {
		return playnum;
	}
	public void setPlaynum(String playnum) {
		this.playnum = playnum;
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
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getOrdernum() {
		return ordernum;
	}
	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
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
