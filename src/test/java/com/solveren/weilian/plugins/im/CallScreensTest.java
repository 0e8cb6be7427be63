/*
 * Drives the app's call screens end to end under Robolectric. aliceAndBob logs alice into her IM
 * home and builds bob's phone as an ECVoipCallManager whose listener appends every call event to
 * heard. Each test then opens a call screen, either from a chat button through open or from an
 * incoming ring through aliceRings, and steers the call from bob's side. bob's phone learns of a
 * call through a broadcast that bobRings reads. Every opened screen is kept in screen so that
 * hangUp can destroy it. Assertions read screen text, visibility, AudioManager state and the
 * ordered events in heard, while waitFor and later pump the main looper.
 */
package com.solveren.weilian.plugins.im;

import static com.solveren.weilian.basic.ui.activity.AccountTestSupport.waitFor;
import static com.solveren.weilian.plugins.im.ChatScreensTest.bodies;
import static com.solveren.weilian.plugins.im.ChatScreensTest.openFirstSession;
import static com.solveren.weilian.plugins.im.IMMainActivityTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.weilian.plugins.im.ui.activity.IMChatActivity;
import com.solveren.weilian.plugins.im.ui.activity.IMMainActivity;
import com.solveren.weilian.plugins.im.ui.activity.ccp.CCPCallInActivity;
import com.solveren.weilian.plugins.im.ui.activity.ccp.CCPCallOutActivity;
import com.solveren.weilian.plugins.im.ui.activity.ccp.CCPVideoActivity;
import com.speedtong.sdk.ECDevice;
import com.speedtong.sdk.ECInitialize;
import com.speedtong.sdk.ECVoipCallManager;
import com.speedtong.sdk.VoipCall;
import com.speedtong.sdk.core.voip.listener.OnVoipListener;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Voice and video calls between alice's phone (the app, logged in, its VoIP login made by AVService) and
 * bob's: his phone is a plain client of the VoIP stand-in, logged in on its switchboard with his account;
 * it rings by a broadcast and what it hears is kept in heard.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest extends IMHomeTestSupport {
	/**
	 * Action of the broadcast that bob's PendingIntent sends when his phone rings; bobRings checks
	 * that each ring carries it.
	 */
	private static final String RING = "bob.ring";

	/**
	 * User ids returned by user(); voip() turns them into VoIP accounts.
	 */
	String alice, bob;
	/**
	 * bob's own XMPP connection, used to greet alice and to receive her quick-reply text.
	 */
	XMPPTCPConnection bobDevice;
	/**
	 * bob's VoIP client, built in aliceAndBob and logged out in hangUp after every test.
	 */
	ECVoipCallManager bobPhone;
	/**
	 * Id of the call on bob's side, taken from bobRings or from his own makeCall; accepting,
	 * releasing or switching the call needs it.
	 */
	String bobsCall;
	/**
	 * Events in arrival order; a copy-on-write list, so the test thread can iterate it while the
	 * listener adds to it.
	 */
	final List<String> heard = new CopyOnWriteArrayList<String>();
	/**
	 * Controller of the open call screen; a test that destroys the screen itself must set this to
	 * null so hangUp does not destroy it twice.
	 */
	ActivityController<? extends Activity> screen;

	/** The call screen goes first, so that no call ending at teardown still reaches it. */
	@After
	public void hangUp() {
		if (screen != null) {
			screen.destroy();
			screen = null;
		}
		// Null when a test failed before aliceAndBob built the phone.
		if (bobPhone != null) {
			bobPhone.logout();
		}
	}

	/**
	 * Replaces the first character of an IM user id with 8, so 13900000002 becomes 83900000002;
	 * the tests expect the app to derive caller and callee accounts the same way.
	 */
	static String voip(String userId) {
		return "8" + userId.substring(1);
	}

	/** alice logged in at her IM home; bob's phone on the VoIP switchboard. */
	IMMainActivity aliceAndBob() throws Exception {
		alice = user("13900000001", "阿丽");
		bob = user("13900000002", "李波");
		bobDevice = device(bob);
		// The home activity also serves as the context for bob's PendingIntent below.
		IMMainActivity home = openIMHome("13900000001").get();
		ECInitialize login = new ECInitialize();
		login.setSid(voip(bob));
		// Request code 0 and no flags; bobRings finds this intent among the broadcasts the
		// application recorded.
		login.setPendingIntent(PendingIntent.getBroadcast(home, 0, new Intent(RING), 0));
		login.setOnECVoipListener(new OnVoipListener() {
			public void onCallEvents(VoipCall call) {
				// Appends the reason only when it is nonzero, so a plain answer reads
				// ECallAnswered while a decline with 175603 reads ECallFailed 175603, as the
				// quick-reply test expects.
				heard.add(call.getEcCallState() + (call.getReason() == 0 ? "" : " " + call.getReason()));
			}

			// Media failures, DTMF and firewall events are ignored because no test asserts on
			// them.
			public void onCallMediaInitFailed(String callId, int reason) {
			}

			public void onCallVideoRatioChanged(String callId, int width, int height) {
				// The camera-switch test waits for this entry as video 320x240.
				heard.add("video " + width + "x" + height);
			}

			public void onDtmfReceived(String callId, char dtmf) {
			}

			public void onFirewallPolicyEnabled() {
			}

			public void onSwitchCallMediaTypeRequest(String callId, ECDevice.CallType type) {
				// The type's toString gives the entry its name, for example switch to VOICE.
				heard.add("switch to " + type);
			}

			public void onSwitchCallMediaTypeResponse(String callId, ECDevice.CallType type) {
			}
		});
		bobPhone = new ECVoipCallManager(login);
		return home;
	}

	/** alice's chat with bob, opened from the session his greeting made, once it knows his VoIP account. */
	IMChatActivity chatWithBob() throws Exception {
		IMMainActivity home = aliceAndBob();
		// bob's greeting creates the session row that openFirstSession waits for and then opens.
		send(bobDevice, alice, "你好");
		IMChatActivity chat = openFirstSession(home);
		waitFor(() -> "李波".equals(text(chat, R.id.tv_title_bar_title)));
		return chat;
	}

	/** The call screen the chat's button opens. */
	<T extends Activity> T open(IMChatActivity chat, int button, Class<T> type) {
		// Under Robolectric the click only records the started intent, so the screen is built from
		// that intent by hand.
		chat.findViewById(button).performClick();
		Intent call = shadowOf(chat).getNextStartedActivity();
		assertEquals(type.getName(), call.getComponent().getClassName());
		// setup() runs the activity through create and resume, so the screen is live before it is
		// returned.
		ActivityController<T> opened = Robolectric.buildActivity(type, call).setup();
		// The screen is stored before returning, so hangUp destroys it even if a later assertion
		// fails.
		screen = opened;
		return opened.get();
	}

	/** bob's phone rings: the call id its PendingIntent was filled with; checks who calls and how. */
	String bobRings(ECDevice.CallType type) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Polls until any broadcast is recorded; the ring is then the first one.
		waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
		Intent ring = shadowOf(app).getBroadcastIntents().get(0);
		// Clearing the record lets a later bobRings in the same test wait for a fresh ring.
		shadowOf(app).clearBroadcastIntents();
		assertEquals(RING, ring.getAction());
		// The caller extra must be alice's VoIP account, for example 83900000001.
		assertEquals(voip(alice), ring.getStringExtra("com.ccp.phone.caller"));
		assertEquals(type, ring.getSerializableExtra("com.ccp.phone.calltype"));
		// bob's acceptCall, rejectCall and releaseCall all take this id.
		return ring.getStringExtra("com.ccp.phone.callid");
	}

	/** bob's phone calls alice: her incoming screen, opened by the PendingIntent her login registered. */
	CCPCallInActivity aliceRings(ECDevice.CallType type) throws Exception {
		// The returned id is kept so the missed-call test can release the call.
		bobsCall = bobPhone.makeCall(type, voip(alice));
		// The one-element array keeps the intent once it is polled, because getNextStartedActivity
		// consumes it and a second poll would return null.
		Intent[] incoming = new Intent[1];
		waitFor(() -> incoming[0] != null
				|| (incoming[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(CCPCallInActivity.class.getName(), incoming[0].getComponent().getClassName());
		// Assigned to screen so that teardown destroys it.
		screen = Robolectric.buildActivity(CCPCallInActivity.class, incoming[0]).setup();
		CCPCallInActivity call = (CCPCallInActivity) screen.get();
		// Waits until the screen shows bob's display name as the caller.
		waitFor(() -> "李波".equals(text(call, R.id.layout_callin_number)));
		return call;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Advances the main looper's clock by this many seconds and runs any delayed posts that fall
	 * due, such as a screen's delayed finish.
	 */
	static void later(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void aVoiceCallFromTheChatRingsBobWhoAnswersAndHangsUp() throws Exception {
		IMChatActivity chat = chatWithBob();
		CCPCallOutActivity call = open(chat, R.id.chat_add_voice, CCPCallOutActivity.class);
		bobsCall = bobRings(ECDevice.CallType.VOICE);
		// While bob's phone rings, the status line shows the waiting text.
		waitFor(() -> "等待对方接听…".equals(text(call, R.id.layout_callin_duration)));
		bobPhone.acceptCall(bobsCall);
		// The chronometer appearing marks the call as connected.
		waitFor(() -> shown(call, R.id.chronometer));
		// On a call bob receives, his listener hears only the answer.
		assertEquals(Arrays.asList("ECallAnswered"), heard);
		bobPhone.releaseCall(bobsCall);
		waitFor(() -> "通话结束".equals(text(call, R.id.layout_callin_duration)));
		// The screen finishes after a delay, so three seconds of looper time pass before the
		// check.
		later(3);
		assertTrue(call.isFinishing());
		// The ended call is written into the chat as a record with its duration.
		waitFor(() -> bodies(chat).contains("[语音通话]通话时长 00:00"));
	}

	@Test
	public void anIncomingCallOpensTheIncomingScreenWhichAnswersThenHangsUp() throws Exception {
		// The session list is taken now so the test can later see the call record create bob's
		// session.
		ListView sessions = (ListView) aliceAndBob().findViewById(R.id.im_message_listview);
		CCPCallInActivity call = aliceRings(ECDevice.CallType.VOICE);
		assertEquals("语音来电", text(call, R.id.call_type_tv));
		assertTrue(shown(call, R.id.call_receive_layout));
		call.findViewById(R.id.call_receive_btn).performClick();
		waitFor(() -> shown(call, R.id.layout_callin_mute) && !shown(call, R.id.call_receive_layout));
		// For bob's own outgoing call, his listener hears proceeding, then alerting, then the
		// answer, in that order.
		assertEquals(Arrays.asList("ECallProceeding", "ECallAlerting", "ECallAnswered"), heard);
		// On an answered call, the reject button hangs up.
		call.findViewById(R.id.call_reject_btn).performClick();
		waitFor(() -> "通话结束".equals(text(call, R.id.layout_callin_duration)));
		// Index 3 is the release that follows the three events above.
		assertEquals("ECallReleased", heard.get(3));
		later(3);
		assertTrue(call.isFinishing());
		// the call's record makes bob's session
		waitFor(() -> sessions.getAdapter().getCount() > sessions.getHeaderViewsCount());
	}

	@Test
	public void aCallBobDeclinesShowsRefusedAndStaysOpen() throws Exception {
		IMChatActivity chat = chatWithBob();
		CCPCallOutActivity call = open(chat, R.id.chat_add_voice, CCPCallOutActivity.class);
		// bob declines the ringing call with reason code 175603, and the screen must report it as
		// refused.
		bobPhone.rejectCall(bobRings(ECDevice.CallType.VOICE), 175603);
		waitFor(() -> "对方已拒绝".equals(text(call, R.id.layout_callin_duration)));
		later(3);
		// Unlike an ended call, a refused call does not finish after the delay; the screen stays
		// open until the user leaves it.
		assertTrue(!call.isFinishing());
		waitFor(() -> bodies(chat).contains("[语音通话]对方已拒绝"));
		// The reject button stays enabled, so it can close the screen.
		assertTrue(call.findViewById(R.id.call_reject_btn).isEnabled());
		call.findViewById(R.id.call_reject_btn).performClick();
		later(1);
		assertTrue(call.isFinishing());
	}

	@Test
	public void aVideoCallBobDeclinesCanBeLeftWithItsCancelButton() throws Exception {
		IMChatActivity chat = chatWithBob();
		CCPVideoActivity call = open(chat, R.id.chat_add_video, CCPVideoActivity.class);
		bobPhone.rejectCall(bobRings(ECDevice.CallType.VIDEO), 175603);
		waitFor(() -> "对方已拒绝".equals(text(call, R.id.layout_callin_duration)));
		// The video screen likewise keeps its cancel button usable after a refusal.
		assertTrue(call.findViewById(R.id.call_reject_btn).isEnabled());
		call.findViewById(R.id.call_reject_btn).performClick();
		later(1);
		assertTrue(call.isFinishing());
	}

	@Test
	public void callingSomeoneOfflineSaysSoAndCloses() throws Exception {
		IMChatActivity chat = chatWithBob();
		// With bob logged out, the call cannot reach him, so the screen reports him offline and
		// closes by itself after the delay.
		bobPhone.logout();
		CCPCallOutActivity call = open(chat, R.id.chat_add_voice, CCPCallOutActivity.class);
		waitFor(() -> "对方不在线或网络不稳定".equals(text(call, R.id.layout_callin_duration)));
		later(3);
		assertTrue(call.isFinishing());
		waitFor(() -> bodies(chat).contains("[语音通话]对方不在线"));
	}

	@Test
	public void aMissedCallIsRecordedInTheChatAndTappingItCallsBack() throws Exception {
		IMChatActivity chat = chatWithBob();
		CCPCallInActivity call = aliceRings(ECDevice.CallType.VOICE);
		// bob gives up before alice answers, which closes her incoming screen without any tap.
		bobPhone.releaseCall(bobsCall);
		waitFor(call::isFinishing);
		waitFor(() -> bodies(chat).contains("[语音通话]未接听，点击回拨"));
		// Tapping the bubble of the missed-call row starts an outgoing call to bob's VoIP account.
		ChatScreensTest.row(chat, bodies(chat).indexOf("[语音通话]未接听，点击回拨"))
				.findViewById(R.id.remote_user_msg_container).performClick();
		Intent again = shadowOf(chat).getNextStartedActivity();
		assertEquals(CCPCallOutActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(voip(bob), again.getStringExtra("VoIPInput"));
	}

	@Test
	public void aVideoCallSwitchesCameraAndBobGetsTheNewPicture() throws Exception {
		// Robolectric reports no cameras unless they are registered; a back camera at index 0 and
		// a front camera at index 1 give the screen something to switch between.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		IMChatActivity chat = chatWithBob();
		CCPVideoActivity call = open(chat, R.id.chat_add_video, CCPVideoActivity.class);
		bobPhone.acceptCall(bobRings(ECDevice.CallType.VIDEO));
		waitFor(() -> shown(call, R.id.video_surfaceview_layout) && shown(call, R.id.camera_switch));
		call.findViewById(R.id.camera_switch).performClick();
		// The toast names the back camera, so the call began on the front one.
		assertEquals("已切换至后置摄像头", ShadowToast.getTextOfLatestToast());
		// bob's listener then reports the 320x240 size of the new picture.
		waitFor(() -> heard.contains("video 320x240"));
	}

	@Test
	public void aVideoCallSwitchesToVoiceAndBobSwitchesItBack() throws Exception {
		IMChatActivity chat = chatWithBob();
		CCPVideoActivity call = open(chat, R.id.chat_add_video, CCPVideoActivity.class);
		bobsCall = bobRings(ECDevice.CallType.VIDEO);
		bobPhone.acceptCall(bobsCall);
		waitFor(() -> shown(call, R.id.extra_common_functions_layout));
		call.findViewById(R.id.camera_toggle_btn).performClick();
		// The toggle switches alice's side to voice at once, showing the user info and hiding the
		// video surface before bob hears the request.
		assertTrue(shown(call, R.id.user_info_layout) && !shown(call, R.id.video_surfaceview_layout));
		waitFor(() -> heard.contains("switch to VOICE"));
		// bob asking for video again brings alice's video surface back with no tap on her side.
		bobPhone.requestSwitchCallMediaType(bobsCall, ECDevice.CallType.VIDEO);
		waitFor(() -> shown(call, R.id.video_surfaceview_layout) && !shown(call, R.id.user_info_layout));
	}

	@Test
	public void muteAndSpeakerToggleDuringACall() throws Exception {
		IMChatActivity chat = chatWithBob();
		CCPCallOutActivity call = open(chat, R.id.chat_add_voice, CCPCallOutActivity.class);
		bobPhone.acceptCall(bobRings(ECDevice.CallType.VOICE));
		waitFor(() -> shown(call, R.id.chronometer));
		AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
		// Mute and hands-free are each tapped once; the second hands-free tap below turns only the
		// speaker off and leaves mute on.
		call.findViewById(R.id.layout_callin_mute).performClick();
		call.findViewById(R.id.layout_callin_handfree).performClick();
		assertTrue(audio.isMicrophoneMute() && audio.isSpeakerphoneOn());
		// While muted, the mute button's top compound drawable is the mute-on selector.
		assertEquals(R.drawable.im_selector_btn_mute_on, shadowOf(
				((TextView) call.findViewById(R.id.layout_callin_mute)).getCompoundDrawables()[1]).getCreatedFromResId());
		call.findViewById(R.id.layout_callin_handfree).performClick();
		assertTrue(audio.isMicrophoneMute() && !audio.isSpeakerphoneOn());
	}

	@Test
	public void aVideoCallPutsMuteSpeakerAndTheAudioModeBackWhenItEnds() throws Exception {
		IMChatActivity chat = chatWithBob();
		CCPVideoActivity call = open(chat, R.id.chat_add_video, CCPVideoActivity.class);
		bobsCall = bobRings(ECDevice.CallType.VIDEO);
		bobPhone.acceptCall(bobsCall);
		waitFor(() -> shown(call, R.id.extra_common_functions_layout));
		call.findViewById(R.id.layout_callin_mute).performClick();
		AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
		// Only mute was tapped, yet the speaker is also on, so the video call turned the speaker
		// on by itself.
		assertTrue(audio.isMicrophoneMute() && audio.isSpeakerphoneOn());
		bobPhone.releaseCall(bobsCall);
		waitFor(() -> "通话结束".equals(text(call, R.id.layout_callin_duration)));
		later(3);
		assertTrue(call.isFinishing());
		// The restored audio state is checked only after destroy, so the screen is destroyed here
		// and screen is nulled to keep hangUp from destroying it again.
		screen.destroy();
		screen = null;
		assertTrue(!audio.isMicrophoneMute() && !audio.isSpeakerphoneOn());
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
	}

	@Test
	public void aQuickReplyFromTheIncomingScreenTextsBobAndDeclines() throws Exception {
		aliceAndBob();
		// The collector is created before the call, so bob's phone misses no text that alice
		// sends.
		PacketCollector bobMessages = bobDevice.createPacketCollector(new PacketTypeFilter(Message.class));
		CCPCallInActivity call = aliceRings(ECDevice.CallType.VOICE);
		// The tips button opens a dialog; the first child of its content view holds the five quick
		// replies.
		call.findViewById(R.id.extra_tips_btn).performClick();
		ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(5, sheet.getChildCount());
		// Picking the first reply finishes the screen at once, declines the call with reason
		// 175603 and sends that reply to bob as a text.
		sheet.getChildAt(0).performClick();
		assertTrue(call.isFinishing());
		waitFor(() -> heard.contains("ECallFailed 175603"));
		Message[] reply = new Message[1];
		waitFor(() -> reply[0] != null || (reply[0] = (Message) bobMessages.pollResult()) != null);
		assertEquals("现在不方便接听，稍后给你回电", reply[0].getBody());
	}
}
