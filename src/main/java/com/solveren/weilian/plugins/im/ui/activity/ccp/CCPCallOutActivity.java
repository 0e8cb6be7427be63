/*
 * Runs the screen for an outgoing voice call. It reads the call mode and target from the launching
 * intent, places the call through the ECDevice VoIP manager, and then reacts to SDK call events by
 * updating the state text, starting or stopping the chronometer, and closing the page. If the SDK
 * is not yet initialized, dialing waits until the registration callback reports a connection,
 * which calls initCall again. Call outcomes are saved as chat tips for the peer jid in the local
 * message store. The id kept in mCurrentCallId filters out events that belong to other calls.
 */
package com.solveren.weilian.plugins.im.ui.activity.ccp;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.speedtong.sdk.ECDevice;
import com.speedtong.sdk.VoipCall;
import com.speedtong.sdk.debug.ECLog4Util;
import com.speedtong.sdk.platformtools.VoiceUtil;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.im.entry.SEIMMessage;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.ccp.SDKCoreHelper;
import com.solveren.weilian.plugins.im.widgets.CircularImage;

public class CCPCallOutActivity extends CCPAudioVideoCallActivity implements View.OnClickListener{
	private static final String TAG = CCPCallOutActivity.class.getSimpleName();

	/**
	 * Set only in the non-VoIP modes, where the intent's VoIPInput extra holds a phone number
	 * rather than a VoIP account.
	 */
	private String mPhoneNumber;
	/**
	 * Filled only in voip_talk mode. While it is empty, saveTipsMessage writes nothing, so the
	 * other modes leave no chat record.
	 */
	private String userJid;

	private LinearLayout chromometerLayout;

	/**
	 * 通话状态显示
	 */
	private TextView mCallStateTips;

	/**
	 * 通话秒表控件
	 */
	private Chronometer mChronometer;

	/**
	 * 挂机按钮
	 */
	private ImageView mVHangUp;

	/**
	 * 外呼类型，VoIP呼叫
	 */
	private String mType = "";

	/**
	 * 延时关闭页面
	 */
	final Runnable finish = new Runnable() {
		// Kept as a field so the same instance can be posted with a 3 s delay and later withdrawn
		// by removeCallbacks when a declined or busy result should keep the page open.
		@Override
		public void run() {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_view_ccp_call_interface_layout);
		// The flags and call type are set before the wake lock, in-call mode and views are
		// prepared. initialize must run before initCall because it fills mType and the target that
		// initCall dials.
		isIncomingCall = false;
		mCallType = ECDevice.CallType.VOICE;
		initProwerManager();
		enterIncallMode();
		initResourceRefs();
		initialize();
		initCall();
		loadUserInfo();
	}

	private void initResourceRefs() {
		avatarView = (CircularImage) findViewById(R.id.layout_callin_photo);
		userNameView = (TextView) findViewById(R.id.layout_callin_number);
		mCallMute = (TextView) findViewById(R.id.layout_callin_mute);
		mCallHandFree = (TextView) findViewById(R.id.layout_callin_handfree);
		mVHangUp = (ImageButton) findViewById(R.id.call_reject_btn);
		mCallStateTips = (TextView) findViewById(R.id.layout_callin_duration);
		tipsTv = (TextView) findViewById(R.id.tips);
		// A network state of 1 shows the Wi-Fi tip and 2 shows the mobile-data tip. Any other
		// value leaves the tip view as the layout defines it, and the tip is hidden once the call
		// is answered.
		int network = SEIMSdkHelper.getNetworkState(this);
		if (network == 1) {
			tipsTv.setText(R.string.audio_tips_network_wifi);
			tipsTv.setVisibility(View.VISIBLE);
		} else if (network == 2) {
			tipsTv.setText(R.string.audio_tips_network_mobile);
			tipsTv.setVisibility(View.VISIBLE);
		}
		mChronometer = (Chronometer) findViewById(R.id.chronometer);
		chromometerLayout = (LinearLayout) findViewById(R.id.layout_chromometer);
		chronometerDetail = (TextView) findViewById(R.id.chronometer_detail);
		mCallMute.setOnClickListener(this);
		mCallHandFree.setOnClickListener(this);
		mVHangUp.setOnClickListener(this);
	}


