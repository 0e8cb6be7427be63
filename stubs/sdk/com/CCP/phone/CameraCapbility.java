package com.CCP.phone;

/**
 * Stand-in for the vendor VoIP SDK's camera capture size (see CameraInfo).
 */
public class CameraCapbility {
	public int width;
	public int height;
	public int maxfps;

	public CameraCapbility(int width, int height, int maxfps) {
		this.width = width;
		this.height = height;
		this.maxfps = maxfps;
	}
}
