/*
 * A plain holder filled by setters after parsing and read back through getters. Every field is a
 * String, including the entry count and the order, so any caller that needs a number parses it
 * itself.
 */
package com.fenberen.fchelper.bean;

/**
 * One category (分类) of an app's column, as the music, video and photo getCate replies and the
 * category table hold it.
 */
public class CategoryModel {

	private String total;//分类下的条目数
	/**
	 * Identifies the category within its appid and columnid; the addCate and deleteCate calls send
	 * all three together.
	 */
	private String cateid;
	private String catename;
	private String appid;
	private String columnid;
	private String cateorder;//"0"为默认分类
	/**
	 * Together with info, this is what the addCate calls post as "img".
	 */
	private String img;//分类图片url
	private String info;

	public CategoryModel() {
	}

	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getCateid() {
		return cateid;
	}
	public void setCateid(String cateid) {
		this.cateid = cateid;
	}
	public String getCatename() {
		return catename;
	}
	public void setCatename(String catename) {
		this.catename = catename;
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
	public String getCateorder() {
		return cateorder;
	}
	public void setCateorder(String cateorder) {
		this.cateorder = cateorder;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
}
