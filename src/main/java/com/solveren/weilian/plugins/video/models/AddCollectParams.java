/*
 * Carries the url, appCode and sessionId inherited from CheckCollectParams, plus the descriptive
 * fields a new favourite needs. All values are strings, unset ones stay null, and there is no
 * validation.
 */
package com.solveren.weilian.plugins.video.models;

/**
 * 添加收藏
 */
public class AddCollectParams extends CheckCollectParams {
	private String urlType;
	private String typeCode;
	private String name;
	private String remark;
	private String icon;

	public String getUrlType() {
		return urlType;
	}

	public void setUrlType(String urlType) {
		this.urlType = urlType;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
