package com.fenberen.fchelper.bean;

/**
 * One entry of the version list that the self-update check reads.
 */
public class UpdateModel {

	private String version;
	private String url;
	private String description;

	public UpdateModel() {
	}

	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
