/*
 * Inflates the player layout and serves as the video view's prepare, completion, error and
 * buffering listener, switching between the play checkbox, the loading tips and the picture.
 * play() shows the tips and hands mPlayUrl to the video view. Buffering percentages rewrite the
 * tips until onPrepared hides them and starts playback unless hiddenFlag is set. Touches on the
 * surface go to a GestureDetector whose Gestures listener toggles the bars, builds up a pending
 * seek in seekTarget and moves the brightness bar; endGesture applies that seek when the finger
 * lifts. The lock checkbox drives locked, which every gesture handler reads first.
 */
package com.solveren.weilian.plugins.video.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solveren.huanbao.R;
import com.solveren.weilian.plugins.video.event.VideoPlayEvent;
import com.solveren.weilian.plugins.video.listeners.ChangeOrientationListener;
import com.solveren.weilian.plugins.video.models.VideoInfo;
import com.solveren.weilian.plugins.video.utils.StringUtils;

import io.vov.vitamio.MediaPlayer;

/**
 * 视频播放器：画面、顶栏、底栏与播放按钮。点播放按钮后按设置的地址播放（宿主隐藏或暂停时只准备不开始）。
 * 单击画面显示或隐藏顶栏、底栏并显示锁；锁定后不响应手势。点播时左右滑动快进快退，
 * 左半边上下滑动调亮度。父布局须为RelativeLayout（宿主按RelativeLayout.LayoutParams调整大小）。
 */
