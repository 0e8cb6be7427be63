/*
 * Adds only a serialVersionUID to BaseModel, so it carries no fields.
 */
package com.solveren.weilian.basic.models;

import com.solveren.weilian.basic.models.base.BaseModel;

/**
 * 学历
 */
public class CDgr extends BaseModel {
	private static final long serialVersionUID = 1L;

}
