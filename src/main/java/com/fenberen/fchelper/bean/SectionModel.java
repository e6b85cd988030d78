package com.fenberen.fchelper.bean;

/**
 * One column (栏目) of an app, as apps/getSection and the section table hold it. Only music,
 * video, photo and whisper columns are kept by JsonParser.getSectionList.
 */
public class SectionModel {

	private String appid;
	private String columnid;
	private String secpid;
	private String secname;//music, video, photo or whisper
	private String name;//栏目名称
	private String style;
	private String order;
	private String index;

	public SectionModel() {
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
	public String getSecpid() {
		return secpid;
	}
	public void setSecpid(String secpid) {
		this.secpid = secpid;
	}
	public String getSecname() {
		return secname;
	}
	public void setSecname(String secname) {
		this.secname = secname;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public String getIndex() {
		return index;
	}
	public void setIndex(String index) {
		this.index = index;
	}
}