public class WLVideoLayout extends RelativeLayout implements View.OnClickListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
	private SEVideoView mVideoView;
	private SEVideoTopbar mTopbar;
	private SEVideoBottomBar mBottomBar;
	private CheckBox mPlayCb;
	private View mTipsLayout;
	private TextView mTipsTv;
	private WLLockCbLayout mLockLayout;
	private WLLightLayout mLightLayout;
	private WLPlayBackOrForwardLayout mPlayBackLayout;
	private GestureDetector mGestureDetector;
	private ChangeOrientationListener mChangeOrientationListener;
	private String mPlayUrl;
	/**
	 * Read only in onPrepared, so changing it after preparation neither pauses nor starts the
	 * video.
	 */
	private boolean hiddenFlag;
	/**
	 * Mirrors the lock checkbox and is changed only by its listener.
	 */
	private boolean locked;
	/**
	 * -1 means no seek is pending. onScroll sets it and endGesture consumes it and resets it.
	 */
	private long seekTarget = -1;
	private VideoInfo mVideoInfo;

	public WLVideoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.video_view_media_player_layout, this);
		mVideoView = (SEVideoView) findViewById(R.id.video_view);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		mTopbar = (SEVideoTopbar) findViewById(R.id.video_top_bar_layout);
		mBottomBar = (SEVideoBottomBar) findViewById(R.id.video_bottom_bar_layout);
		mBottomBar.setVideoView(mVideoView);
		mBottomBar.getChangeBtn().setOnClickListener(this);
		mPlayCb = (CheckBox) findViewById(R.id.video_play_checkbox);
		mPlayCb.setOnClickListener(this);
		mTipsLayout = findViewById(R.id.video_tips_layout);
		mTipsTv = (TextView) findViewById(R.id.load_tips);
		mLockLayout = (WLLockCbLayout) findViewById(R.id.lock_layout);
		mLockLayout.getLockCb().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Locking hides both bars and unlocking shows them again, while taps still bring
				// up the lock layout.
				locked = isChecked;
				showBars(!isChecked);
			}
		});
		mLightLayout = (WLLightLayout) findViewById(R.id.light_alpha_layout);
		mPlayBackLayout = (WLPlayBackOrForwardLayout) findViewById(R.id.play_back_layout);
		mGestureDetector = new GestureDetector(context, new Gestures());
		findViewById(R.id.video_surfaceview_layout).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On finger up, endGesture applies the pending seek and hides the brightness
				// layout before the detector sees the same event.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					endGesture();
				}
				// Always true, so the surface keeps the rest of the touch stream after ACTION_DOWN
				// and no view behind it receives these events.
				return mGestureDetector.onTouchEvent(event) || true;
			}
		});
	}

	public SEVideoView getSeVideoView() {
		return mVideoView;
	}

	public SEVideoTopbar getSeVideoTopbar() {
		return mTopbar;
	}

	public SEVideoBottomBar getSeVideoBottomBar() {
		return mBottomBar;
	}

	public View getmPlayCb() {
		return mPlayCb;
	}

	public void setChangeOrientationListener(ChangeOrientationListener listener) {
		this.mChangeOrientationListener = listener;
	}

	/**
	 * @param hiddenFlag true：宿主暂停或不可见，准备好后不自动开始
	 */
	public void setHiddenFlag(boolean hiddenFlag) {
		this.hiddenFlag = hiddenFlag;
	}

	public void setPlayUrl(String playUrl) {
		this.mPlayUrl = playUrl;
	}

	public void setVideoInfo(VideoInfo videoInfo) {
		this.mVideoInfo = videoInfo;
	}

	public VideoInfo getVideoInfo() {
		return mVideoInfo;
	}

	/**
	 * 直播：顶栏显示所播频道
	 */
	public void setVideoPlayEvent(VideoPlayEvent videoPlayEvent) {
		mTopbar.setVideoName(videoPlayEvent.getChannelName());
	}

	/**
	 * Returns the player to its idle look, with the tips hidden and the play checkbox shown, so a
	 * click can call play() again.
	 */
	public void relaseMediaPlayer() {
		mVideoView.releaseMediaPlayer();
		mTipsLayout.setVisibility(View.GONE);
		mPlayCb.setVisibility(View.VISIBLE);
	}

	private void play() {
		mPlayCb.setVisibility(View.GONE);
		mVideoView.setVisibility(View.VISIBLE);
		mTipsLayout.setVisibility(View.VISIBLE);
		// The tips start at 0 percent, and onBufferingUpdate rewrites the same string with each
		// new percent.
		mTipsTv.setText(getContext().getString(R.string.video_mediaplayer_loading_info, "0"));
		// Preparation is asynchronous, and onPrepared or onError follows. setPlayUrl must have
		// been called before the checkbox is clicked.
		mVideoView.setVideoPath(mPlayUrl);
	}

	@Override
	public void onClick(View v) {
		if (v == mPlayCb) {
			play();
		} else if (mChangeOrientationListener != null) {
			mChangeOrientationListener.changeScreenOrientation();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mTipsTv.setText(getContext().getString(R.string.video_mediaplayer_loading_info, String.valueOf(percent)));
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mTipsLayout.setVisibility(View.GONE);
		// With hiddenFlag true the video stays prepared but not started, and no code in this class
		// starts it later.
		if (!hiddenFlag) {
			mVideoView.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only brings the play checkbox back, while the video view and the bars stay as they are.
		mPlayCb.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Does the same reset as relaseMediaPlayer and adds a toast. Returning true reports the
		// error to the player as handled.
		mVideoView.releaseMediaPlayer();
		mTipsLayout.setVisibility(View.GONE);
		mPlayCb.setVisibility(View.VISIBLE);
		Toast.makeText(getContext(), R.string.VideoView_error_text_unknown, Toast.LENGTH_SHORT).show();
		return true;
	}

	private void showBars(boolean show) {
		mTopbar.setVisibility(show ? View.VISIBLE : View.GONE);
		mBottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Runs on every finger up, so a plain tap leaves seekTarget at -1 and only hides the
	 * brightness layout.
	 */
	private void endGesture() {
		if (seekTarget >= 0) {
			mVideoView.seekTo(seekTarget);
			seekTarget = -1;
			mPlayBackLayout.setVisibility(View.GONE);
		}
		mLightLayout.hideLightLayout();
	}

	private class Gestures extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (!locked) {
				// Toggles from the bottom bar's visibility, and showBars sets both bars, so they
				// are always shown or hidden together.
				showBars(mBottomBar.getVisibility() != View.VISIBLE);
			}
			// Shown even when locked, so the lock checkbox can still be reached to unlock.
			mLockLayout.showLockLayout();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// No gesture acts while the player is locked or not playing, or before layout. The
			// zero-width check keeps the width ratio below finite.
			if (locked || !mVideoView.isPlaying() || getWidth() == 0) {
				return false;
			}
			// A mostly horizontal drag seeks, but only when the stream is not live.
			if (Math.abs(distanceX) > Math.abs(distanceY) && !mVideoView.isLiveFlag()) {
				long duration = mVideoView.getDuration();
				// Later scroll events in the same drag build on the pending target rather than on
				// the player position, because the seek happens only on finger up.
				long from = seekTarget >= 0 ? seekTarget : mVideoView.getCurrentPosition();
				// distanceX is the previous x minus the current x, so a drag to the right is
				// negative and moves forward. With width 1000, duration 600000 ms and position
				// 60000, a 50 px step right gives 60000 + 0.05 × 600000 = 90000, clamped to
				// 0…duration.
				seekTarget = Math.max(0, Math.min(duration, from - (long) (distanceX / getWidth() * duration)));
				mPlayBackLayout.setBFImg(distanceX < 0 ? R.drawable.video_skin_icon_kuaijin_normal : R.drawable.video_skin_icon_kuaitui_normal);
				mPlayBackLayout.setProgressTv(StringUtils.generateTime(seekTarget), StringUtils.generateTime(duration));
				mPlayBackLayout.setVisibility(View.VISIBLE);
			} else if (e1 != null && e1.getX() < getWidth() / 2) {
				SeekBar light = mLightLayout.getmLightSeekBar();
				// distanceY is positive when the finger moves up, so an upward drag raises the
				// bar. With height 500 and max 255, a 50 px step up adds (int) 25.5 = 25, and
				// SeekBar keeps the progress within 0 to max.
				light.setProgress(light.getProgress() + (int) (distanceY / getHeight() * light.getMax()));
				mLightLayout.setVisibility(View.VISIBLE);
			}
			return true;
		}
	}
}
