/*
 * Result of a social publish, like or comment, carrying only the BaseResponse fields.
 */
package com.solveren.weilian.plugins.im.models.response;

import com.solveren.weilian.basic.models.base.BaseResponse;

/**
 * 朋友圈发布/点赞/评论响应（status "0" 成功）
 */
public class SocialResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
}
