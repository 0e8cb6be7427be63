/*
 * Public fields only: unset strings stay null, and page_no and page_size default to 0.
 */
package com.solveren.weilian.plugins.video.models;

/**
 * 视频接口的data参数（转为JSON）
 */
public class ParamBean {
	public String type;
	public String program_id;
	public String video_id;
	public String user_id;
	public String sessionId;
	public String comments;
	public String keyword;
	public String channel_name;
	public int page_no;
	public int page_size;
}
