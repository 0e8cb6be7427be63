/*
 * Empty Serializable root for model beans, with a fixed serialVersionUID.
 */
package com.solveren.weilian.basic.models.base;

import java.io.Serializable;

/**
 * 实体基类（可序列化，用于缓存）
 */
public class BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
}
