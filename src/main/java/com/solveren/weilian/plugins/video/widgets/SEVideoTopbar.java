/*
 * Inflates the top bar layout and forwards back taps to a TopBarClickBackListener set by the
 * owner. setliveFlag hides the back button, and setVideoName fills the title.
 */
package com.solveren.weilian.plugins.video.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.weilian.plugins.video.listeners.TopBarClickBackListener;

/**
 * 播放器顶栏：返回（直播没有）与视频名
 */
public class SEVideoTopbar extends RelativeLayout implements View.OnClickListener {
	private View mBackBtn;
	private TextView mNameTv;
	private TopBarClickBackListener mTopListener;

	public SEVideoTopbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.video_view_topbar_layout, this);
		mBackBtn = findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mNameTv = (TextView) findViewById(R.id.title);
	}

	public void setliveFlag(boolean liveFlag) {
		// A GONE button cannot be tapped, so onClick is never reached in live mode.
		mBackBtn.setVisibility(liveFlag ? View.GONE : View.VISIBLE);
	}

	public void setTopListener(TopBarClickBackListener topListener) {
		this.mTopListener = topListener;
	}

	public void setVideoName(String name) {
		mNameTv.setText(name);
	}

	@Override
	public void onClick(View v) {
		// Taps that arrive before a listener is set are ignored rather than failing.
		if (mTopListener != null) {
			mTopListener.clickBack();
		}
	}
}
