/*
 * Base class for the voice and video call screens. It keeps the screen awake and shown over the
 * lock screen, stays subscribed to the default EventBus for the activity's whole life, and turns
 * each SDK event into a protected hook that subclasses override. Subclasses must set their content
 * view and assign the protected view fields after super.onCreate; every helper here checks those
 * fields for null and quietly skips missing views. Call state lives in the protected fields, and
 * the helpers read them to decide, for example, where the local camera preview goes. Mute and
 * hands-free are toggled from the SDK's own state. The peer's name comes from the contact cache or
 * from a background lookup. The header and bottom panels fade in and out through a small
 * flag-guarded animation.
 */
package com.solveren.weilian.plugins.im.ui.activity.ccp;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.CCP.phone.CameraCapbility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.speedtong.sdk.ECDevice;
import com.speedtong.sdk.ECVoipSetManager;
import com.speedtong.sdk.Rotate;
import com.speedtong.sdk.VoipCall;
import com.solveren.common.utils.SystemBarUtil;
import com.solveren.huanbao.R;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.Constants;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.ccp.SDKCoreHelper;
import com.solveren.weilian.basic.models.UserInfoRowData;
import com.solveren.weilian.basic.models.response.UserInfoResponse;
import com.solveren.weilian.basic.utils.DisplayImageOptionsUtil;
import com.solveren.weilian.plugins.av.event.AVConnectStatus;
import com.solveren.weilian.plugins.av.event.AVSwitchCallMediaTypeRequest;
import com.solveren.weilian.plugins.av.event.AVSwitchCallMediaTypeResponse;
import com.solveren.weilian.plugins.av.event.AVVideoRatioChanged;
import com.solveren.weilian.plugins.im.IMApplication;
import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.widgets.CircularImage;

import de.greenrobot.event.EventBus;

/**
 * 音视频通话页面基类：通话界面公共控件、免提/静音、唤醒锁、对方信息、视频预览，
 * 并把SDK回调(AVService转发的EventBus事件)分发给子类的onCallEvents等方法。
 * onCreate不碰控件，子类在super.onCreate之后setContentView。
 */
public class CCPAudioVideoCallActivity extends Activity {

    /** 来电 */
    protected boolean isIncomingCall;
    /**
     * Only VIDEO makes onCallEvents move the local preview into the small window; subclasses set
     * this value.
     */
    protected ECDevice.CallType mCallType;
    /**
     * Key used by loadUserInfo: it is matched against ContactorVO.voipAccount in the contact
     * cache, and otherwise sent to the server. A background result is dropped if this value
     * changed while the request ran.
     */
    protected String mVoipAccount;
    /**
     * onCallEvents only reacts to VoipCall events whose call id equals this value, so events from
     * other calls never move the preview.
     */
    protected String mCurrentCallId;
    /** 对方jid和昵称，loadUserInfo填充 */
    protected String userJid;
    protected String userNickname;
    /**
     * Read by DisplayLocalSurfaceView. While an outgoing call is not yet connected, the preview
     * goes into the large pre-connect area instead of the small window.
     */
    protected boolean isConnect;
    /**
     * Mirrors the SDK state after the last toggle. setMuteUI and sethandfreeUI recompute it from
     * the SDK rather than flipping the stored value.
     */
    protected boolean isMute;
    protected boolean isHandsfree;

    protected CircularImage avatarView;
    protected TextView userNameView;
    protected TextView mCallMute;
    protected TextView mCallHandFree;
    protected TextView tipsTv;
    protected TextView chronometerDetail;
    protected TextView addNewMemberBtn;
    protected TextView cameraToggleBtn;
    protected LinearLayout extraCommonFunctionsLayout;
    protected LinearLayout extraTipsLayout;
    protected LinearLayout extraTipsBtn;
    protected LinearLayout functionBottomLayout;
    protected LinearLayout headerLayout;
    protected LinearLayout layoutChromometer;
    protected LinearLayout userInfoLayout;
    protected LinearLayout videoSurfaceviewLayout;
    protected LinearLayout extraVideoFunctionsLayout;
    /** 本地视频小窗口 */
    protected RelativeLayout mLoaclVideoView;
    protected SystemBarUtil tintManager;

