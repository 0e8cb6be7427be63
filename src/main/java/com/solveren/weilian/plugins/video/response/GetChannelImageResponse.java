/*
 * Adds nothing of its own to PageInfoResponse beyond a serial version.
 */
package com.solveren.weilian.plugins.video.response;

/**
 * 直播频道的图标地址
 */
public class GetChannelImageResponse extends PageInfoResponse {
	private static final long serialVersionUID = 1L;
}
