/*
 * Carries a registration reply: the BaseResponse fields plus one RegisterData payload. CPlugin's
 * exit flow also uses this type to hold the server's logout reply.
 */
package com.solveren.weilian.basic.models.response;

import com.solveren.weilian.basic.models.RegisterData;
import com.solveren.weilian.basic.models.base.BaseResponse;

/**
 * 注册响应实体
 */
public class RegisterResponse extends BaseResponse{

    private static final long serialVersionUID = 1558519098003834275L;

    private RegisterData data;

	public RegisterData getData() {
		return data;
	}

	public void setData(RegisterData data) {
		this.data = data;
	}
	
	

}
