package com.solveren.weilian.plugins.video.models;

/**
 * 按地址删除收藏
 */
public class DelCollectParams extends CheckCollectParams {
}
