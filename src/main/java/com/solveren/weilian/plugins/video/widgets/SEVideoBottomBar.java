/*
 * Drives the player's bottom bar from a one-second loop that runs only while the view is attached.
 * Each tick calls refresh. In live mode it draws the programme window from mStartTime and mEndTime
 * against the wall clock. In on-demand mode it reads position and duration from the SEVideoView
 * passed to setVideoView. setVideoView must be called before the play button is tapped, and
 * setStartTime and setEndTime before live progress can appear.
 */
package com.solveren.weilian.plugins.video.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.weilian.plugins.video.models.NotifyLiveNewEvent;
import com.solveren.weilian.plugins.video.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 播放器底栏：播放/暂停、进度与时长、全屏按钮。点播显示播放位置；直播显示当前节目的起止时间，
 * 节目播完时通知节目单刷新（NotifyLiveNewEvent）。每秒刷新一次。
 */
public class SEVideoBottomBar extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private static final long TICK = 1000;
	private final Handler mHandler = new Handler();
	private ImageButton mPlayBtn;
	private TextView mCurrentTv, mTotalTv;
	private SeekBar mSeekBar;
	private View mChangeBtn;
	private SEVideoView mVideoView;
	private boolean liveFlag;
	/**
	 * The last positive position seen, in milliseconds; it is kept so it survives a released
	 * player that reports 0.
	 */
	private long mCurrentPosition;
	private long mStartTime, mEndTime;
	/**
	 * Stops the end event from being posted on every tick after the programme ends. It is cleared
	 * only when a different end time is set.
	 */
	private boolean endNotified;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			refresh();
			// Reposts itself after each refresh, forming the loop that onDetachedFromWindow stops.
			mHandler.postDelayed(this, TICK);
		}
	};

	public SEVideoBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.video_view_bottombar_layout, this);
		mPlayBtn = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
		mPlayBtn.setOnClickListener(this);
		mCurrentTv = (TextView) findViewById(R.id.mediacontroller_time_current);
		mTotalTv = (TextView) findViewById(R.id.mediacontroller_time_total);
		mSeekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		mSeekBar.setOnSeekBarChangeListener(this);
		mChangeBtn = findViewById(R.id.qie_huan);
	}

	void setVideoView(SEVideoView videoView) {
		this.mVideoView = videoView;
	}

	public void setLiveFlag(boolean liveFlag) {
		this.liveFlag = liveFlag;
		mSeekBar.setEnabled(!liveFlag);
		mPlayBtn.setVisibility(liveFlag ? View.GONE : View.VISIBLE);
	}

	/**
	 * @return 播放到的位置（毫秒）；播放器释放后仍是最后的位置
	 */
	public long getmCurrentPosition() {
		refresh();
		return mCurrentPosition;
	}

	public void setStartTime(long startTime) {
		this.mStartTime = startTime;
	}

	public void setEndTime(long endTime) {
		if (endTime != mEndTime) {
			endNotified = false;
		}
		this.mEndTime = endTime;
	}

	public View getChangeBtn() {
		return mChangeBtn;
	}

	private void refresh() {
		if (liveFlag) {
			long now = System.currentTimeMillis();
			// Skips drawing until a valid window is set. Both times start at 0, so nothing shows
			// before the setters run.
			if (mEndTime > mStartTime) {
				mCurrentTv.setText(clock(mStartTime));
				mTotalTv.setText(clock(mEndTime));
				// Seconds rather than milliseconds keep the values within int range. For example,
				// 20:00 to 20:30 gives a max of 1800, and at 20:10 the progress is 600.
				mSeekBar.setMax((int) ((mEndTime - mStartTime) / 1000));
				mSeekBar.setProgress((int) ((now - mStartTime) / 1000));
				if (now >= mEndTime && !endNotified) {
					endNotified = true;
					EventBus.getDefault().post(new NotifyLiveNewEvent(true));
				}
			}
			return;
		}
		if (mVideoView == null) {
			return;
		}
		long position = mVideoView.getCurrentPosition();
		// A non-positive position is ignored, so the last real position stays on screen.
		if (position > 0) {
			mCurrentPosition = position;
		}
		long duration = mVideoView.getDuration();
		mCurrentTv.setText(StringUtils.generateTime(mCurrentPosition));
		mTotalTv.setText(StringUtils.generateTime(duration));
		// Uses the same seconds scale as the live branch, so a user seek in onProgressChanged
		// converts back by multiplying by 1000.
		mSeekBar.setMax((int) (duration / 1000));
		mSeekBar.setProgress((int) (mCurrentPosition / 1000));
		mPlayBtn.setImageResource(mVideoView.isPlaying() ? R.drawable.video_selector_vertical_pause_selector
				: R.drawable.video_selector_vertical_play_selector);
	}

	private static String clock(long time) {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mHandler.post(tick);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the callback stops the loop, so a detached bar no longer touches the player or
		// posts events.
		mHandler.removeCallbacks(tick);
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		} else {
			mVideoView.start();
		}
		refresh();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && !liveFlag && mVideoView != null) {
			// Only user drags seek, and never in live mode. A progress of 90 seeks to 90000 ms and
			// is stored at once, so the next tick shows it.
			mVideoView.seekTo(progress * 1000L);
			mCurrentPosition = progress * 1000L;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
