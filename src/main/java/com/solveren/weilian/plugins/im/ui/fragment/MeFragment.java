/*
 * Shows the "me" tab: it inflates its layout, reads an optional "title" argument into mTitle, and
 * opens ProfileActivity when the user-detail row is tapped. The activity saved in onAttach is used
 * to launch the intent, and the other lifecycle callbacks only log with TAG.
 */
package com.solveren.weilian.plugins.im.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solveren.huanbao.R;
import com.solveren.weilian.plugins.im.ui.activity.ProfileActivity;

/**
 * 我的页面
 */
public class MeFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag shared by all the lifecycle log lines below.
     */
    private final static String TAG = "----"
            + MeFragment.class.getSimpleName() + "---";
    /**
     * 进入个人详情的条目布局
     */
    private LinearLayout enterUserDetailItemLayout;
    /**
     * 宿主activity
     */
    private Activity activity;
    private String mTitle = "Default";
    /**
     * Key under which onCreateView looks for the title in the arguments bundle.
     */
    private String TITLE = "title";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without arguments mTitle keeps "Default"; with arguments but no "title" entry, getString
        // returns null.
        if (getArguments() != null) {
            mTitle = getArguments().getString(TITLE);
        }
        View view = inflater.inflate(R.layout.im_fragment_tab_me_layout, null);
        enterUserDetailItemLayout = (LinearLayout) view
                .findViewById(R.id.enter_user_detail_item_layout);
        // This fragment is the listener, so onClick receives taps on this row.
        enterUserDetailItemLayout.setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Saved here so that onClick can start the profile screen from the host activity.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "###### onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "###### onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "###### onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "###### onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "###### onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "###### onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "###### onSaveInstanceState");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "###### onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "###### onStop");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "###### onViewCreated");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.i(TAG, "###### onViewStateRestored");
    }

    @Override
    public void onClick(View v) {
        // Only the user-detail row id is handled; any other view id does nothing.
        switch (v.getId()) {
            case R.id.enter_user_detail_item_layout:
                Intent profileIntent = new Intent(activity, ProfileActivity.class);
                activity.startActivity(profileIntent);
                break;
        }

    }
}
