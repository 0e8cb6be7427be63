/*
 * An empty BaseModel subclass that holds nothing but a serialVersionUID.
 */
package com.solveren.weilian.basic.models;

import com.solveren.weilian.basic.models.base.BaseModel;

/**
 * 职位
 */
public class CPost extends BaseModel {
	private static final long serialVersionUID = 1L;

}
