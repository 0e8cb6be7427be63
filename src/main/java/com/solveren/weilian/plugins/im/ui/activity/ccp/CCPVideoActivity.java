/*
 * Places an outgoing video call and runs its screen until the call ends. onCreate looks up the
 * views, reads the callee account from the intent extras and picks a starting camera, then
 * initCall starts the call; if the SDK is not yet initialized it registers first, and
 * onRegisterCallback calls initCall again once connected. SDK state events arrive in onCallEvents:
 * an answer switches to the in-call layout and starts a chronometer, while a release or failure
 * clears the UI and schedules finish. Outcomes are stored as chat tips through saveTipsMessage,
 * and flags such as isConnect, stop and mCurrentCallId are fields of the parent class.
 */
package com.solveren.weilian.plugins.im.ui.activity.ccp;

import android.app.AlertDialog;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.CCP.phone.CameraInfo;
import com.speedtong.sdk.ECDevice;
import com.speedtong.sdk.ECVoipSetManager;
import com.speedtong.sdk.Rotate;
import com.speedtong.sdk.VoipCall;
import com.solveren.common.utils.SystemBarUtil;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.im.entry.SEIMMessage;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.ccp.SDKCoreHelper;
import com.solveren.weilian.plugins.im.widgets.CircularImage;

/**
 * 视频界面
 */
