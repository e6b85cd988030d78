/*
 * Holds one whisper post: its text, an optional image and an optional voice clip (each described
 * by a type and a URL), four counters and two dates. All values are Strings as received, and
 * nothing here parses or checks them.
 */
package com.fenberen.fchelper.bean;

/**
 * One whisper (私语) post, as whisper/getList and the whisper table hold it.
 */
public class WhisperModel {

	/**
	 * The value that apiWhisperAdd and apiWhisperDelete send as "id" to name the post.
	 */
	private String id;
	private String appid;
	private String columnid;
	private String content;//HTML escaped
	/**
	 * Paired with imgurl. apiWhisperList sends an imgtype as a filter and apiWhisperAdd sends it
	 * with the post.
	 */
	private String imgtype;
	private String imgurl;
	/**
	 * Paired with voiceurl in the same way imgtype is paired with imgurl, both as a list filter
	 * and on add.
	 */
	private String voicetype;
	private String voiceurl;
	/**
	 * The counters are text, so they must be parsed before any arithmetic, for example to show the
	 * count plus one after a like.
	 */
	private String praisenum;//点赞数量
	private String commentnum;//评论数量
	private String favoritenum;//收藏数量
	private String sharenum;//分享次数
	/**
	 * Both dates are kept as the raw text from the reply or table; no format is enforced.
	 */
	private String createddate;
	private String updateddate;

	public WhisperModel() {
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImgtype() {
		return imgtype;
	}
	public void setImgtype(String imgtype) {
		this.imgtype = imgtype;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getVoicetype() {
		return voicetype;
	}
	public void setVoicetype(String voicetype) {
		this.voicetype = voicetype;
	}
	public String getVoiceurl() {
		return voiceurl;
	}
	public void setVoiceurl(String voiceurl) {
		this.voiceurl = voiceurl;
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
	public String getSharenum() {
		return sharenum;
	}
	public void setSharenum(String sharenum) {
		this.sharenum = sharenum;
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
