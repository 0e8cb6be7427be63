package com.speedtong.sdk;

/**
 * Stand-in for the vendor VoIP SDK's error report (see ECDevice).
 */
public class ECError {
	public String errorCode;
	public String errorMsg;

	public ECError(String errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}
}
