/*
 * Answer to AVRegister, posted by AVService and passed by AVManager to its callback; message
 * carries failure text.
 */
package com.solveren.weilian.plugins.av.event;

/**
 * AVInit结果
 */
public class AVRegisterResult {
	
	public enum Status { SUCCESS, FAIL };
	public Status status;
	public String message;
	
	public AVRegisterResult(Status status) {
		this.status = status;
	}
	
	public AVRegisterResult(Status status, String message) {
		this.status = status;
		this.message = message;
	}

}
