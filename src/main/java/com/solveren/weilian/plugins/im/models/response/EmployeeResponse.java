/*
 * Response that lists the employees of one department as Employee objects in data, which stays
 * null until set.
 */
package com.solveren.weilian.plugins.im.models.response;

import com.solveren.weilian.basic.models.base.BaseResponse;
import com.solveren.weilian.plugins.im.models.Employee;

import java.util.List;

/**
 * 部门成员响应
 */
public class EmployeeResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	private List<Employee> data;

	public List<Employee> getData() {
		return data;
	}

	public void setData(List<Employee> data) {
		this.data = data;
	}
}
