/*
 * Request body for the organisation service. One OrganizeBean carries either the tree level for
 * fetching the department tree or a department id for fetching that department's employees.
 */
package com.solveren.weilian.plugins.im.models;

import com.solveren.weilian.basic.models.base.BaseRequest;

/**
 * 组织架构请求体：dptBizAction.getDptTree {CLevel} / dptBizAction.getEmpByDptId {CDptId}
 */
public class OrganizeRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;

	private OrganizeBean data;

	public OrganizeBean getData() {
		return data;
	}

	public void setData(OrganizeBean data) {
		this.data = data;
	}

	public static class OrganizeBean {
		private String CLevel;
		private String CDptId;

		public String getCLevel() {
			return CLevel;
		}

		public void setCLevel(String CLevel) {
			this.CLevel = CLevel;
		}

		public String getCDptId() {
			return CDptId;
		}

		public void setCDptId(String CDptId) {
			this.CDptId = CDptId;
		}
	}
}
