/*
 * Mutable group record with public fields; count is an int and starts at 0 until it is set.
 */
package com.solveren.weilian.plugins.im.models;

public class GroupVO {
	public String owner;
	public String type;
	public String roomJid;
	public String name;
	public int count;
}
