/*
 * Mutable record extending BaseModel in which every accessor stores or returns its field
 * unchanged, with no validation. firstLetter is set independently: nothing here derives it from
 * ccnm or cnickname, so the caller must keep it in step with them.
 */
package com.solveren.weilian.plugins.im.models;

import com.solveren.weilian.basic.models.base.BaseModel;

public class Employee extends BaseModel{
	/**
	 * Read only by Java serialization; changing it makes Employee data written under the old value
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 3777104861379707492L;

	private String csex;
	
	private String firstLetter;
	
	private String ccnm;
	
	private String cnickname;
	
	private String cuserid;
	
	/**
	 * A primitive, so a new Employee starts unselected (false). FriendBean's Boolean field, by
	 * contrast, starts as null.
	 */
	private boolean selected;

	private String cimgurl;

	public String getCsex() {
		return csex;
	}

	public void setCsex(String csex) {
		this.csex = csex;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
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

	public String getCuserid() {
		return cuserid;
	}

	public void setCuserid(String cuserid) {
		this.cuserid = cuserid;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getCimgurl() { return cimgurl; }

	public void setCimgurl(String cimgurl) { this.cimgurl = cimgurl; }

}
