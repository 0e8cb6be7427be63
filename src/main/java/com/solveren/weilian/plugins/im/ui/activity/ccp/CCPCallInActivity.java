/*
 * Shows and drives the screen for an incoming voice or video call. onCreate marks the call as
 * incoming, reads the caller account, call id and call type from the launching intent, builds the
 * ringing layout and loads the caller's info. onNewIntent repeats this for a new call, but only
 * while no call is connected. Taps go through onClick to accept, reject, switch camera, switch
 * media type or reply with a preset message. SDK callbacks in onCallEvents move the screen to the
 * in-call state on answer and run finishCalling on release. The isConnect flag decides whether
 * hang-up releases or rejects the call, and whether the call is logged with its duration or as
 * unanswered.
 */
package com.solveren.weilian.plugins.im.ui.activity.ccp;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.CCP.phone.CameraInfo;
import com.speedtong.sdk.ECDevice;
import com.speedtong.sdk.ECDevice.CallType;
import com.speedtong.sdk.ECVoipSetManager;
import com.speedtong.sdk.Rotate;
import com.speedtong.sdk.VoipCall;
import com.solveren.common.utils.SystemBarUtil;
import com.solveren.common.widgets.ActionSheet;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.im.entry.SEIMMessage;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.plugins.im.ui.activity.IMChatActivity;
import com.solveren.weilian.plugins.im.widgets.CircularImage;

/**
 * @ClassName: CCPCallInActivity
 * @Description: 来电页面
 */
public class CCPCallInActivity extends CCPAudioVideoCallActivity implements View.OnClickListener {
    private TextView mVtalkName;
    private SurfaceView mVideoView;
    private ImageView mVHangUp;
    private Chronometer mChronometer;
    private TextView mCallStateTips;

    /**
     * 视频通话摄像头切换按钮
     */
    private ImageButton mCameraSwitch;

    private LinearLayout callReceiveLayout;
    private TextView callTypeTv;
    private ActionSheet mMenuView;
    /**
     * Filled only for video calls in initResourceRefs; if the manager or its camera list is null,
     * numberOfCameras stays 0, so the default-camera loop is skipped and the switch button shows
     * an alert.
     */
    private CameraInfo[] cameraInfos;
    private int numberOfCameras;
    /**
     * Intent of the call this screen shows; set in onCreate and onNewIntent, cleared by
     * releaseCurrCall, and read again by initialize when a voice call is answered.
     */
    private Intent currIntent;
    private ImageView callReceiveBtn;
    private RelativeLayout callTypeLayout;

