/*
 * Mutable data holder with public fields; params is an int that starts at 0, and hasNew, headLine
 * and seperate all start false.
 */
package com.solveren.weilian.plugins.im.models;

public class FixedVO {
	public String icon;
	public String name;
	public String pageClass;
	public int params;
	public boolean hasNew;
	public boolean headLine;
	public boolean seperate;
}
