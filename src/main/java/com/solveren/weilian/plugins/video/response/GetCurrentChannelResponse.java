/*
 * A Serializable holder of one schedule entry's name, start time and end time as strings. Nothing
 * here parses them into clock values, so callers convert the times themselves.
 */
package com.solveren.weilian.plugins.video.response;

import java.io.Serializable;

/**
 * 节目单上的一个节目（时间为"HH:mm:ss"）
 */
public class GetCurrentChannelResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String starttime;
	private String endtime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
}
