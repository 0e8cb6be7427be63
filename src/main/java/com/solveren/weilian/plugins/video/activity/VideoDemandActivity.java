/*
 * Hosts an on-demand video player. The activity sizes a WLVideoLayout to a 16:9 strip across the
 * screen width in portrait, or to the whole screen in landscape, and adds a
 * VideoDemandDetailFragment below it that is handed the same layout. onCreate wires the views
 * first, then queues a background request that initializes the Vitamio library from a raw resource
 * looked up by the name "libarm". The lifecycle callbacks pause and resume playback, and onDestroy
 * saves the watched position as a history row through DBTools before releasing the media player.
 * Orientation changes are requested by changeScreenOrientation or the back key, and the views are
 * resized in onConfigurationChanged.
 */
package com.solveren.weilian.plugins.video.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout.LayoutParams;

import com.sd.core.network.http.HttpException;
import com.solveren.huanbao.R;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.plugins.video.fragment.VideoDemandDetailFragment;
import com.solveren.weilian.plugins.video.greenDaoDb.DBTools;
import com.solveren.weilian.plugins.video.listeners.ChangeOrientationListener;
import com.solveren.weilian.plugins.video.listeners.TopBarClickBackListener;
import com.solveren.weilian.plugins.video.models.VideoInfo;
import com.solveren.weilian.plugins.video.utils.StringUtils;
import com.solveren.weilian.plugins.video.utils.Utility;
import com.solveren.weilian.plugins.video.widgets.WLVideoLayout;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.ScreenResolution;

