/*
 * Event AVService posts on SDK connect, disconnect or kick-off; message holds the SDK error text
 * when there is one.
 */
package com.solveren.weilian.plugins.av.event;

public class AVConnectStatus {
	public enum Status { CONNECTING, CONNECTION, DISCONNECT, KICKEDOFF };
	public Status status;
	public String message;
	
	public AVConnectStatus(Status status) {
		this.status = status;
	}
	
	public AVConnectStatus(Status status, String message) {
		this.status = status;
		this.message = message;
	}
}
