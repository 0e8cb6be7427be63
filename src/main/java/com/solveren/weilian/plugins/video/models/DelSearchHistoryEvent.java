package com.solveren.weilian.plugins.video.models;

/**
 * 删除了一条搜索记录
 */
public class DelSearchHistoryEvent {
}
