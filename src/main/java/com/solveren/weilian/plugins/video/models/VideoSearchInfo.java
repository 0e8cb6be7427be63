/*
 * An immutable event holding one keyword string, set at construction.
 */
package com.solveren.weilian.plugins.video.models;

/**
 * 点了一条搜索记录：按它再搜
 */
public class VideoSearchInfo {
	private String keyword;

	public VideoSearchInfo(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}
}