    /**
     * Camera handed to the SDK by DisplayLocalSurfaceView, which also copies it into
     * cameraCurrentlyLocked.
     */
    protected int defaultCameraId;
    protected int cameraCurrentlyLocked;
    /**
     * Index into the camera capability array, chosen by comportCapbilityIndex and passed to
     * selectCamera; it stays 0 when no capabilities were compared.
     */
    protected int mCameraCapbilityIndex;
    /** 功能区显示后的计时次数，到6次自动隐藏 */
    protected int toggleInitTimes;
    /** 功能区动画进行中 / 功能区当前可见 / 暂停自动隐藏(语音模式) */
    protected boolean animation;
    /**
     * Starts true because the panels are shown when the screen opens; toggleFunctionViewVisiable
     * aims for the opposite of this value.
     */
    protected boolean visiable = true;
    protected boolean stop;

    /**
     * Created lazily once and then reused. initProwerManager acquires it, and onDestroy releases
     * it through releaseWakeLock.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Main-thread handler owned by this class. All of its pending callbacks are removed in
     * onDestroy, so delayed tasks posted here do not run after the activity is destroyed.
     */
    private final Handler baseHandler = new Handler(Looper.getMainLooper());
    /**
     * Can be swapped by subclasses through setCallHandler; passing null clears the pending
     * callbacks of the current handler.
     */
    private Handler callHandler = new Handler(Looper.getMainLooper());
    /**
     * One preview view, created on the first DisplayLocalSurfaceView call and afterwards moved
     * between containers rather than recreated.
     */
    private SurfaceView localSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the call screen on and lets it turn the display on and appear above the keyguard,
        // so the call is visible on a locked phone.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Registration lasts until onDestroy, so SDK events forwarded while the screen is open
        // reach the onEventMainThread methods; it must stay paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no SDK event reaches the hooks while the activity is being torn
        // down.
        EventBus.getDefault().unregister(this);
        baseHandler.removeCallbacksAndMessages(null);
        releaseWakeLock();
        super.onDestroy();
    }

    // ---------------- SDK回调(EventBus) ----------------

    public void onEventMainThread(VoipCall call) {
        // EventBus delivers this on the main thread, so onCallEvents and its overrides may touch
        // views directly.
        onCallEvents(call);
    }

    public void onEventMainThread(AVVideoRatioChanged event) {
        // Forwards the remote video size for the given call id; the base hook does nothing with
        // it.
        onCallVideoRatioChanged(event.callid, event.width, event.height);
    }

    public void onEventMainThread(AVSwitchCallMediaTypeRequest event) {
        // The peer's switch request and the response to one both end in the same onAVChanged hook;
        // the event contents are not passed on.
        onAVChanged();
    }

    public void onEventMainThread(AVSwitchCallMediaTypeResponse event) {
        onAVChanged();
    }

    public void onEventMainThread(AVConnectStatus event) {
        // CONNECTION maps to onConnected. DISCONNECT and KICKEDOFF both go to onDisconnect, with
        // the event message under the "message" key. Any other status is ignored.
        if (event.status == AVConnectStatus.Status.CONNECTION) {
            onConnected();
        } else if (event.status == AVConnectStatus.Status.DISCONNECT || event.status == AVConnectStatus.Status.KICKEDOFF) {
            Bundle bundle = new Bundle();
            bundle.putString("message", event.message);
            onDisconnect(bundle);
        }
    }

    /** 呼叫状态变化；视频接通后本地预览移入小窗口 */
    protected void onCallEvents(VoipCall voipCall) {
        // The preview moves only for the current video call when it becomes answered, and only if
        // it is not already inside mLoaclVideoView. Example: an outgoing video call shows the
        // preview in the pre-connect area; on ECallAnswered with the same call id, the preview is
        // detached there and added to the small window.
        if (voipCall != null && voipCall.getEcCallState() == ECDevice.ECCallState.ECallAnswered
                && mCallType == ECDevice.CallType.VIDEO && localSurfaceView != null && mLoaclVideoView != null
                && voipCall.getCallId() != null && voipCall.getCallId().equals(mCurrentCallId)
                && localSurfaceView.getParent() != mLoaclVideoView) {
            ((ViewGroup) localSurfaceView.getParent()).removeView(localSurfaceView);
            mLoaclVideoView.addView(localSurfaceView);
        }
    }

    /**
     * The hooks from here down are empty in the base class; subclasses override only the ones they
     * need.
     */
    protected void onCallVideoRatioChanged(String callId, int width, int height) {
    }

    /** 通话中音视频切换 */
    protected void onAVChanged() {
    }

    protected void onConnected() {
    }

    protected void onDisconnect(Bundle bundle) {
    }

    /** 注册结果：8192成功，其它失败 */
    protected void onRegisterCallback(int reason, String errorMsg) {
    }

    // ---------------- 公共操作 ----------------

    /** 通话前注册CCP，结果回调onRegisterCallback */
    protected void registerCCP() {
        // The callback is set before init so the result of this registration reaches
        // onRegisterCallback.
        SDKCoreHelper.getInstance().setRegistCallback(new SDKCoreHelper.RegistCallBack() {
            @Override
            public void onRegistResult(int reason, String errorMsg) {
                onRegisterCallback(reason, errorMsg);
            }
        });
        SDKCoreHelper.getInstance().init();
    }

    /** 点亮并保持屏幕 */
    @SuppressWarnings("deprecation")
    protected void initProwerManager() {
        // The lock is built only once. A repeat call acquires it only when it is not already held,
        // so acquisitions never stack.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT together with ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire
            // time; the lock tag is the concrete subclass name.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    getClass().getSimpleName());
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    protected void releaseWakeLock() {
        // Does nothing when the lock was never created or is already released, so both subclasses
        // and onDestroy can call it.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /** 进入通话音频模式 */
    protected void enterIncallMode() {
        // The audio mode is set through the app-wide WeiLian helper; while this screen is in
        // front, the volume keys then adjust the voice-call stream.
        WeiLian.getInstance().setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * 按voip账号显示对方昵称、头像并补全userJid：先查联系人缓存，没有则向服务器查询(getUserInfoByVopId)
     */
    protected void loadUserInfo() {
        // Without an account there is nothing to look up, and the name view is left unchanged.
        if (TextUtils.isEmpty(mVoipAccount)) {
            return;
        }
        // Shows the raw account as a placeholder only while the view is still empty, so a name set
        // earlier is not overwritten.
        if (userNameView != null && TextUtils.isEmpty(userNameView.getText())) {
            userNameView.setText(mVoipAccount);
        }
        // Linear scan of the contact cache by voipAccount. The first match wins, and no network
        // request is made.
        for (ContactorVO vo : IMApplication.contactorsDetailCacheMap.values()) {
            if (vo != null && mVoipAccount.equals(vo.voipAccount)) {
                showUserInfo(vo.userJid, vo.name, vo.iconUrl);
                return;
            }
        }
        // Captured so the later result can be compared with mVoipAccount, which may change while
        // the request runs.
        final String account = mVoipAccount;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the main thread. Any exception is printed and the placeholder name
                    // stays.
                    UserInfoResponse response = new UserAction(CCPAudioVideoCallActivity.this)
                            .getUserInfoFromVOIP(WeiLian.getProperty("sessionId"), account);
                    // Status "0" means success; any other status, or missing data, leaves the
                    // screen untouched.
                    if (response == null || !"0".equals(response.getStatus()) || response.getData() == null) {
                        return;
                    }
                    final UserInfoRowData info = response.getData();
                    String nick = info.getCNickName();
                    if (TextUtils.isEmpty(nick)) {
                        // Name fallback order is nickname, then CCnm, then the account. Example:
                        // nickname and CCnm both empty with account "a01" gives "a01".
                        nick = TextUtils.isEmpty(info.getCCnm()) ? info.getCAccount() : info.getCCnm();
                    }
                    String icon = info.getCImgUrl();
                    // Relative avatar paths get USER_HEADIMG_ROOT_URL prefixed, while values
                    // starting with http are kept. Example: "img/1.png" becomes the root URL
                    // followed by "img/1.png".
                    if (!TextUtils.isEmpty(icon) && !icon.startsWith("http")) {
                        icon = Constants.USER_HEADIMG_ROOT_URL + icon;
                    }
                    final String name = nick;
                    final String url = icon;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Discards the result if the screen now belongs to a different
                            // account.
                            if (account.equals(mVoipAccount)) {
                                showUserInfo(SEIMSdkHelper.getFullJid(info.getCUserId()), name, url);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void showUserInfo(String jid, String nick, String iconUrl) {
        // userJid is filled only while it is empty, so a jid a subclass already set takes priority
        // over the looked-up one.
        if (TextUtils.isEmpty(userJid)) {
            userJid = jid;
        }
        userNickname = nick;
        if (userNameView != null && !TextUtils.isEmpty(nick)) {
            userNameView.setText(nick);
        }
        // Skipped when there is no URL or ImageLoader is not initialised; the current avatar then
        // stays.
        if (avatarView != null && !TextUtils.isEmpty(iconUrl) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(iconUrl, avatarView,
                    DisplayImageOptionsUtil.getUserAvatarNormalDisplayIO());
        }
    }

    /** 切换免提(以SDK当前状态为准) */
    protected void sethandfreeUI() {
        ECVoipSetManager manager = ECDevice.getECVoipSetManager();
        // Does nothing before the SDK provides a voip settings manager.
        if (manager == null) {
            return;
        }
        // The new state is the inverse of what the SDK reports, not of isHandsfree, so the UI
        // follows the real speaker state. Example: the SDK reports the speaker off, so isHandsfree
        // becomes true and the speaker is enabled.
        isHandsfree = !manager.getLoudSpeakerStatus();
        manager.enableLoudSpeaker(isHandsfree);
        if (mCallHandFree != null) {
            mCallHandFree.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                    isHandsfree ? R.drawable.im_selector_btn_volume_larger_on : R.drawable.im_selector_btn_volume_larger_off),
                    null, null);
        }
    }

    /** 切换静音(以SDK当前状态为准) */
    protected void setMuteUI() {
        ECVoipSetManager manager = ECDevice.getECVoipSetManager();
        if (manager == null) {
            return;
        }
        // Same scheme as hands-free: the SDK's mute status is inverted and written back, then the
        // icon follows isMute.
        isMute = !manager.getMuteStatus();
        manager.setMute(isMute);
        if (mCallMute != null) {
            mCallMute.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                    isMute ? R.drawable.im_selector_btn_mute_on : R.drawable.im_selector_btn_mute_off), null, null);
        }
    }

    /** 接通后启用静音、免提并显示计时栏 */
    protected void initCallTools() {
        // Mute and hands-free become usable only from here; before this call their state is
        // whatever the layout defined.
        if (mCallMute != null) {
            mCallMute.setEnabled(true);
            mCallMute.setClickable(true);
        }
        if (mCallHandFree != null) {
            mCallHandFree.setEnabled(true);
            mCallHandFree.setClickable(true);
        }
        // Falls back to looking up the timer row by id when the subclass did not assign
        // layoutChromometer.
        View row = layoutChromometer != null ? layoutChromometer : findViewById(R.id.layout_chromometer);
        if (row != null) {
            row.setVisibility(View.VISIBLE);
        }
    }

    /** 挂机前：通话控制不再可点 */
    protected void doHandUpReleaseCall() {
        // Only clickability is removed; the views stay enabled and keep their last icon.
        if (mCallMute != null) {
            mCallMute.setClickable(false);
        }
        if (mCallHandFree != null) {
            mCallHandFree.setClickable(false);
        }
    }

    protected Handler getBaseHandle() {
        return baseHandler;
    }

    protected Handler getCallHandler() {
        return callHandler;
    }

    protected void setCallHandler(Handler handler) {
        // Passing null first clears the pending callbacks of the current handler. Replacing it
        // with another handler leaves the old handler's messages queued.
        if (callHandler != null && handler == null) {
            callHandler.removeCallbacksAndMessages(null);
        }
        callHandler = handler;
    }

    // ---------------- 状态栏 ----------------

    protected void setTranslucentStatus(boolean on) {
        // A translucent status bar lets the layout draw underneath it; setTopBarHeight then
        // compensates for the overlap.
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** 通话页面状态栏透明，露出页面背景，无需着色 */
    protected void initTintManagerConfig(SystemBarUtil manager) {
        tintManager = manager;
    }

    /** 透明状态栏时顶部栏下移一个状态栏高度 */
    protected void setTopBarHeight(SystemBarUtil manager, boolean translucent) {
        if (!translucent || headerLayout == null) {
            return;
        }
        // The status bar height is read from the platform dimension by name; if it is absent the
        // padding grows by 0. Each call adds the height again on top of the current padding, so it
        // belongs once per layout.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        headerLayout.setPadding(headerLayout.getPaddingLeft(), headerLayout.getPaddingTop() + height,
                headerLayout.getPaddingRight(), headerLayout.getPaddingBottom());
    }

    // ---------------- 视频 ----------------

    /** 选取最接近240×320的采集规格 */
    protected void comportCapbilityIndex(CameraCapbility[] caps) {
        // Resets to 0 first, so a null array selects the first capability.
        mCameraCapbilityIndex = 0;
        if (caps == null) {
            return;
        }
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < caps.length; i++) {
            // Compares each pixel area with 76800, and the first capability with the smallest
            // difference wins. Example: 176×144 (area 25344, diff 51456) against 352×288 (area
            // 101376, diff 24576) picks 352×288.
            int diff = Math.abs(caps[i].width * caps[i].height - 240 * 320);
            if (diff < best) {
                best = diff;
                mCameraCapbilityIndex = i;
            }
        }
    }

    /** 显示本地摄像头预览：去电未接通时在大预览区，否则在本地小窗口 */
    protected void DisplayLocalSurfaceView() {
        ViewGroup container = mLoaclVideoView;
        // An outgoing call that is not yet connected uses the large pre_localvideo_view when that
        // is a ViewGroup. Incoming or connected calls use the small window.
        if (!isIncomingCall && !isConnect) {
            View pre = findViewById(R.id.pre_localvideo_view);
            if (pre instanceof ViewGroup) {
                container = (ViewGroup) pre;
            }
        }
        if (container == null) {
            return;
        }
        // Created once and placed above the remote video surface through setZOrderMediaOverlay.
        if (localSurfaceView == null) {
            localSurfaceView = new SurfaceView(this);
            localSurfaceView.setZOrderMediaOverlay(true);
        }
        // A view can have only one parent, so the preview is detached before being added to the
        // new container.
        if (localSurfaceView.getParent() != null) {
            ((ViewGroup) localSurfaceView.getParent()).removeView(localSurfaceView);
        }
        container.addView(localSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.setVisibility(View.VISIBLE);
        // The preview always starts on defaultCameraId, and cameraCurrentlyLocked is reset to
        // match it.
        cameraCurrentlyLocked = defaultCameraId;
        // If comportCapbilityIndex has not run, mCameraCapbilityIndex is still 0 here.
        ECDevice.getECVoipSetManager().selectCamera(defaultCameraId, mCameraCapbilityIndex, 15, Rotate.Rotate_Auto,
                true);
    }

    protected void resetToggleTime() {
        toggleInitTimes = 0;
    }

    /** 显示/隐藏顶部与底部功能区(渐变) */
    protected void toggleFunctionViewVisiable() {
        // Ignores taps while a fade is running, so a toggle never starts from a half-faded state.
        if (animation) {
            return;
        }
        final boolean show = !visiable;
        AlphaAnimation fade = new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f);
        fade.setDuration(300);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Clears the busy flag and applies the final state, which also updates visiable.
                animation = false;
                setHeaderBottomViewVisiable(show);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        // The panels are made visible before the fade so a fade-out can be seen; the final state
        // is applied when the animation ends. Example: panels visible, tap, fade from 1 to 0 over
        // 300 ms, then both panels become GONE.
        animation = true;
        setHeaderBottomViewVisiable(true);
        if (headerLayout != null) {
            headerLayout.startAnimation(fade);
        }
        if (functionBottomLayout != null) {
            functionBottomLayout.startAnimation(fade);
        }
        // With neither panel present no animation runs, so the flag is reset and the state applied
        // at once; otherwise toggling would stay blocked.
        if (headerLayout == null && functionBottomLayout == null) {
            animation = false;
            setHeaderBottomViewVisiable(show);
        }
    }

    protected void setHeaderBottomViewVisiable(boolean visible) {
        // Within this class, the only place after construction that writes visiable, keeping it
        // equal to what the panels show.
        visiable = visible;
        int v = visible ? View.VISIBLE : View.GONE;
        if (headerLayout != null) {
            headerLayout.setVisibility(v);
        }
        if (functionBottomLayout != null) {
            functionBottomLayout.setVisibility(v);
        }
    }

    /** 按通话类型切换视频/语音界面 */
    protected void toggleAVView(ECDevice.CallType type) {
        // Video shows both surfaces and hides the peer info with INVISIBLE, which keeps its space
        // in the layout; any other call type falls back to voice mode.
        if (type == ECDevice.CallType.VIDEO) {
            setVisibility(videoSurfaceviewLayout, View.VISIBLE);
            setVisibility(mLoaclVideoView, View.VISIBLE);
            setVisibility(userInfoLayout, View.INVISIBLE);
        } else {
            audioModeViewVisible();
        }
    }

    /** 语音模式：显示对方信息，隐藏视频，功能区常显 */
    protected void audioModeViewVisible() {
        setVisibility(userInfoLayout, View.VISIBLE);
        setVisibility(videoSurfaceviewLayout, View.GONE);
        setVisibility(mLoaclVideoView, View.GONE);
        // The panels are forced visible because voice mode has no video for them to cover.
        setHeaderBottomViewVisiable(true);
    }

    /**
     * Null-tolerant setter, so views missing from a subclass layout are skipped.
     */
    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
