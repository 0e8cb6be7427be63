/*
 * Adds no fields or behaviour of its own to ProgramSecondInfo.
 */
package com.solveren.weilian.plugins.video.models;

/**
 * 按类型推荐的节目（字段同ProgramSecondInfo）
 */
public class ProgramRecommendInfo extends ProgramSecondInfo {
	private static final long serialVersionUID = 1L;
}
