/*
 * Response that wraps the department tree. data holds the top-level Department nodes, each
 * carrying its own children, and stays null until set.
 */
package com.solveren.weilian.plugins.im.models.response;

import com.solveren.weilian.basic.models.base.BaseResponse;
import com.solveren.weilian.plugins.im.models.Department;

import java.util.List;

/**
 * 组织架构部门树响应
 */
public class DepartmentTreeResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	private List<Department> data;

	public List<Department> getData() {
		return data;
	}

	public void setData(List<Department> data) {
		this.data = data;
	}
}
