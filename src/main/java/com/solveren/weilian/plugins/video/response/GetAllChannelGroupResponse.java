/*
 * A Serializable holder of one group's list of Channel objects. The list is stored and returned as
 * given, with no copy and no null check.
 */
package com.solveren.weilian.plugins.video.response;

import com.solveren.weilian.plugins.video.models.Channel;

import java.io.Serializable;
import java.util.List;

/**
 * 一个直播频道分组
 */
public class GetAllChannelGroupResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<Channel> channels;

	public List<Channel> getChannels() {
		return channels;
	}

	public void setChannels(List<Channel> channels) {
		this.channels = channels;
	}
}
