/*
 * A node of the department tree carried in DepartmentTreeResponse. Nested nodes of the same type
 * sit in children, so a whole tree hangs off the top-level list.
 */
package com.solveren.weilian.plugins.im.models;

import com.solveren.weilian.basic.models.base.BaseModel;

import java.util.List;

/**
 * 组织架构部门节点
 */
public class Department extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String cdptid;
	private String cdptnm;
	/**
	 * No default list is created, so this stays null until set.
	 */
	private List<Department> children;

	public String getCdptid() {
		return cdptid;
	}

	public void setCdptid(String cdptid) {
		this.cdptid = cdptid;
	}

	public String getCdptnm() {
		return cdptnm;
	}

	public void setCdptnm(String cdptnm) {
		this.cdptnm = cdptnm;
	}

	public List<Department> getChildren() {
		return children;
	}

	public void setChildren(List<Department> children) {
		this.children = children;
	}

}
