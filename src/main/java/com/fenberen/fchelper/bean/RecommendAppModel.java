/*
 * A data holder for one recommended app. Each value is a String exactly as the reply or table
 * gives it. size, num and order are not parsed here, so sorting them as text puts "10" before "9".
 */
package com.fenberen.fchelper.bean;

/**
 * One recommended app, as apps/recommend and the recommendapp table hold it.
 */
public class RecommendAppModel {

	/**
	 * id and appid are separate fields, set and read independently of each other.
	 */
	private String id;
	private String appid;
	private String name;
	private String downurl;
	private String size;
	private String icon;
	private String desc;
	private String num;
	private String order;

	public RecommendAppModel() {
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDownurl() {
		return downurl;
	}
	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
}
