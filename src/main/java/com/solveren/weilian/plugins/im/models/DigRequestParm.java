/*
 * Mutable bundle of a dig request's inputs together with its listener; position has the same int
 * type that both IdigRequestResultListener callbacks take.
 */
package com.solveren.weilian.plugins.im.models;

import com.solveren.weilian.plugins.im.inter.IdigRequestResultListener;

public class DigRequestParm {
	public IdigRequestResultListener digRequestResultListener;
	public String cuserid;
	public String socialId;
	public String cType;
	public int position;
}
