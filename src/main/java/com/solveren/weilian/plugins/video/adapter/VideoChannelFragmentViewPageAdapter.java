/*
 * Supplies one pre-built VideoLiveChannelFragment per live channel to a ViewPager, with the
 * channel's name as the tab title. The page count comes from the channel list while the pages come
 * from the fragment list, so the two lists must line up position by position and have the same
 * length.
 */
package com.solveren.weilian.plugins.video.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solveren.weilian.plugins.video.fragment.VideoLiveChannelFragment;
import com.solveren.weilian.plugins.video.models.Channel;

import java.util.List;

public class VideoChannelFragmentViewPageAdapter extends FragmentPagerAdapter {
    List<Channel> allChannelResponse;
    List<VideoLiveChannelFragment> allChannelFragments;

    public List<Channel> getAllChannelResponse() {
        return allChannelResponse;
    }

    public void setAllChannelResponse(List<Channel> allChannelResponse) {
        this.allChannelResponse = allChannelResponse;
    }

    public List<VideoLiveChannelFragment> getAllChannelFragments() {
        return allChannelFragments;
    }

    public void setAllChannelFragments(List<VideoLiveChannelFragment> allChannelFragments) {
        this.allChannelFragments = allChannelFragments;
    }

    /**
     * With this constructor both lists stay null until their setters are called, and getCount
     * would throw before then.
     */
    public VideoChannelFragmentViewPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public VideoChannelFragmentViewPageAdapter(FragmentManager fm, List<VideoLiveChannelFragment> allChannelFragmets, List<Channel> allChannels) {
        super(fm);
        this.allChannelResponse = allChannels;
        this.allChannelFragments = allChannelFragmets;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for pages it has not yet created, so the fragment
        // at this position becomes that page.
        return allChannelFragments.get(position);
    }

    @Override
    public int getCount() {
        return allChannelResponse.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return allChannelResponse.get(position).getName();
    }
}
