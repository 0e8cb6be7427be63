/*
 * Seek indicator overlay: init inflates an image and two text views, and callers update them
 * through setProgressTv with the current and total time strings and setBFImg with a drawable
 * resource id.
 */
package com.solveren.weilian.plugins.video.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solveren.huanbao.R;

@SuppressLint("NewApi")
public class WLPlayBackOrForwardLayout extends RelativeLayout {

    private Context mContext;
    private TextView playedTv;
    private TextView wholeTv;
    private ImageView bFImg;

    public WLPlayBackOrForwardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public WLPlayBackOrForwardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public WLPlayBackOrForwardLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * Texts are shown as given, so callers pass already formatted strings.
     */
    public void setProgressTv(String currentTimeStr, String totalTimeStr) {
        playedTv.setText(currentTimeStr);
        wholeTv.setText(totalTimeStr);
    }

    public void setBFImg(int id) {
        // Clearing first, then setting the resource, replaces the previous image; setBackground
        // needs API 16, which the NewApi suppression covers.
        bFImg.setBackground(null);
        bFImg.setBackgroundResource(id);
    }

    private void init() {
        // Overwrites the constructor's assignment with getContext(), the same context passed to
        // super.
        mContext = getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.video_view_playback_or_forward_layout, this);
        bFImg = (ImageView) view.findViewById(R.id.next_flag);
        playedTv = (TextView) view.findViewById(R.id.played_time);
        wholeTv = (TextView) view.findViewById(R.id.whole_time);
    }
}
