/*
 * A Serializable holder of one ad's image source, name, linked id and anthology type, all strings,
 * so it can travel inside an Intent or Bundle.
 */
package com.solveren.weilian.plugins.video.models;

import java.io.Serializable;

/**
 * 首页广告：图片、标题、链接的节目id
 */
public class AdImageInfo implements Serializable {
	/**
	 * A fixed serial version keeps serialized copies readable while the fields stay unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String adSource;
	private String adName;
	private String adLinkId;
	private String anthologyType;

	public String getAdSource() {
		return adSource;
	}

	public void setAdSource(String adSource) {
		this.adSource = adSource;
	}

	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public String getAdLinkId() {
		return adLinkId;
	}

	public void setAdLinkId(String adLinkId) {
		this.adLinkId = adLinkId;
	}

	public String getAnthologyType() {
		return anthologyType;
	}

	public void setAnthologyType(String anthologyType) {
		this.anthologyType = anthologyType;
	}
}