	private void initialize() {
		// A missing extras bundle closes the page at once. In voip_talk mode an empty account also
		// closes it, while the other modes show the number as given.
		Intent intent = getIntent();
		if(intent != null ) {
			Bundle bundle = intent.getExtras();
			if(bundle == null) {
				finish();
				return;
			}
			mType = bundle.getString("mode");
			if(mType.equals("voip_talk")) {
				mVoipAccount = bundle.getString("VoIPInput");
				userJid = bundle.getString("userjid");
				if(!TextUtils.isEmpty(mVoipAccount)) {
					userNameView.setText(mVoipAccount);
				} else {
					finish();
				}
			} else {
				mPhoneNumber = bundle.getString("VoIPInput");
				userNameView.setText(mPhoneNumber);
			}
		}
	}

	private void initCall(){
		// When the SDK is not initialized, registration starts and this method returns.
		// onRegisterCallback calls it again on WHAT_ON_CONNECT, so dialing happens only after the
		// device is connected.
		boolean isInitSuccess = ECDevice.isInitialized();
		if(!isInitSuccess) {
			registerCCP();
			return;
		}
		try {
			if(mType.equals("voip_talk")) {
				Log.i("~~~~~~ CCPCallOutActivity ~~~~~~ ", "voice call out mVoipAccount=" + mVoipAccount);
				if(!TextUtils.isEmpty(mVoipAccount)) {
					mCurrentCallId = ECDevice.getECVoipCallManager().makeCall(ECDevice.CallType.VOICE, mVoipAccount);
				}
			} else {
				if(mType.equals("direct_talk")) {
					//设置sdk提供的呼叫语音进行本地PSTN通话，
					mCurrentCallId = ECDevice.getECVoipCallManager().makeCall(ECDevice.CallType.VOICE, VoiceUtil.getStandardMDN(mPhoneNumber));
				} else if (mType.equals("back_talk")) {
					// back_talk places no call here and keeps the page open. Any mode other than
					// the three named ones closes it.
					return;
				} else {
					finish();
					return;
				}
			}
			// Reached when makeCall returned no id, or when no call was requested; for example,
			// voip_talk with an empty account leaves mCurrentCallId unset. Either way a toast is
			// shown and the page closes.
			if(mCurrentCallId == null || mCurrentCallId.length()<1) {
				Toast.makeText(this, R.string.no_support_voip, Toast.LENGTH_SHORT).show();
				finish();
			}
		} catch (Exception e) {
			finish();
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.layout_callin_handfree:
			sethandfreeUI();
			break;
		case R.id.call_reject_btn:
			doHandUpReleaseCall();
			break;
		case R.id.layout_callin_mute:
			setMuteUI();
			break;
		default:break;
		}
	}

