/*
 * Models the user-search reply as a nested object: data holds a ContactorData whose items list has
 * one SearchContactorData per match, read as response.getData().getItems(). Both getters return
 * null until set, so check each level before iterating.
 */
package com.solveren.weilian.basic.models.response;

import com.solveren.weilian.basic.models.base.BaseResponse;
import com.solveren.weilian.basic.models.SearchContactorData;
import java.util.List;

/**
 * 查找用户响应
 */
public class SearchContactorResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	private ContactorData data;

	public ContactorData getData() {
		return data;
	}

	public void setData(ContactorData data) {
		this.data = data;
	}

	public static class ContactorData implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private List<SearchContactorData> items;

		public List<SearchContactorData> getItems() {
			return items;
		}

		public void setItems(List<SearchContactorData> items) {
			this.items = items;
		}
	}
}
