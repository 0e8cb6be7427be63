/*
 * One post in the social feed, as listed in SocialListResponse. It carries author fields, a title,
 * a type code and a creation time, plus lists of content, images, links, likes and comments.
 */
package com.solveren.weilian.plugins.im.models;

import com.solveren.weilian.basic.models.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈动态：ctype 1 链接，2 图片，3 视频，9 其他；tcrttm 格式 yyyy-MM-dd HH:mm:ss
 */
public class SocialInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String cdistributionid;
	private String cuserid;
	private String cnickname;
	private String cimgurl;
	private String ctitle;
	/**
	 * Kept as a string, so compare it with "2" rather than the number 2.
	 */
	private String ctype;
	/**
	 * Stored as text and never parsed here, so any time arithmetic must parse it first.
	 */
	private String tcrttm;
	/**
	 * All five lists start empty rather than null, so a freshly built object can be iterated at
	 * once.
	 */
	private List<String> ccnt = new ArrayList<String>();
	private List<String> cimg = new ArrayList<String>();
	private List<String> curl = new ArrayList<String>();
	private List<ReviewInfo> favorlist = new ArrayList<ReviewInfo>();
	private List<ReviewInfo> reviewlist = new ArrayList<ReviewInfo>();

	public String getCdistributionid() {
		return cdistributionid;
	}

	public void setCdistributionid(String cdistributionid) {
		this.cdistributionid = cdistributionid;
	}

	public String getCuserid() {
		return cuserid;
	}

	public void setCuserid(String cuserid) {
		this.cuserid = cuserid;
	}

	public String getCnickname() {
		return cnickname;
	}

	public void setCnickname(String cnickname) {
		this.cnickname = cnickname;
	}

	public String getCimgurl() {
		return cimgurl;
	}

	public void setCimgurl(String cimgurl) {
		this.cimgurl = cimgurl;
	}

	public String getCtitle() {
		return ctitle;
	}

	public void setCtitle(String ctitle) {
		this.ctitle = ctitle;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public String getTcrttm() {
		return tcrttm;
	}

	public void setTcrttm(String tcrttm) {
		this.tcrttm = tcrttm;
	}

	public List<String> getCcnt() {
		return ccnt;
	}

	/**
	 * Replaces the list reference rather than its contents. Passing null makes the getter return
	 * null, which removes the empty-list guarantee.
	 */
	public void setCcnt(List<String> ccnt) {
		this.ccnt = ccnt;
	}

	public List<String> getCimg() {
		return cimg;
	}

	public void setCimg(List<String> cimg) {
		this.cimg = cimg;
	}

	public List<String> getCurl() {
		return curl;
	}

	public void setCurl(List<String> curl) {
		this.curl = curl;
	}

	public List<ReviewInfo> getFavorlist() {
		return favorlist;
	}

	public void setFavorlist(List<ReviewInfo> favorlist) {
		this.favorlist = favorlist;
	}

	public List<ReviewInfo> getReviewlist() {
		return reviewlist;
	}

	public void setReviewlist(List<ReviewInfo> reviewlist) {
		this.reviewlist = reviewlist;
	}

}
