package com.speedtong.sdk;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.SurfaceView;

import com.CCP.phone.CameraCapbility;
import com.CCP.phone.CameraInfo;

/**
 * Stand-in for the vendor VoIP SDK's media settings (see ECDevice). Cameras are the device's own
 * (front = index 1); mute and loudspeaker go to the AudioManager; no video is drawn or captured, but a
 * camera selected during a video call tells the other side its new picture size.
 */
public class ECVoipSetManager {

	private static final CameraCapbility[] CAPS = { new CameraCapbility(176, 144, 15),
			new CameraCapbility(320, 240, 15), new CameraCapbility(640, 480, 15) };

	private boolean mute;
	private boolean loudSpeaker;

	public CameraInfo[] getCameraInfos() {
		int count = Camera.getNumberOfCameras();
		CameraInfo[] infos = new CameraInfo[count];
		for (int i = 0; i < count; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			infos[i] = new CameraInfo();
			infos[i].index = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 0;
			infos[i].caps = CAPS;
		}
		return infos;
	}

	public ECDevice.CallType getCallType(String callId) {
		return ECDevice.getECVoipCallManager().getCallType(callId);
	}

	/** No video flows in the stand-in: nothing is drawn. */
	public void setVideoView(SurfaceView remote, SurfaceView local) {
	}

	/** No capture in the stand-in: the other side of a connected video call hears the chosen size. */
	public void selectCamera(int cameraIndex, int capabilityIndex, int fps, Rotate rotate, boolean force) {
		if (capabilityIndex >= 0 && capabilityIndex < CAPS.length) {
			ECDevice.getECVoipCallManager().videoSizeChanged(CAPS[capabilityIndex].width, CAPS[capabilityIndex].height);
		}
	}

	public void setMute(boolean on) {
		mute = on;
		AudioManager am = audio();
		if (am != null) {
			am.setMicrophoneMute(on);
		}
	}

	public boolean getMuteStatus() {
		return mute;
	}

	public void enableLoudSpeaker(boolean on) {
		loudSpeaker = on;
		AudioManager am = audio();
		if (am != null) {
			am.setSpeakerphoneOn(on);
		}
	}

	public boolean getLoudSpeakerStatus() {
		return loudSpeaker;
	}

	private AudioManager audio() {
		return ECDevice.appContext == null ? null
				: (AudioManager) ECDevice.appContext.getSystemService(Context.AUDIO_SERVICE);
	}
}