    /**
     * 回复短信
     */
    private TextView extraVideoMessageBtn;
    private TextView extraVideoAudioBtn;
    /**
     * Posted with a 3000 ms delay by finishCalling after a connected call ends, so the finished
     * state stays visible before the screen closes; onNewIntent removes it so the old call's timer
     * cannot close the new call's screen.
     */
    final Runnable finish = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any setup runs, so the parent class knows this screen handles the answering
        // side.
        isIncomingCall = true;
        initProwerManager();
        enterIncallMode();
        currIntent = getIntent();
        initialize(currIntent);
        initResourceRefs();
        loadUserInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // While a call is connected, a new intent is ignored and the current call keeps this
        // screen.
        if(!isConnect){
            if(getCallHandler()!= null){
                getCallHandler().removeCallbacks(finish);
            }
            // Passes false so the call handler is kept for the new call; mute and loudspeaker are
            // still reset and the audio mode returns to normal.
            releaseCurrCall(false);
            currIntent = intent;
            initialize(currIntent);
            initResourceRefs();
        }

    }

    /**
     * Closes the screen when there are no extras or when the caller account or call id is missing.
     */
    private void initialize(Intent intent) {
        Bundle b = intent.getExtras();
        if (b == null) {
            finish();
        } else {
            mVoipAccount = b.getString("com.ccp.phone.caller");
            mCurrentCallId = b.getString("com.ccp.phone.callid");
            // A missing call-type extra leaves mCallType null; every VIDEO check then fails, so
            // the screen takes the voice path.
            mCallType = (CallType) b.get("com.ccp.phone.calltype");
            Log.i("~~~~~~ CCPCallInActivity ~~~~~~ ", "voice call in mVoipAccount=" + mVoipAccount);
            if (mVoipAccount == null || mCurrentCallId == null) {
                finish();
            }
        }
    }

    /**
     * Re-inflates the whole layout and resets isConnect, so each call starts from the ringing
     * state with fresh view references; releaseCurrCall nulls some of these, so this must run
     * before they are used again.
     */
    private void initResourceRefs() {
        isConnect = false;
        setContentView(R.layout.im_view_ccp_call_interface_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        tintManager = new SystemBarUtil(this);
        initTintManagerConfig(tintManager);

        avatarView = (CircularImage) findViewById(R.id.layout_callin_photo);
        userNameView = (TextView) findViewById(R.id.layout_callin_number);
        callTypeTv= (TextView) findViewById(R.id.call_type_tv);

        mVtalkName = (TextView) findViewById(R.id.layout_callin_name);
        mVtalkName.setVisibility(View.GONE);
        tipsTv= (TextView) findViewById(R.id.tips);
        // Only the values 1 and 2 set a network tip; any other value leaves tipsTv as the layout
        // inflated it.
        int state = SEIMSdkHelper.getNetworkState(this);
        if (state == 1) {
            tipsTv.setText(R.string.audio_tips_network_wifi);
            tipsTv.setVisibility(View.VISIBLE);
        } else if (state == 2) {
            tipsTv.setText(R.string.audio_tips_network_mobile);
            tipsTv.setVisibility(View.VISIBLE);
        }
        extraCommonFunctionsLayout= (LinearLayout) findViewById(R.id.extra_common_functions_layout);
        extraTipsLayout= (LinearLayout) findViewById(R.id.extra_tips_layout);

        extraTipsBtn= (LinearLayout) findViewById(R.id.extra_tips_btn);
        extraTipsBtn.setOnClickListener(this);
        addNewMemberBtn= (TextView) findViewById(R.id.add_new_member_btn);
        // Adding members is not offered on the incoming-call screen.
        addNewMemberBtn.setEnabled(false);
        cameraToggleBtn= (TextView) findViewById(R.id.camera_toggle_btn);
        cameraToggleBtn.setOnClickListener(this);


        functionBottomLayout= (LinearLayout) findViewById(R.id.function_bottom_layout);
        headerLayout= (LinearLayout) findViewById(R.id.header_layout);
        setTopBarHeight(tintManager,true);
        callTypeLayout= (RelativeLayout) findViewById(R.id.call_type_layout);

        // While ringing, the call-type area replaces the header; tapping the receive button swaps
        // them back.
        headerLayout.setVisibility(View.GONE);
        callTypeLayout.setVisibility(View.VISIBLE);

        mCallStateTips = (TextView) findViewById(R.id.layout_callin_duration);
        mCallMute = (TextView) findViewById(R.id.layout_callin_mute);
        mCallMute.setVisibility(View.GONE);
        mCallHandFree = (TextView) findViewById(R.id.layout_callin_handfree);
        mCallHandFree.setVisibility(View.GONE);
        callReceiveLayout= (LinearLayout) findViewById(R.id.call_receive_layout);
        callReceiveLayout.setVisibility(View.VISIBLE);
        mVHangUp = (ImageView) findViewById(R.id.call_reject_btn);
        callReceiveBtn= (ImageView) findViewById(R.id.call_receive_btn);
        layoutChromometer= (LinearLayout) findViewById(R.id.layout_chromometer);
        chronometerDetail= (TextView) findViewById(R.id.chronometer_detail);
        userInfoLayout= (LinearLayout) findViewById(R.id.user_info_layout);
        mVHangUp.setOnClickListener(this);
        callReceiveBtn.setOnClickListener(this);
        mCallMute.setOnClickListener(this);
        mCallHandFree.setOnClickListener(this);
        if (mCallType == CallType.VIDEO) {
            videoSurfaceviewLayout= (LinearLayout) findViewById(R.id.video_surfaceview_layout);
            extraVideoFunctionsLayout= (LinearLayout) findViewById(R.id.extra_video_functions_layout);
            extraVideoFunctionsLayout.setVisibility(View.VISIBLE);
            extraVideoMessageBtn= (TextView) findViewById(R.id.extra_video_message_btn);
            extraVideoAudioBtn= (TextView) findViewById(R.id.extra_video_audio_btn);
            extraVideoMessageBtn.setOnClickListener(this);
            extraVideoAudioBtn.setOnClickListener(this);
            callTypeTv.setText(R.string.call_type_video);
            callReceiveBtn.setBackgroundResource(R.drawable.im_selector_btn_receive_video);
            mVideoView = (SurfaceView) findViewById(R.id.video_view);
            mVideoView.setOnClickListener(this);
            // Fixes the remote video buffer at 240 by 320.
            mVideoView.getHolder().setFixedSize(240, 320);
            mLoaclVideoView = (RelativeLayout) findViewById(R.id.localvideo_view);
            mCameraSwitch = (ImageButton) findViewById(R.id.camera_switch);
            mCameraSwitch.setOnClickListener(this);

            ECVoipSetManager manager = ECDevice.getECVoipSetManager();
            if (manager != null) {
                cameraInfos = manager.getCameraInfos();
            }
            if (cameraInfos != null) {
                numberOfCameras = cameraInfos.length;
            }
            // Takes the camera whose index field is 1 as the default and passes its caps to
            // comportCapbilityIndex; if several match, the last one wins.
            for (int cameraId = 0; cameraId < numberOfCameras; cameraId++) {
                if (cameraInfos[cameraId].index == 1) {
                    defaultCameraId = cameraId;
                    comportCapbilityIndex(cameraInfos[cameraId].caps);
                }
            }
            // The remote view is bound before DisplayLocalSurfaceView sets up the local preview.
            ECDevice.getECVoipSetManager().setVideoView(mVideoView, null);
            DisplayLocalSurfaceView();
        }else{
            // Voice calls show the tips layout instead of the video extras.
            extraTipsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @Function initCallHold
     * @Description 初始化通话组建
     */
    public void initCallHold() {
        // Marks the call connected, then swaps the accept and reject row for the mute and
        // hands-free controls.
        isConnect = true;
        callReceiveLayout.setVisibility(View.GONE);
        mCallMute.setVisibility(View.VISIBLE);
        mCallHandFree.setVisibility(View.VISIBLE);
        initCallTools();
    }

    @Override
    protected void onCallVideoRatioChanged(String callid, int width, int height) {
        super.onCallVideoRatioChanged(callid, width, height);
    }

    @Override
    public void onClick(View v) {
        // Every tap except on the video surface calls resetToggleTime, the same call the video
        // tick listener makes when its count reaches 6; tapping the surface itself toggles the
        // controls.
        if (v.getId() != R.id.video_view){
            resetToggleTime();
        }
        switch (v.getId()) {
            case R.id.video_view:
                toggleFunctionViewVisiable();
                break;
            case R.id.camera_switch:
                // With zero or one camera there is nothing to switch to, so an alert is shown
                // instead.
                if (numberOfCameras <= 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.camera_alert)).setNeutralButton(R.string.dialog_alert_close, null);
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // The button is disabled while the SDK switches cameras and enabled again when
                    // the switch returns.
                    mCameraSwitch.setEnabled(false);
                    // Steps through the cameras in a loop: with 2 cameras, 0 goes to 1 and 1 goes
                    // back to 0.
                    cameraCurrentlyLocked = (cameraCurrentlyLocked + 1) % numberOfCameras;
                    comportCapbilityIndex(cameraInfos[cameraCurrentlyLocked].caps);// 设置采集分辨率索引
                    ECDevice.getECVoipSetManager().selectCamera(cameraCurrentlyLocked, mCameraCapbilityIndex, 15, Rotate.Rotate_Auto, false);
                    // Only index 1 counts as front; with 3 cameras, index 2 also shows the
                    // back-camera toast and sets defaultCameraId to 0.
                    if (cameraCurrentlyLocked == 1) {
                        defaultCameraId = 1;
                        Toast.makeText(this, R.string.camera_switch_front, Toast.LENGTH_SHORT).show();
                    } else {
                        defaultCameraId = 0;
                        Toast.makeText(this, R.string.camera_switch_back, Toast.LENGTH_SHORT).show();
                    }
                    mCameraSwitch.setEnabled(true);
                }
                break;
            case R.id.extra_tips_btn:
                showActionSheet();
                break;
            case R.id.extra_video_message_btn:
                showActionSheet();
                break;
            case R.id.camera_toggle_btn:
                // Requests the opposite media type, then reads the type again; the button and
                // views change here only if the SDK already reports the new type, otherwise
                // onAVChanged updates them later.
                CallType callTypeRe = ECDevice.getECVoipSetManager().getCallType(mCurrentCallId);
                if (callTypeRe == CallType.VOICE) {
                    ECDevice.getECVoipCallManager().requestSwitchCallMediaType(mCurrentCallId, CallType.VIDEO);
                    callTypeRe = ECDevice.getECVoipSetManager().getCallType(mCurrentCallId);
                    if (callTypeRe == CallType.VIDEO) {
                        stop = false;
                        cameraToggleBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.im_selector_btn_video_on), null, null);
                        toggleAVView(callTypeRe);
                    }

                } else {
                    ECDevice.getECVoipCallManager().requestSwitchCallMediaType(mCurrentCallId, CallType.VOICE);
                    callTypeRe = ECDevice.getECVoipSetManager().getCallType(mCurrentCallId);
                    if (callTypeRe == CallType.VOICE) {
                        stop = true;
                        cameraToggleBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.im_selector_btn_video), null, null);
                        toggleAVView(callTypeRe);
                    }
                }
                break;
            case R.id.layout_callin_handfree:
                sethandfreeUI();
                break;
            case R.id.call_reject_btn:
                // Disabled at once so repeated taps cannot send several rejects.
                mVHangUp.setEnabled(false);
                doHandUpReleaseCall();
                break;
            case R.id.call_receive_btn:
                // The layout moves to the header at once; the in-call views are built only when
                // onCallEvents gets ECallAnswered for this call id.
                headerLayout.setVisibility(View.VISIBLE);
                callTypeLayout.setVisibility(View.GONE);
                tipsTv.setVisibility(View.GONE);
                // An exception from acceptCall is only printed, and the screen keeps the header
                // layout.
                try {
                    if (mCurrentCallId != null) {
                        ECDevice.getECVoipCallManager().acceptCall(mCurrentCallId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.layout_callin_mute:
                setMuteUI();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the quick-reply menu; every item ends the call through doHandUpReleaseCall, while
     * cancelling or touching outside leaves the call ringing.
     */
    public void showActionSheet() {
        final String[] titles=getResources().getStringArray(R.array.call_message_response_array);
        // The theme is set before the ActionSheet is created so that the sheet is built with that
        // style.
        setTheme(com.solveren.common.R.style.actionsheet_ios7_style);
        mMenuView = new ActionSheet(this);
        mMenuView.setCancelButtonTitle("取消");
        mMenuView.addItems(titles);
        mMenuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                mVHangUp.setEnabled(false);
                // Position 3 opens a chat with the caller instead of sending a reply; any other
                // position sends that item's text as a message to the caller's full jid.
                if(itemPosition==3){
                    Intent chatIntent = new Intent(getApplicationContext(), IMChatActivity.class);
                    // The extra key is "userNamae", as written.
                    chatIntent.putExtra("userNamae", userNickname);
                    chatIntent.putExtra("userJid", SEIMSdkHelper.getFullJid(userJid));
                    startActivity(chatIntent);
                }else{
                    String mesg = titles[itemPosition];
                    //回复消息
                    SEIMMessage message = new SEIMMessage();
                    message.to = SEIMSdkHelper.getFullJid(userJid);
                    message.friendNickName = userNickname;
                    message.cmBody = mesg;
                    SEIMSdk.getInstance().sendMessage(message);
                }
                doHandUpReleaseCall();
            }
        });
        mMenuView.setCancelableOnTouchMenuOutside(true);
        mMenuView.showMenu();

    }

    @Override
    protected void doHandUpReleaseCall() {
        super.doHandUpReleaseCall();
        try {
            if (isConnect) {

                if (mCurrentCallId != null) {
                    ECDevice.getECVoipCallManager().releaseCall(mCurrentCallId);
                }
            } else {
                if (mCurrentCallId != null) {
                    ECDevice.getECVoipCallManager().rejectCall(mCurrentCallId, 175603);// 关闭来电页面时设置返回码为175603拒绝接听
                } // 通知servser拒绝接听
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Passes true so the call handler is dropped as well, then the wake lock is released
        // before the parent tears down.
        releaseCurrCall(true);
        releaseWakeLock();
        super.onDestroy();
    }

    /**
     * Nulls the mute, hands-free, hang-up and name views, so only code that runs initResourceRefs
     * afterwards may use them again.
     */
    private void releaseCurrCall(boolean destroy) {
        currIntent = null;
        if(getCallHandler() != null && destroy){
            setCallHandler(null);
        }
        mCallMute = null;
        mCallHandFree = null;
        mVHangUp = null;
        mVtalkName = null;
        // Undoes the mute only if it is on: isMute true leads to setMute(false).
        if (isMute) {
            ECDevice.getECVoipSetManager().setMute(!isMute);
        }

        // isHandsfree is true inside this branch, so the loudspeaker is always turned off here.
        if (isHandsfree) {
            ECDevice.getECVoipSetManager().enableLoudSpeaker(isHandsfree ? false : true);
        }
        WeiLian.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
    }

    /**
     * @Function finishCalling
     * @Description 通话释放后结束通话页面
     */
    private void finishCalling() {
        // A connected call logs its duration, shows the finished state and closes after 3000 ms;
        // an unanswered call logs a missed-call record and closes at once.
        try {
            if (isConnect) {
                // Reads the timer before stopping it; a display of 01:23 becomes "通话时长 01:23",
                // which saveTipsMessage then prefixes with the call-type tag.
                saveTipsMessage("通话时长 " + mChronometer.getText().toString());
                mChronometer.stop();
                mCallStateTips.setVisibility(View.VISIBLE);
                mCallStateTips.setText(R.string.voip_calling_finish);
                layoutChromometer.setVisibility(View.GONE);
                mChronometer.setVisibility(View.GONE);
                setHeaderBottomViewVisiable(true);
                // Cleared here so that a later hang-up or release takes the not-connected path.
                isConnect = false;
                if (mCallType == CallType.VIDEO) {
                    mCameraSwitch.setVisibility(View.INVISIBLE);
                    mLoaclVideoView.removeAllViews();
                    mLoaclVideoView.setVisibility(View.GONE);
                } else {
                    // Voice controls are frozen and shown in their off state, so nothing can be
                    // toggled during the 3 s before closing.
                    mCallHandFree.setClickable(false);
                    mCallMute.setClickable(false);
                    mVHangUp.setEnabled(false);

                    mCallHandFree.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.im_selector_btn_volume_larger_off), null, null);
                    mCallMute.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.im_selector_btn_mute_off), null, null);
                }
                getCallHandler().postDelayed(finish, 3000);
            } else {
                saveTipsMessage("未接听，点击回拨");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first Back press is consumed so the call screen cannot be left with Back; repeated
        // presses and other keys go to the parent.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            return true;

        } else {

            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onCallEvents(VoipCall voipCall) {
        super.onCallEvents(voipCall);
        if (voipCall != null) {
            String  callid = voipCall.getCallId();

            switch (voipCall.getEcCallState()) {

                case ECallReleased:
                    try {
                        if (callid != null && callid.equals(mCurrentCallId)) {
                            finishCalling();
                        }//电话释放
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ECallAnswered:
                    if (callid != null && callid.equals(mCurrentCallId)) {
                        if (callid != null && callid.equals(mCurrentCallId)) {
                            // A video call shows the video views and sets isHandsfree to true
                            // before calling sethandfreeUI; a voice call reads the intent again
                            // and switches to the connected controls.
                            if(mCallType == CallType.VIDEO){
                                initResVideoSuccess();
                                isHandsfree=true;
                                sethandfreeUI();
                            }else{
                                initialize(currIntent);
                                initCallHold();
                            }
                            extraTipsLayout.setVisibility(View.GONE);
                            // The chronometer is bound only here, on answer, so finishCalling uses
                            // it only after isConnect has been set to true.
                            mChronometer = (Chronometer) findViewById(R.id.chronometer);
                            mChronometer.setBase(SystemClock.elapsedRealtime());
                            mChronometer.setVisibility(View.VISIBLE);
                            if (mCallType == CallType.VIDEO) {
                                mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                                    @Override
                                    public void onChronometerTick(Chronometer chronometer) {
                                        // Counts ticks only while no animation runs, the controls
                                        // are visible and video is not stopped; at the sixth tick
                                        // (about six seconds) it calls resetToggleTime and hides
                                        // the controls.
                                        if (!animation&&visiable&&!stop) {
                                            toggleInitTimes++;
                                            if (toggleInitTimes == 6) {
                                                resetToggleTime();
                                                toggleFunctionViewVisiable();
                                            }
                                        }
                                    }
                                });
                            }
                            mChronometer.start();
                            mCallStateTips.setText("");
                            mCallStateTips.setVisibility(View.GONE);
                            if (getCallHandler()!= null){
                                // Sends message 11 to the parent's call handler only if the
                                // handler still exists.
                                getCallHandler().sendMessage(getCallHandler().obtainMessage(11));
                            }
                        }
                    }//电话连接成功
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onConnected() {
        super.onConnected();
        // The network-lost tip is cleared once the connection is back.
        tipsTv.setText("");
        tipsTv.setVisibility(View.GONE);
    }

    @Override
    protected void onDisconnect(Bundle bundle) {
        super.onDisconnect(bundle);
        tipsTv.setText(R.string.audio_tips_nonetwork);
        tipsTv.setVisibility(View.VISIBLE);
    }

    /**
     * @Function onAVChanged
     * @Description 通话中的音视频切换通知
     */
    @Override
    protected void onAVChanged() {
        // The call type is read from the SDK, not from mCallType, so the views follow what the SDK
        // reports after a switch made by either side.
        CallType callTypeRe = ECDevice.getECVoipSetManager().getCallType(mCurrentCallId);
        if (callTypeRe == CallType.VIDEO) {
            stop = false;
            cameraToggleBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.im_selector_btn_video_on), null, null);
        } else {
            cameraToggleBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.im_selector_btn_video), null, null);
            // Voice mode also calls audioModeViewVisible; only the video branch sets stop to
            // false.
            audioModeViewVisible();
        }
        toggleAVView(callTypeRe);

    }

    /**
     * @Function initResVideoSuccess
     * @Description 初始化视频通话组建
     */
    private void initResVideoSuccess() {
        // Swaps the ringing video extras for the in-call controls, shows the local and remote
        // video, and marks the call connected.
        extraCommonFunctionsLayout.setVisibility(View.VISIBLE);
        extraVideoFunctionsLayout.setVisibility(View.GONE);
        mLoaclVideoView.setVisibility(View.VISIBLE);
        videoSurfaceviewLayout.setVisibility(View.VISIBLE);
        callReceiveLayout.setVisibility(View.GONE);
        mCallMute.setVisibility(View.VISIBLE);
        mCallHandFree.setVisibility(View.VISIBLE);
        userInfoLayout.setVisibility(View.INVISIBLE);
        mCallStateTips.setText("");
        mCallStateTips.setVisibility(View.GONE);
        mCameraSwitch.setVisibility(View.VISIBLE);
        isConnect = true;
    }

    public void saveTipsMessage(String tips) {
        // Does nothing when userJid is empty; otherwise it builds a call record for the caller and
        // saves it to the local database without sending it.
        if (!TextUtils.isEmpty(userJid)){
            SEIMMessage message = new SEIMMessage();
            message.cmDirection = 0;
            message.cmCategory = 8;
            message.cmType = 4;
            message.cmStatus = 0;
            message.cmJid = SEIMSdkHelper.getFullJid(userJid);
            message.cmUserJid = SEIMSdkHelper.getFullJid(userJid);
            message.friendNickName = userNickname;
            // The body is prefixed with a video-call or voice-call tag, chosen from mCallType.
            if (mCallType == CallType.VIDEO){
                message.cmBody = "[视频通话]" + tips;
            }else{
                message.cmBody = "[语音通话]" + tips;
            }
            SEIMSdk.getInstance().saveMessageToDB(message);

        }
    }
}
