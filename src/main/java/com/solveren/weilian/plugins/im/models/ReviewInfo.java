/*
 * One like or comment entry on a social post, stored in both favorlist and reviewlist of
 * SocialInfo. Both kinds of entry use the same four string fields.
 */
package com.solveren.weilian.plugins.im.models;

import com.solveren.weilian.basic.models.base.BaseModel;

/**
 * 朋友圈点赞/评论记录
 */
public class ReviewInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String cuserid;
	private String ccnm;
	private String cnickname;
	private String ccnt;

	public String getCuserid() {
		return cuserid;
	}

	public void setCuserid(String cuserid) {
		this.cuserid = cuserid;
	}

	public String getCcnm() {
		return ccnm;
	}

	public void setCcnm(String ccnm) {
		this.ccnm = ccnm;
	}

	public String getCnickname() {
		return cnickname;
	}

	public void setCnickname(String cnickname) {
		this.cnickname = cnickname;
	}

	public String getCcnt() {
		return ccnt;
	}

	public void setCcnt(String ccnt) {
		this.ccnt = ccnt;
	}

}
