package com.CCP.phone;

/**
 * Stand-in for the vendor VoIP SDK's camera description (see com.speedtong.sdk.ECVoipSetManager):
 * index 1 is a front camera, 0 a back one; caps are the capture sizes it offers.
 */
public class CameraInfo {
	public int index;
	public CameraCapbility[] caps;
}
