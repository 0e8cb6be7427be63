/*
 * Carries a login reply: the shared BaseResponse fields plus one LoginRowData payload, which is
 * read and written through getData and setData.
 */
package com.solveren.weilian.basic.models.response;

import com.solveren.weilian.basic.models.LoginRowData;
import com.solveren.weilian.basic.models.base.BaseResponse;

public class LoginResponse extends BaseResponse{
	 private static final long serialVersionUID = 6981415186592310924L;
	    private LoginRowData data;

		public LoginRowData getData() {
			return data;
		}

		public void setData(LoginRowData data) {
			this.data = data;
		}
	
}
