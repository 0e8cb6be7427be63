package com.speedtong.sdk;

/**
 * Stand-in for the vendor VoIP SDK's capture rotation setting (see ECDevice).
 */
public enum Rotate {
	Rotate_Auto, Rotate_0, Rotate_90, Rotate_180, Rotate_270
}
