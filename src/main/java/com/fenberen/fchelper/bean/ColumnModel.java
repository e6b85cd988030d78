/*
 * Holds one column's data, with public fields and matching getters and setters, so callers may use
 * either and both reach the same storage. Every value is a String except column_id, which is an
 * int.
 */
package com.fenberen.fchelper.bean;

public class ColumnModel {
	public ColumnModel() {
		super();
	}

	/**
	 * Arguments are assigned by position. Seven of the eight are String, so misordering them
	 * compiles without complaint.
	 */
	public ColumnModel(String app_id, int column_id, String column_name,
			String secpid, String secname, String style, String colorder,
			String colindex) {
		super();
		this.app_id = app_id;
		this.column_id = column_id;
		this.column_name = column_name;
		this.secpid = secpid;
		this.secname = secname;
		this.style = style;
		this.colorder = colorder;
		this.colindex = colindex;
	}

	/**
	 * The fields are public, so writes that skip the setters are possible. Under the no-arg
	 * constructor column_id reads 0 until it is set, and the other fields read null.
	 */
	public String app_id;
	public int column_id;
	public String column_name;
	public String secpid;
	public String secname;
	public String style;
	public String colorder;
	public String colindex;
	
	public String getApp_id() {
		return app_id;
	}
	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}
	public int getColumn_id() {
		return column_id;
	}
	public void setColumn_id(int column_id) {
		this.column_id = column_id;
	}
	public String getColumn_name() {
		return column_name;
	}
	public void setColumn_name(String column_name) {
		this.column_name = column_name;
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
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public String getColorder() {
		return colorder;
	}
	public void setColorder(String colorder) {
		this.colorder = colorder;
	}
	public String getColindex() {
		return colindex;
	}
	public void setColindex(String colindex) {
		this.colindex = colindex;
	}
}