public class CCPVideoActivity extends CCPAudioVideoCallActivity implements View.OnClickListener {
    public static final String TAG = CCPVideoActivity.class.getSimpleName();
    // 视频视图
    private SurfaceView mVideoView;
    private TextView mVideoTopTips;
    private ImageButton mVideoCancle;
    private SurfaceView preLocalSurfaceView;
    /**
     * Filled from the SDK setup manager in onCreate; stays null when no manager is available, in
     * which case numberOfCameras stays 0.
     */
    private CameraInfo[] cameraInfos;
    /**
     * Used as the modulus when cycling cameras; a value of 0 or 1 makes the switch button show an
     * alert instead, so the modulo never divides by zero.
     */
    private int numberOfCameras;
    private View mCameraSwitch;
    private RelativeLayout preLocalvideoView;
    /**
     * Looked up only in initResVideoSuccess, so it is null until the call is answered;
     * finishCalling checks for null before reading it.
     */
    private Chronometer mChronometer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_view_ccp_call_interface_layout);
        // Translucent status bar is applied only on API 19 and above; the tint manager is created
        // on every version because setTopBarHeight in initResourceRefs uses it.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        tintManager = new SystemBarUtil(this);
        initTintManagerConfig(tintManager);

        // This screen only places calls, so the parent is told the call is outgoing and of video
        // type before the power manager and in-call mode are set up.
        isIncomingCall = false;
        mCallType = ECDevice.CallType.VIDEO;
        initProwerManager();

        // 进入视频通话模式
        enterIncallMode();

        // Views must exist before initCall, which hands mVideoView to the SDK and starts the local
        // preview.
        initResourceRefs();

        initialize();

        loadUserInfo();

        // 摄像头相关初始化
        ECVoipSetManager setupManager = ECDevice.getECVoipSetManager();
        if (setupManager != null) {
            cameraInfos = setupManager.getCameraInfos();// 获取本地摄像头数量和摄像头支持的采集规格信息
        }

        if (cameraInfos != null) {
            numberOfCameras = cameraInfos.length;
        }

        // Scans all cameras and keeps the last one whose index field is 1; defaultCameraId
        // receives the array position, not the index value. With cameras [index 0, index 1],
        // defaultCameraId becomes 1 and the capability index is computed from that camera's caps.
        for (int num = 0; num < numberOfCameras; ++num) {
            if (cameraInfos[num].index == 1) {
                defaultCameraId = num;
                comportCapbilityIndex(cameraInfos[num].caps);
            }
        }

        // 业务流程
        initCall();
    }

    /**
     * 呼叫之前初始化操作
     */
    private void initCall() {
        // When the SDK is not initialized, registration is started and the call is placed later
        // from onRegisterCallback.
        boolean voIPIsInit = ECDevice.isInitialized();
        if (!voIPIsInit) {
            // 通话前注册
            registerCCP();
        } else {
            // makeCall returns the id used to match every later SDK event; an empty id means the
            // call could not be started, so a toast is shown and the screen closes.
            mCurrentCallId = ECDevice.getECVoipCallManager().makeCall(ECDevice.CallType.VIDEO, mVoipAccount);
            if (TextUtils.isEmpty(mCurrentCallId)) {
                Toast.makeText(CCPVideoActivity.this, R.string.no_support_voip, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // 1.设置视频显示视图
                ECDevice.getECVoipSetManager().setVideoView(mVideoView, null);
                // 2.当前摄像头的预览
                DisplayLocalSurfaceView();
            }
        }
    }

    private void initResourceRefs() {
        mVideoTopTips = (TextView) findViewById(R.id.layout_callin_duration);
        mVideoCancle = (ImageButton) findViewById(R.id.call_reject_btn);
        mVideoCancle.setOnClickListener(this);
        // 对方头像和名称
        avatarView = (CircularImage) findViewById(R.id.layout_callin_photo);
        userNameView = (TextView) findViewById(R.id.layout_callin_number);
        extraCommonFunctionsLayout = (LinearLayout) findViewById(R.id.extra_common_functions_layout);
        // 添加与会人员按钮
        addNewMemberBtn = (TextView) findViewById(R.id.add_new_member_btn);
        // 添加暂时屏蔽该功能
        addNewMemberBtn.setEnabled(false);
        cameraToggleBtn = (TextView) findViewById(R.id.camera_toggle_btn);
        cameraToggleBtn.setOnClickListener(this);
        userInfoLayout = (LinearLayout) findViewById(R.id.user_info_layout);
        // 视频通话的surfaceView(视频大小:240×320)
        videoSurfaceviewLayout = (LinearLayout) findViewById(R.id.video_surfaceview_layout);
        // 视频通话初始界面
        mVideoView = (SurfaceView) findViewById(R.id.video_view);
        mVideoView.setOnClickListener(this);
        // 视频通话前要显示的本地预览视图
        preLocalvideoView = (RelativeLayout) findViewById(R.id.pre_localvideo_view);
        // 视频通话本地图像显示在前面的小窗口
        mLoaclVideoView = (RelativeLayout) findViewById(R.id.localvideo_view);
        // 视频通话中摄像头切换按钮
        mCameraSwitch = findViewById(R.id.camera_switch);
        mCameraSwitch.setOnClickListener(this);
        // 语音静音
        mCallMute = (TextView) findViewById(R.id.layout_callin_mute);
        // 语音免提
        mCallHandFree = (TextView) findViewById(R.id.layout_callin_handfree);
        // 通话计时器部分
        layoutChromometer = (LinearLayout) findViewById(R.id.layout_chromometer);
        chronometerDetail = (TextView) findViewById(R.id.chronometer_detail);
        // 隐藏部分的UI
        headerLayout = (LinearLayout) findViewById(R.id.header_layout);
        setTopBarHeight(tintManager, true);
        functionBottomLayout = (LinearLayout) findViewById(R.id.function_bottom_layout);
        // 静音、免提监听
        mCallMute.setOnClickListener(this);
        mCallHandFree.setOnClickListener(this);
        tipsTv = (TextView) findViewById(R.id.tips);
        // A state of 1 shows the Wi-Fi tip and 2 the mobile-data tip; any other value leaves the
        // tip view as laid out.
        int networkState = SEIMSdkHelper.getNetworkState(this);
        if (networkState == 1) {
            tipsTv.setText(R.string.audio_tips_network_wifi);
            tipsTv.setVisibility(View.VISIBLE);
        } else if (networkState == 2) {
            tipsTv.setText(R.string.audio_tips_network_mobile);
            tipsTv.setVisibility(View.VISIBLE);
        }
        // Fixes the remote video surface buffer at 240 by 320 pixels whatever the on-screen size.
        mVideoView.getHolder().setFixedSize(240, 320);
    }

    /**
     * Reads the callee account from the "VoIPInput" extra; the screen is closed when the extras or
     * that value are missing, while a null intent is not checked.
     */
    private void initialize() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                finish();
            } else {
                mVoipAccount = bundle.getString("VoIPInput");
                if (mVoipAccount == null) {
                    finish();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // The wake lock is released before the parent's onDestroy, then the SDK audio settings are
        // reset.
        releaseWakeLock();
        super.onDestroy();
        // Mute, loudspeaker and the audio mode are put back, as the voice call screens do.
        if (isMute) {
            // isMute is true here, so !isMute passes false and the microphone is unmuted.
            ECDevice.getECVoipSetManager().setMute(!isMute);
        }
        if (isHandsfree) {
            ECDevice.getECVoipSetManager().enableLoudSpeaker(false);
        }
        WeiLian.getInstance().setAudioMode(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * With a call id, the call is released and, one second later, the screen closes only if
     * isConnect is then false. Without an id, or when release throws, a cancel tip is saved and
     * the screen closes at once.
     */
    @Override
    protected void doHandUpReleaseCall() {
        super.doHandUpReleaseCall();
        try {
            if (mCurrentCallId != null) {
                ECDevice.getECVoipCallManager().releaseCall(mCurrentCallId);
                getBaseHandle().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isConnect) {
                            finish();
                        }
                    }
                }, 1 * 1000);
            } else {
                saveTipsMessage("已取消，点击重拨");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            saveTipsMessage("已取消，点击重拨");
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // Only the first back press is consumed; repeated key events (repeat count above 0)
            // fall through to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Any click except on the video surface restarts the auto-hide count used by the
        // chronometer tick in initResVideoSuccess.
        if (v.getId() != R.id.video_view) {
            resetToggleTime();
        }
        switch (v.getId()) {
            case R.id.video_view:
                // 隐藏或显示视频通话功能界面
                toggleFunctionViewVisiable();
                break;
            case R.id.camera_switch:
                // 切换前后置摄像头
                if (numberOfCameras <= 1) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setMessage(getString(R.string.camera_alert)).setNeutralButton(R.string.dialog_alert_close, null);
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                } else {
                    // The button stays disabled while the SDK switches cameras and is re-enabled
                    // after the calls below return.
                    mCameraSwitch.setEnabled(false);
                    // Pre-increments and wraps the camera position: with 2 cameras 0 goes to 1 and
                    // 1 back to 0; with 3 cameras 2 goes to 3 % 3 = 0.
                    cameraCurrentlyLocked = ++cameraCurrentlyLocked % numberOfCameras;
                    comportCapbilityIndex(cameraInfos[cameraCurrentlyLocked].caps);
                    // Passes mCameraCapbilityIndex as just computed by comportCapbilityIndex for
                    // the new camera, so that call must come first.
                    ECDevice.getECVoipSetManager().selectCamera(cameraCurrentlyLocked, mCameraCapbilityIndex, 15,
                            Rotate.Rotate_Auto, false);
                    // Position 1 is reported as the front camera and any other position as the
                    // back, and defaultCameraId is set to match.
                    if (cameraCurrentlyLocked == 1) {
                        defaultCameraId = 1;
                        Toast.makeText(CCPVideoActivity.this, R.string.camera_switch_front, Toast.LENGTH_SHORT).show();
                    } else {
                        defaultCameraId = 0;
                        Toast.makeText(CCPVideoActivity.this, R.string.camera_switch_back, Toast.LENGTH_SHORT).show();
                    }
                    mCameraSwitch.setEnabled(true);
                }
                break;

            case R.id.camera_toggle_btn:
                // A switch is requested, then the call type is read again; the icon, stop flag and
                // toggleAVView are updated here only if the type already shows the change.
                // onAVChanged applies the same update when it runs.
                ECDevice.CallType callType = ECDevice.getECVoipSetManager().getCallType(mCurrentCallId);
                if (callType == ECDevice.CallType.VOICE) {
                    // 切换为语音转换为视频
                    ECDevice.getECVoipCallManager().requestSwitchCallMediaType(mCurrentCallId, ECDevice.CallType.VIDEO);
                    callType = ECDevice.getECVoipSetManager().getCallType(mCurrentCallId);
                    if (callType == ECDevice.CallType.VIDEO) {
                        // stop gates the chronometer tick, so the auto-hide of the function panel
                        // runs only while the call is in video mode.
                        stop = false;
                        cameraToggleBtn.setCompoundDrawablesWithIntrinsicBounds(null,
                                getResources().getDrawable(R.drawable.im_selector_btn_video_on), null, null);
                        toggleAVView(callType);
                    }
                } else {
                    // 切换为视频转换为语音
                    ECDevice.getECVoipCallManager().requestSwitchCallMediaType(mCurrentCallId, ECDevice.CallType.VOICE);
                    callType = ECDevice.getECVoipSetManager().getCallType(mCurrentCallId);
                    if (callType == ECDevice.CallType.VOICE) {
                        stop = true;
                        cameraToggleBtn.setCompoundDrawablesWithIntrinsicBounds(null,
                                getResources().getDrawable(R.drawable.im_selector_btn_video), null, null);
                        toggleAVView(callType);
                    }
                }
                break;
            case R.id.layout_callin_handfree:
                // 切换免提
                sethandfreeUI();
                break;
            case R.id.call_reject_btn:
                // 终止视频，进入挂断界面
                doHandUpReleaseCall();
                break;
            case R.id.layout_callin_mute:
                // 切换静音或取消静音
                setMuteUI();
                break;
        }
    }

    // 响应容联SDK回调通知
    @Override
    protected void onCallEvents(VoipCall voipCall) {
        // The parent sees every event first, including null; after that only events whose id
        // equals mCurrentCallId change this screen, except the handler message and hands-free step
        // on answer.
        super.onCallEvents(voipCall);
        if (voipCall == null) {
            return;
        }

        final String callid = voipCall.getCallId();
        switch (voipCall.getEcCallState()) {
            case ECallAlerting:
                if (callid != null && callid.equals(mCurrentCallId)) {
                    // 呼叫正在振铃
                    mVideoTopTips.setText(getString(R.string.str_tips_wait_invited));
                }
                break;
            case ECallProceeding:
                if (callid != null && callid.equals(mCurrentCallId)) {
                    mVideoTopTips.setText(getString(R.string.voip_call_connect));
                }
                break;
            case ECallAnswered:
                // The !isConnect check keeps a repeated answer event from rebuilding the UI, since
                // initResVideoSuccess sets isConnect to true.
                if (callid != null && callid.equals(mCurrentCallId) && !isConnect) {
                    initResVideoSuccess();
                }
                if (getCallHandler() != null) {
                    getCallHandler().sendMessage(getCallHandler().obtainMessage(11));
                }
                // isHandsfree is set before sethandfreeUI is called, on every answered event
                // whatever its call id.
                isHandsfree = true;
                sethandfreeUI();
                break;
            case ECallReleased:
                Log.i(TAG, "~~~~~ ec call released");
                // A normal release takes the no-reason path, which saves the call duration; a
                // failure goes to the reason-based overload below.
                if (callid != null && callid.equals(mCurrentCallId)) {
                    finishCalling();// 这里按照顺序进行释放
                }
                break;
            case ECallFailed:
                Log.i(TAG, "~~~~~ ec call failed");
                if (callid != null && callid.equals(mCurrentCallId)) {
                    finishCalling(voipCall.getReason());// 这里按照顺序进行释放
                }
                break;
            case ECallPaused:
                Log.i(TAG, "~~~~~ ec call paused");
                break;
            case ECallPausedByRemote:
                Log.i(TAG, "~~~~~ ec call pause by remote");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onConnected() {
        // A regained connection clears and hides the network tip that onDisconnect shows.
        tipsTv.setText("");
        tipsTv.setVisibility(View.GONE);
    }

    @Override
    protected void onDisconnect(Bundle b) {
        tipsTv.setText(R.string.audio_tips_nonetwork);
        tipsTv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onAVChanged() {
        // Reads the current media type from the SDK: VIDEO resumes the auto-hide and shows the
        // video-on icon; any other type shows the plain icon and the audio-mode views. stop is not
        // changed in that second branch.
        ECDevice.CallType callType = ECDevice.getECVoipSetManager().getCallType(mCurrentCallId);
        if (callType == ECDevice.CallType.VIDEO) {
            stop = false;
            cameraToggleBtn.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.im_selector_btn_video_on), null, null);
        } else {
            cameraToggleBtn.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.im_selector_btn_video), null, null);
            audioModeViewVisible();
        }
        toggleAVView(callType);
    }

    /**
     * 处理连接建立之后的UI显示
     */
    private void initResVideoSuccess() {
        // The pre-call preview is hidden, its views removed and its reference cleared before the
        // in-call video layouts are shown.
        tipsTv.setVisibility(View.GONE);
        preLocalvideoView.setVisibility(View.GONE);
        preLocalSurfaceView = null;
        preLocalvideoView.removeAllViews();
        extraCommonFunctionsLayout.setVisibility(View.VISIBLE);
        userInfoLayout.setVisibility(View.INVISIBLE);

        videoSurfaceviewLayout.setVisibility(View.VISIBLE);
        mLoaclVideoView.setVisibility(View.VISIBLE);

        // 呼叫正常连接
        isConnect = true;
        mVideoTopTips.setVisibility(View.GONE);
        mCameraSwitch.setVisibility(View.VISIBLE);
        mVideoCancle.setVisibility(View.VISIBLE);
        mVideoTopTips.setText("");
        mChronometer = (Chronometer) findViewById(R.id.chronometer);
        // Base is taken at answer time, so the displayed duration counts from the moment the call
        // connected.
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.setVisibility(View.VISIBLE);
        mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // 功能界面显示6秒后自动隐藏
                if (!animation && visiable && !stop) {
                    toggleInitTimes++;
                    if (toggleInitTimes == 6) {
                        resetToggleTime();
                        toggleFunctionViewVisiable();
                    }
                }
            }
        });
        mChronometer.start();
    }

    /**
     * 挂机时，清理相关UI
     */
    private void finishCalling() {
        // Before an answer mChronometer is null and no duration tip is saved; after one the tip
        // carries the chronometer text, e.g. "通话时长 01:05".
        try {
            if (mChronometer != null) {
                saveTipsMessage("通话时长 " + mChronometer.getText().toString());
            }
            if (mChronometer != null) {
                mChronometer.setVisibility(View.GONE);
            }
            layoutChromometer.setVisibility(View.GONE);
            setHeaderBottomViewVisiable(true);
            mVideoTopTips.setVisibility(View.VISIBLE);
            mCameraSwitch.setVisibility(View.INVISIBLE);
            mVideoTopTips.setText(R.string.voip_calling_finish);

            if (isConnect) {
                // mChronometer is non-null here because isConnect and the chronometer are both set
                // in initResVideoSuccess.
                mChronometer.stop();
                mLoaclVideoView.removeAllViews();
                mLoaclVideoView.setVisibility(View.GONE);
            } else {
                mVideoCancle.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 恢复初始状态
            isConnect = false;
            // Runs in finally, so isConnect is reset and the close is scheduled two seconds later
            // even if a UI step throws.
            getCallHandler().postDelayed(finish, 2 * 1000);
        }
    }

    @Override
    protected void onCallVideoRatioChanged(String callid, int width, int height) {
        super.onCallVideoRatioChanged(callid, width, height);
    }

    /**
     * Kept as one shared instance so finishCalling(int) can cancel the delayed close with
     * removeCallbacks.
     */
    final Runnable finish = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * Clears the in-call views, schedules a close in three seconds and then maps the SDK reason
     * code to a tip. The first matching code returns, and unmatched codes are passed to
     * ThirdSquareError.
     */
    private void finishCalling(int reason) {
        try {
            layoutChromometer.setVisibility(View.GONE);
            mVideoTopTips.setVisibility(View.VISIBLE);
            mCameraSwitch.setVisibility(View.INVISIBLE);
            mLoaclVideoView.removeAllViews();
            mLoaclVideoView.setVisibility(View.GONE);
            mVideoCancle.setEnabled(false);

            if (isConnect) {
                mChronometer.stop();
            }
            isConnect = false;
            // The close is posted before the reason checks, so the declined and busy branches
            // below can cancel it; other branches keep it.
            getCallHandler().postDelayed(finish, 3 * 1000);
            if (reason == ECDevice.Reason.DECLINED.getStatus()) {
                mVideoTopTips.setText(getString(R.string.voip_calling_refuse));
                saveTipsMessage("对方已拒绝");
                // For a declined or busy call the close is cancelled and the cancel button
                // re-enabled, so the screen stays until the user presses it and
                // doHandUpReleaseCall runs.
                getCallHandler().removeCallbacks(finish);
                mVideoCancle.setEnabled(true);
                return;
            }

            if (reason == ECDevice.Reason.BUSY.getStatus()) {
                saveTipsMessage("对方忙");
                mVideoTopTips.setText(getString(R.string.voip_calling_busy));
                getCallHandler().removeCallbacks(finish);
                mVideoCancle.setEnabled(true);
                return;
            }

            if (reason == ECDevice.Reason.TIME_OUT.getStatus()) {
                mVideoTopTips.setText(getString(R.string.voip_calling_network_instability));
                saveTipsMessage("对方不在线");
                return;
            }

            if (reason == ECDevice.Reason.CALLMISSED.getStatus()) {
                mVideoTopTips.setText(getString(R.string.voip_calling_timeout));
                saveTipsMessage("呼叫超时");
                return;
            }

            if (reason == ECDevice.Reason.MAINACCOUNTPAYMENT.getStatus()) {
                mVideoTopTips.setText(getString(R.string.voip_call_fail_no_cash));
                saveTipsMessage("余额不足, 呼叫失败");
                return;
            }

            if (reason == ECDevice.Reason.UNKNOWN.getStatus()) {
                mVideoTopTips.setText(getString(R.string.voip_calling_finish));
                saveTipsMessage("已经取消，点击重拨");
                return;
            }

            if (reason == ECDevice.Reason.NOTRESPONSE.getStatus()) {
                mVideoTopTips.setText(getString(R.string.voip_call_fail));
                saveTipsMessage("服务器无响应,呼叫失败");
                return;
            }

            // The two version-support reasons only change the text; no tip message is saved for
            // them.
            if (reason == ECDevice.Reason.VERSIONNOTSUPPORT.getStatus()) {
                mVideoTopTips.setText(getString(R.string.str_video_not_support));
                return;
            }

            if (reason == ECDevice.Reason.OTHERVERSIONNOTSUPPORT.getStatus()) {
                mVideoTopTips.setText(getString(R.string.str_other_voip_not_support));
                return;
            }
            ThirdSquareError(reason);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 第三方鉴权等其他错误码的提示
     *
     * @param reason
     */
    private void ThirdSquareError(int reason) {
        if (reason == ECDevice.Reason.AUTHADDRESSFAILED.getStatus()) {
            mVideoTopTips.setText(getString(R.string.voip_call_fail_connection_failed_auth));
        } else if (reason == ECDevice.Reason.MAINACCOUNTPAYMENT.getStatus()) {
            mVideoTopTips.setText(getString(R.string.voip_call_fail_no_pay_account));
        } else if (reason == ECDevice.Reason.MAINACCOUNTINVALID.getStatus()) {
            mVideoTopTips.setText(getString(R.string.voip_call_fail_not_find_appid));
        } else if (reason == ECDevice.Reason.CALLERSAMECALLED.getStatus()) {
            mVideoTopTips.setText(getString(R.string.voip_call_fail_not_online_only_call));
        } else if (reason == ECDevice.Reason.SUBACCOUNTPAYMENT.getStatus()) {
            mVideoTopTips.setText(getString(R.string.voip_call_auth_failed));
        } else {
            mVideoTopTips.setText(getString(R.string.voip_calling_network_instability));
        }
    }

    /**
     * Saves nothing when userJid is empty. Otherwise both jid fields get the full jid of userJid
     * and the body gets the prefix, e.g. tips "对方忙" is stored as "[视频通话]对方忙".
     */
    public void saveTipsMessage(String tips) {
        if (!TextUtils.isEmpty(userJid)) {
            SEIMMessage msg = new SEIMMessage();
            msg.cmDirection = 1;
            msg.cmCategory = 8;
            msg.cmType = 4;
            msg.cmStatus = 0;
            msg.cmJid = SEIMSdkHelper.getFullJid(userJid);
            msg.cmUserJid = SEIMSdkHelper.getFullJid(userJid);
            msg.friendNickName = userNickname;
            msg.cmBody = "[视频通话]" + tips;
            SEIMSdk.getInstance().saveMessageToDB(msg);
        }
    }

    @Override
    protected void onRegisterCallback(final int reason, String msg) {
        // The callback may arrive off the UI thread, so its work is posted to it before views or
        // the call are touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // On a connect result initCall runs again and, with the SDK now initialized,
                    // places the call; any other result saves a cancel tip and closes the screen
                    // after one second.
                    if (reason == SDKCoreHelper.WHAT_ON_CONNECT) {
                        initCall();
                    } else {
                        saveTipsMessage("已取消，点击重拨");
                        getBaseHandle().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1 * 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try block either way, so later registration results no longer
                // reach this screen.
                SDKCoreHelper.getInstance().setRegistCallback(null);
            }
        });
    }
}