	@Override
	protected void doHandUpReleaseCall() {
		// With a call id, the call is released and a delayed check closes the page after 1 s if
		// isConnect is still false. Without an id there is nothing to release, so the cancel tip
		// is saved and the page closes at once. Any exception takes the same cancel path.
		super.doHandUpReleaseCall();
		try
		{
			if(mCurrentCallId != null)
			{
				ECDevice.getECVoipCallManager().releaseCall(mCurrentCallId);
				//挂断1s后仍未接通则关闭页面
				getBaseHandle().postDelayed(new Runnable(){
					@Override
					public void run() {
						if(!isConnect) {
							finish();
						}
					}
				},1000);
			}else{
				saveTipsMessage("已取消，点击重拨");
				finish();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			saveTipsMessage("已取消，点击重拨");
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mute and speaker are switched back off only when they are on: isMute true gives
		// setMute(false), and isHandsfree true gives enableLoudSpeaker(false). This keeps the
		// call's audio settings from outliving the screen.
		if(isMute) {
			ECDevice.getECVoipSetManager().setMute(!isMute);
		}
		if(isHandsfree) {
			ECDevice.getECVoipSetManager().enableLoudSpeaker((isHandsfree?false:true));
		}
		releaseWakeLock();
		mPhoneNumber = null;
		mVoipAccount = null;
		mCurrentCallId = null;
		if(getCallHandler() != null) {
			setCallHandler(null);
		}
		WeiLian.getInstance().setAudioMode(0);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so the page can be left only through hang-up or a call event
		// that closes it.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCallEvents(VoipCall voipCall) {
		// Each state handler compares the event's call id with mCurrentCallId, so events for any
		// other call change nothing here.
		super.onCallEvents(voipCall);
		if(voipCall != null) {
			String callid = voipCall.getCallId();
			switch (voipCall.getEcCallState()) {
				//连接中
				case ECallProceeding:
					if(callid != null && callid.equals(mCurrentCallId)) {
						mCallStateTips.setText(getString((R.string.voip_call_connect)));
					}
					break;
				//等待接受拨打
				case ECallAlerting:
					if(callid != null && callid.equals(mCurrentCallId)) {
						mCallStateTips.setText(getString(R.string.voip_calling_wait));
					}
					break;
				//通话中
				case ECallAnswered:
					ECLog4Util.d(TAG,"[CallOutActivity] voip on call answered!!");
					// Answering marks the call connected, enables mute, hides the network tip, and
					// sets the chronometer base to the current elapsed time so it counts from
					// zero.
					if(callid != null && callid.equals(mCurrentCallId)){
						isConnect = true;
						mCallMute.setEnabled(true);
						//更新通话状态提示栏
						initCallTools();
						tipsTv.setVisibility(View.GONE);
						mChronometer.setBase(SystemClock.elapsedRealtime());
						mChronometer.setVisibility(View.VISIBLE);
						mChronometer.start();
						mCallStateTips.setText("");
						mCallStateTips.setVisibility(View.GONE);
						getCallHandler();
						break;
					}
					break;
				//暂停
				case ECallPaused:
					ECLog4Util.e(TAG,"ECallPaused");
					break;
				case ECallPausedByRemote:
					ECLog4Util.e(TAG,"ECallPausedByRemote");
					break;
				//挂机
				case ECallReleased:
					// Released and failed events share the same teardown; only the failed path
					// passes a reason code.
					if(callid != null && callid.equals(mCurrentCallId)) {
						finishCalling();
					}
					break;
				//呼叫失败
				case ECallFailed:
					if(callid != null && callid.equals(mCurrentCallId)) {
						finishCalling(voipCall.getReason());
					}
					break;
			}
		}
	}


	//停止计时器
	private void finishCalling() {
		try {
			// A connected call saves its duration as read from the chronometer text, shows the
			// finished state and closes the page after 3 s. An unanswered call closes at once. In
			// both cases the mute, speaker and hang-up controls are then disabled and given their
			// off icons.
			if(isConnect) {
				saveTipsMessage("通话时长 " + mChronometer.getText().toString());
				isConnect = false;
				mChronometer.stop();
				mChronometer.setVisibility(View.GONE);
				chromometerLayout.setVisibility(View.GONE);
				mCallStateTips.setVisibility(View.VISIBLE);
				mCallStateTips.setText(R.string.voip_calling_finish);
				getCallHandler().postDelayed(finish, 3000);
			} else {
				finish();
			}
			mCallHandFree.setClickable(false);
			mCallMute.setClickable(false);
			mVHangUp.setEnabled(false);
			mCallHandFree.setCompoundDrawablesWithIntrinsicBounds(null,
					 					getResources().getDrawable(R.drawable.im_selector_btn_volume_larger_off), null, null);
			mCallMute.setCompoundDrawablesWithIntrinsicBounds(null, 
											getResources().getDrawable(R.drawable.im_selector_btn_mute_off), null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 呼叫失败时，状态显示
	 * @param failed
	 */
	private void finishCalling(int failed) {
		try {
			isConnect = false;
			mChronometer.stop();
			mChronometer.setVisibility(View.GONE);
			chromometerLayout.setVisibility(View.GONE);
			mCallStateTips.setVisibility(View.VISIBLE);
			mCallHandFree.setClickable(false);
			mCallMute.setClickable(false);
			mVHangUp.setEnabled(false);
			mCallHandFree.setCompoundDrawablesWithIntrinsicBounds(null, 
											getResources().getDrawable(R.drawable.im_selector_btn_volume_larger_off), null, null);
			mCallMute.setCompoundDrawablesWithIntrinsicBounds(null, 
											getResources().getDrawable(R.drawable.im_selector_btn_mute_off), null, null);
			// The 3 s close is posted before the reason is checked. The declined and busy branches
			// withdraw it and re-enable hang-up, so the page stays open until the user taps
			// hang-up, which goes through doHandUpReleaseCall. Every other reason keeps the
			// scheduled close.
			getCallHandler().postDelayed(finish, 3000);

			if(failed == ECDevice.Reason.DECLINED.getStatus()) {//对方拒接
				mCallStateTips.setText(getString((R.string.voip_calling_refuse)));
				saveTipsMessage("对方已拒绝");
				getCallHandler().removeCallbacks(finish);
				mVHangUp.setEnabled(true);
			} else if(failed == ECDevice.Reason.BUSY.getStatus()){//对方忙
				mCallStateTips.setText(getString((R.string.voip_calling_busy)));
				saveTipsMessage("对方忙");
				getCallHandler().removeCallbacks(finish);
				mVHangUp.setEnabled(true);
			}  else if(failed == ECDevice.Reason.TIME_OUT.getStatus()) {//超时就是对方不在线
				mCallStateTips.setText(getString((R.string.voip_calling_network_instability)));
				saveTipsMessage("对方不在线");
			}else if(failed == ECDevice.Reason.CALLMISSED.getStatus()) {//呼叫超时
				mCallStateTips.setText(getString((R.string.voip_calling_timeout)));
				saveTipsMessage("呼叫超时");
			}else if(failed == ECDevice.Reason.MAINACCOUNTPAYMENT.getStatus()) {
				mCallStateTips.setText(getString((R.string.voip_call_fail_no_cash)));
				saveTipsMessage("余额不足, 呼叫失败");
			}else if(failed == ECDevice.Reason.UNKNOWN.getStatus()) {//其他原因已经被取消了
				mCallStateTips.setText(getString((R.string.voip_calling_finish)));
				saveTipsMessage("已经取消，点击重拨");
			}else if(failed == ECDevice.Reason.NOTRESPONSE.getStatus()) {//服务器无响应
				mCallStateTips.setText(getString((R.string.voip_call_fail)));
				saveTipsMessage("服务器无响应,呼叫失败");
			}else if(failed == ECDevice.Reason.VERSIONNOTSUPPORT.getStatus()) {//当前版本不支持VOIP呼叫
				// The two version-mismatch reasons only change the state text and save no chat
				// tip.
				mCallStateTips.setText(getString((R.string.str_voip_not_support)));
			}else if(failed == ECDevice.Reason.OTHERVERSIONNOTSUPPORT.getStatus()) {//对方版本不支持VOIP呼叫
				mCallStateTips.setText(getString((R.string.str_other_voip_not_support)));
			} else {
				// Reasons not matched above fall through to the finer account and auth messages;
				// anything still unmatched shows the network-instability text.
				showFailReasonTips(failed);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示呼叫失败错误码提示
	 * @param reason
	 */
	private void showFailReasonTips(int reason) {
		if(reason == ECDevice.Reason.AUTHADDRESSFAILED.getStatus()) {
			mCallStateTips.setText(getString((R.string.voip_call_fail_connection_failed_auth)));
		} else if(reason == ECDevice.Reason.MAINACCOUNTPAYMENT.getStatus()) {
			mCallStateTips.setText(getString((R.string.voip_call_fail_no_pay_account)));
		} else if(reason == ECDevice.Reason.MAINACCOUNTINVALID.getStatus()) {
			mCallStateTips.setText(getString((R.string.voip_call_fail_not_find_appid)));
		} else if(reason == ECDevice.Reason.CALLERSAMECALLED.getStatus()) {
			mCallStateTips.setText(getString((R.string.voip_call_fail_not_online_only_call)));
		} else if(reason == ECDevice.Reason.SUBACCOUNTPAYMENT.getStatus()) {
			mCallStateTips.setText(getString((R.string.voip_call_auth_failed)));
		}else{
			mCallStateTips.setText(getString((R.string.voip_calling_network_instability)));
		}
	}

	public void saveTipsMessage(String content) {
		// Only voip_talk calls carry a peer jid, so tips are saved only for them. Both jid fields
		// receive the full-jid form of the same peer.
		if (!TextUtils.isEmpty(userJid)) {
			SEIMMessage msg = new SEIMMessage();
			msg.cmBody = "[语音通话]" + content;
			msg.cmDirection = 1;
			msg.cmJid = SEIMSdkHelper.getFullJid(userJid);
			msg.cmUserJid = SEIMSdkHelper.getFullJid(userJid);
			msg.friendNickName = userNickname;
			msg.cmCategory = 8;
			msg.cmType = 4;
			msg.cmStatus = 0;
			SEIMSdk.getInstance().saveMessageToDB(msg);
		}
	}

	@Override
	protected void onRegisterCallback(int requestReqId, String errorDesc) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Only a completed registration places the call again. Any other code saves the
					// cancel tip and closes the page after 1 s.
					if(requestReqId == SDKCoreHelper.WHAT_ON_CONNECT) {
						initCall();
					} else {
						saveTipsMessage("已取消，点击重拨");
						//注册异常状态
						getBaseHandle().postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The callback is cleared after either outcome, so a later registration event no
				// longer reaches this activity.
				SDKCoreHelper.getInstance().setRegistCallback(null);
			}
		});
	}
}
