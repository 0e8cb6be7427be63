/*
 * Declares no fields beyond BaseModel, only its serialVersionUID.
 */
package com.solveren.weilian.basic.models;

import com.solveren.weilian.basic.models.base.BaseModel;

/**
 * 婚姻状况
 */
public class CMrg extends BaseModel {
	private static final long serialVersionUID = 1L;

}