public class VideoDemandActivity extends NetworkBaseActivity implements
		ChangeOrientationListener, TopBarClickBackListener {
    /**
     * Request code that doInBackground maps to Vitamio initialization.
     */
    private final int INIT_MEDIA_PLAYER_CODE = 1;
	private Context mContext;
	private VideoDemandDetailFragment mVideoDemandDetailFragment;
	private WLVideoLayout mWlVideoLayout;
	private FragmentManager mFragmentManager;
	private DBTools mDBTools;
	/**
	 * getWindowWidth refreshes this pair from ScreenResolution in init and on every configuration
	 * change, and changeViewPortrait and changeViewLandscape read it.
	 */
	private int winWidth; // 宽度
	private int winHeight; // 高度
	@Override
	public Object doInBackground(int requsetCode) throws HttpException {
		Object result = null;
		switch (requsetCode) {
            case INIT_MEDIA_PLAYER_CODE:
                result = Vitamio.initialize(this, getResources().getIdentifier("libarm", "raw", getPackageName()));
                break;
            default:
                // Request codes this activity does not handle fall through to the base class.
                result = super.doInBackground(requsetCode);
                break;
		}

		return result;
	}
	@Override
	public void onSuccess(int requestCode, Object result) {
		super.onSuccess(requestCode, result);
	}

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		super.onFailure(requestCode, state, result);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake for as long as this window is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.video_activity_demand_layout);
		mDBTools = new DBTools(this);
		init();
        request(INIT_MEDIA_PLAYER_CODE, false);
	}

	@Override
	protected void onPause() {
		if(mWlVideoLayout != null) {
			// The hidden flag is set while the activity is not in front, and pause is called only
			// if the view is actually playing.
			mWlVideoLayout.setHiddenFlag(true);
			if (mWlVideoLayout.getSeVideoView().isPlaying()) {
				mWlVideoLayout.getSeVideoView().pause();
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mWlVideoLayout != null) {
			mWlVideoLayout.setHiddenFlag(false);
			// Playback restarts whenever the view is not playing, which includes a video the user
			// had paused before leaving.
			if (!mWlVideoLayout.getSeVideoView().isPlaying()) {
				mWlVideoLayout.getSeVideoView().start();
			}
		}
	}

    @Override
    protected void onDestroy() {
		if(mWlVideoLayout != null) {
			// The record is written while the layout still holds its video info and position, and
			// only then is the media player released.
			savePlayRecords();
			mWlVideoLayout.getSeVideoView().releaseMediaPlayer();
		}
		super.onDestroy();
    }

	private void savePlayRecords() {
        // The timestamp is taken before the null checks, so it is computed even when no record is
        // written.
        long time = Utility.getCurrentTimeInMilis();
        String addDate = Utility.dateStrForTime(time);
        if(mWlVideoLayout == null || mWlVideoLayout.getSeVideoView() == null || mWlVideoLayout.getVideoInfo() == null)
		    return;
        VideoInfo videoInfo = mWlVideoLayout.getVideoInfo();
        String videoName = videoInfo.getVideoName();
        String programId = videoInfo.getProgramId();
        String imagePath = videoInfo.getVideoImgPath();
        // A position of zero or less means nothing was watched, so no history row is written.
        if (mWlVideoLayout.getSeVideoBottomBar().getmCurrentPosition() <= 0)
            return;
        // The bottom bar's position is converted to display text by generateTime and stored as the
        // played time.
        String playedTime = StringUtils.generateTime(mWlVideoLayout
                .getSeVideoBottomBar().getmCurrentPosition());
        if(videoInfo != null) {
            // Any row with the same video name is deleted first, so each name keeps only its
            // latest record.
            mDBTools.deleteVideoHistory(videoName);
            mDBTools.addVideoHistory(videoName, imagePath, programId,
                    videoInfo.getVideoId(), playedTime, addDate, videoInfo.getVideoTitle());
        }
    }

	private void init() {
		mContext = this;
		mFragmentManager = getSupportFragmentManager();
		getWindowWidth();
		mWlVideoLayout = (WLVideoLayout)findViewById(R.id.video_layout);
		mWlVideoLayout.setChangeOrientationListener(this);
		mWlVideoLayout.getSeVideoBottomBar().setLiveFlag(false);
		mWlVideoLayout.getSeVideoTopbar().setliveFlag(false);
		mWlVideoLayout.getSeVideoView().setLiveFlag(false);
		mWlVideoLayout.getSeVideoTopbar().setTopListener(this);
		changeViewPortrait();
		
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		mVideoDemandDetailFragment = new VideoDemandDetailFragment();
		mVideoDemandDetailFragment.setmWlVideoLayout(mWlVideoLayout);
		ft.add(R.id.video_demand_content_layout, mVideoDemandDetailFragment);
		ft.commit();
	}

	private void changeViewPortrait() {
		int winWidth = this.winWidth;
		// The height is derived for a 16:9 frame with integer division, for example a width of
		// 1080 gives 1080*9/16 = 607.
		int height = winWidth * 9 / 16;
		LayoutParams lp = (LayoutParams) mWlVideoLayout.getLayoutParams();
		lp.width = winWidth;
		lp.height = height;
		mWlVideoLayout.setLayoutParams(lp);
		// The inner video view is resized as well as its container so that the picture matches the
		// new box.
		mWlVideoLayout.getSeVideoView().changeVideoLayout(winWidth, height);
	}

	private boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	private void changeViewLandscape() {
		LayoutParams lp = (LayoutParams) mWlVideoLayout.getLayoutParams();
		lp.width = winWidth;
		lp.height = winHeight;
		mWlVideoLayout.setLayoutParams(lp);
		mWlVideoLayout.getSeVideoView().changeVideoLayout(winWidth, winHeight);
	}

	@Override
	public void changeScreenOrientation() {
		// This only requests the opposite orientation; the views are resized later in
		// onConfigurationChanged.
		if (isLandscape()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	/**
     * 获得设备当前宽、高
     */
    private void getWindowWidth() {
        Pair<Integer, Integer> res = ScreenResolution.getResolution(this);
        int windowWidth =res.first;
        int windowHeight = res.second;
        winWidth = windowWidth;
        winHeight = windowHeight;
    }

    
	@Override
	@SuppressLint("InlinedApi")
	public void onConfigurationChanged(Configuration newConfig) {
		// Width and height swap on rotation, so they are read again before either layout is
		// applied.
		getWindowWidth();
		if (isLandscape()) {
			changeViewLandscape();
			// Landscape passes View.INVISIBLE as the system UI flags, and portrait passes
			// View.VISIBLE (0), which clears whatever was set in landscape.
			getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);	
		} else {
			changeViewPortrait();
			getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);	
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void clickBack() {
		// The top bar's back action closes the activity in either orientation.
		finish();
	}
	@Override
	public void onBackPressed() {
		// In landscape, back first returns to portrait; only in portrait does it leave the
		// activity.
		if(isLandscape()) {
			 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			 super.onBackPressed();
		}
	}
}
