/*
 * A plain data holder for one app's record, kept entirely as text: thirty String fields, each
 * starting out null, with a getter and a setter for each and no logic between them. Callers build
 * it either empty and fill it field by field, or all at once through the thirty-argument
 * constructor. No field is validated, trimmed or converted, so a null or empty value passes
 * through unchanged and shows up only when a caller reads it. Nothing here links one field to
 * another.
 */
package com.fenberen.fchelper.bean;

public class AppModel {
	/**
	 * Leaves every field null, so a caller that skips a setter later reads null from the matching
	 * getter.
	 */
	public AppModel() {
		super();
	}

	/**
	 * Assigns the arguments in the same order as the fields are declared below. All thirty are
	 * String, so two swapped arguments still compile and silently land in the wrong fields; check
	 * the order by position when adding or moving a parameter.
	 */
	public AppModel(String appid, String publish, String app_type, String name,
			String version, String icon_512, String icon_114, String icon_72,
			String keywords, String status, String detail, String username,
			String createtime, String updatetime, String downurl,
			String down_ard, String down_ios, String qrcode, String appstatus,
			String options, String umkey, String weixin, String vipkey,
			String share, String recommended, String size, String advkey,
			String advsection, String menunum, String deployment_status) {
		super();
		this.appid = appid;
		this.publish = publish;
		this.app_type = app_type;
		this.name = name;
		this.version = version;
		this.icon_512 = icon_512;
		this.icon_114 = icon_114;
		this.icon_72 = icon_72;
		this.keywords = keywords;
		this.status = status;
		this.detail = detail;
		this.username = username;
		this.createtime = createtime;
		this.updatetime = updatetime;
		this.downurl = downurl;
		this.down_ard = down_ard;
		this.down_ios = down_ios;
		this.qrcode = qrcode;
		this.appstatus = appstatus;
		this.options = options;
		this.umkey = umkey;
		this.weixin = weixin;
		this.vipkey = vipkey;
		this.share = share;
		this.recommended = recommended;
		this.size = size;
		this.advkey = advkey;
		this.advsection = advsection;
		this.menunum = menunum;
		this.deployment_status = deployment_status;
	}

	/**
	 * The explicit null initialisers repeat Java's default and run before any constructor body, so
	 * the full constructor always overwrites them.
	 */
	private String appid = null;
	private String publish = null;
	private String app_type = null;
	private String name = null;
	private String version = null;
	private String icon_512 = null;
	private String icon_114 = null;
	private String icon_72 = null;
	private String keywords = null;
	private String status = null;
	private String detail = null;
	private String username = null;
	/**
	 * Both timestamps are kept as raw text with no format enforced, so sorting or comparing them
	 * needs parsing by the caller.
	 */
	private String createtime = null;
	private String updatetime = null;
	private String downurl = null;
	private String down_ard = null;
	private String down_ios = null;
	private String qrcode = null;
	private String appstatus = null;
	private String options = null;
	private String umkey = null;
	private String weixin = null;
	private String vipkey = null;
	private String share = null;
	private String recommended = null;
	/**
	 * Size is text as well; arithmetic on it needs a parse, which throws NumberFormatException if
	 * the stored value is not numeric.
	 */
	private String size = null;
	private String advkey = null;
	private String advsection = null;
	private String menunum = null;
	private String deployment_status = null;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getPublish() {
		return publish;
	}

	public void setPublish(String publish) {
		this.publish = publish;
	}

	/**
	 * Accessor names keep the fields' underscore spelling, so under JavaBeans naming the property
	 * names match the field names exactly, for example app_type and icon_512.
	 */
	public String getApp_type() {
		return app_type;
	}

	public void setApp_type(String app_type) {
		this.app_type = app_type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIcon_512() {
		return icon_512;
	}

	public void setIcon_512(String icon_512) {
		this.icon_512 = icon_512;
	}

	public String getIcon_114() {
		return icon_114;
	}

	public void setIcon_114(String icon_114) {
		this.icon_114 = icon_114;
	}

	public String getIcon_72() {
		return icon_72;
	}

	public void setIcon_72(String icon_72) {
		this.icon_72 = icon_72;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getDownurl() {
		return downurl;
	}

	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}

	public String getDown_ard() {
		return down_ard;
	}

	public void setDown_ard(String down_ard) {
		this.down_ard = down_ard;
	}

	public String getDown_ios() {
		return down_ios;
	}

	public void setDown_ios(String down_ios) {
		this.down_ios = down_ios;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public String getAppstatus() {
		return appstatus;
	}

	public void setAppstatus(String appstatus) {
		this.appstatus = appstatus;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public String getUmkey() {
		return umkey;
	}

	public void setUmkey(String umkey) {
		this.umkey = umkey;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getVipkey() {
		return vipkey;
	}

	public void setVipkey(String vipkey) {
		this.vipkey = vipkey;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public String getRecommended() {
		return recommended;
	}

	public void setRecommended(String recommended) {
		this.recommended = recommended;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getAdvkey() {
		return advkey;
	}

	public void setAdvkey(String advkey) {
		this.advkey = advkey;
	}

	public String getAdvsection() {
		return advsection;
	}

	public void setAdvsection(String advsection) {
		this.advsection = advsection;
	}

	public String getMenunum() {
		return menunum;
	}

	public void setMenunum(String menunum) {
		this.menunum = menunum;
	}

	/**
	 * This field, status and appstatus are three separate values; setting one never changes the
	 * others.
	 */
	public String getDeployment_status() {
		return deployment_status;
	}

	public void setDeployment_status(String deployment_status) {
		this.deployment_status = deployment_status;
	}
}
