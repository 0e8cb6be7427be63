/*
 * Hosts the video screen, which switches between an on-demand fragment and a live fragment through
 * a radio group. On creation it parses a JSON HtmlVideoInfo from the "data" extra and inspects its
 * url: a "video:" url starts VideoDemandActivity with the rest as the program id, and a
 * "liveVideo:" url keeps the rest as a channel name for the live fragment. The call order in
 * onCreate matters, because init reads the channelName that checkIsLiveOrDemand sets. Last, it
 * requests the Vitamio setup, which doInBackground performs.
 */
package com.solveren.weilian.plugins.video.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.sd.core.common.parse.JsonMananger;
import com.sd.core.network.http.HttpException;
import com.solveren.huanbao.R;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.plugins.video.fragment.VideoDemandFragment;
import com.solveren.weilian.plugins.video.fragment.VideoLiveFragment;
import com.solveren.weilian.plugins.video.models.HtmlVideoInfo;

import io.vov.vitamio.Vitamio;

public class VideoActivity extends NetworkBaseActivity implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Request code matched in doInBackground for the Vitamio setup.
     */
    private final int INIT_MEDIA_PLAYER_CODE = 1;

    private RelativeLayout topBarLayout;
    private FragmentManager mFragmentManager;
    private VideoDemandFragment mVideoDemandFragment;
    private VideoLiveFragment mVideoLiveFragment;
    private RadioGroup mChooseRadioGP;
    private Fragment currentFragment;
    private RadioButton liveRadioBtn;
    private String channelName;
    private HtmlVideoInfo mHtmlVideoInfo;
    /**
     * Both markers are matched case-sensitively, so a "liveVideo:" url does not contain "video:"
     * and reaches the live branch.
     */
    private String demadVideoFlag = "video:";
    private String liveVideoFlag = "liveVideo:";
    private ImageButton mBackImageBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity_media_layout);

        getInfo();
        checkIsLiveOrDemand();
        init();
        request(INIT_MEDIA_PLAYER_CODE, false);
    }

    public void getInfo() {
        Intent intent = getIntent();
        if (intent != null) {
            String htmlVideoInfoString = intent.getStringExtra("data");
            try {
                // A missing or empty extra leaves mHtmlVideoInfo null, and a parse error is only
                // printed, so checkIsLiveOrDemand then does nothing.
                if (!TextUtils.isEmpty(htmlVideoInfoString)) {
                    mHtmlVideoInfo = JsonMananger.jsonToBean(htmlVideoInfoString, HtmlVideoInfo.class);
                }
            } catch (HttpException e) {
                e.printStackTrace();
            }
        }
    }

    public void checkIsLiveOrDemand() {
        if (mHtmlVideoInfo != null && !TextUtils.isEmpty(mHtmlVideoInfo.getUrl())) {
            String url = mHtmlVideoInfo.getUrl();
            if (url.contains(demadVideoFlag)) {
                // The id is everything after the marker's length; for "video:123" that gives
                // "123".
                String programId = url.substring(demadVideoFlag.length());
                Intent videoDemandIntent = new Intent(VideoActivity.this, VideoDemandActivity.class);
                videoDemandIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                videoDemandIntent.putExtra("program_id", programId);
                VideoActivity.this.startActivity(videoDemandIntent);
            } else if (url.contains(liveVideoFlag)) {
                // For example, "liveVideo:abc" gives the channel name "abc".
                channelName = url.substring(liveVideoFlag.length());
            }
        }
    }

    public void setLiveChecked() {
    }

    /**
     * The null checks let these run before init has looked up the top bar.
     */
    public void hideTopBar() {
        if (topBarLayout != null) {
            topBarLayout.setVisibility(View.GONE);
        }
    }

    public void showTopbar() {
        if (topBarLayout != null) {
            topBarLayout.setVisibility(View.VISIBLE);
        }
    }

    private void init() {
        liveRadioBtn = (RadioButton) findViewById(R.id.video_live_radio_btn);
        topBarLayout = (RelativeLayout) findViewById(R.id.video_live_demand_choose_layout);
        mChooseRadioGP = (RadioGroup) findViewById(R.id.video_radio_group);
        mChooseRadioGP.setOnCheckedChangeListener(this);
        mBackImageBtn = (ImageButton) findViewById(R.id.video_exit_btn);
        mBackImageBtn.setOnClickListener(this);


        mVideoDemandFragment = new VideoDemandFragment();
        mVideoLiveFragment = new VideoLiveFragment();
        // The channel name reaches the live fragment as the "channelName" argument; without one
        // the fragment gets no arguments.
        if (!TextUtils.isEmpty(channelName)) {
            Bundle bundle = new Bundle();
            bundle.putString("channelName", channelName);
            mVideoLiveFragment.setArguments(bundle);

        }
        mVideoLiveFragment.setmVideoActivity(this);
        mFragmentManager = getSupportFragmentManager();
        // The demand fragment is added first and recorded as current, so a later switch knows
        // which fragment to hide.
        currentFragment = mVideoDemandFragment;
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.add(R.id.video_content_layout, mVideoDemandFragment);
        ft.commit();

        if (!TextUtils.isEmpty(channelName)) {
            // Checking the live button fires onCheckedChanged, which adds and shows the live
            // fragment and hides the demand one, so a live url opens on the live tab.
            liveRadioBtn.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.video_demand_radio_btn:
                if (mVideoDemandFragment == null) {
                    mVideoDemandFragment = new VideoDemandFragment();
                }
                switchDemandAndLiveFragments(currentFragment, mVideoDemandFragment);
                currentFragment = mVideoDemandFragment;
                break;
            case R.id.video_live_radio_btn:
                if (mVideoLiveFragment == null) {
                    mVideoLiveFragment = new VideoLiveFragment();
                }
                switchDemandAndLiveFragments(currentFragment, mVideoLiveFragment);
                currentFragment = mVideoLiveFragment;
                break;
        }
    }

    private void switchDemandAndLiveFragments(Fragment currentFragment,
                                              Fragment choosedFragment) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // A fragment is added only the first time it is chosen; later switches just show it and
        // hide the current one, so neither is recreated.
        if (!choosedFragment.isAdded()) {
            ft.add(R.id.video_content_layout, choosedFragment);
        }
        ft.show(choosedFragment);
        ft.hide(currentFragment);
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_exit_btn:
                onBackPressed();
                break;

        }

    }

    @Override
    public Object doInBackground(int requsetCode) throws HttpException {
        switch (requsetCode) {
            case INIT_MEDIA_PLAYER_CODE:
                // Looks up the raw resource named libarm by name and passes its id to
                // Vitamio.initialize; the returned value is this request's result.
                return Vitamio.initialize(this, getResources().getIdentifier("libarm", "raw", getPackageName()));

        }
        return super.doInBackground(requsetCode);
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
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back first returns the screen to portrait instead of leaving, and a second
        // back exits; the exit button takes this path too.
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

}
