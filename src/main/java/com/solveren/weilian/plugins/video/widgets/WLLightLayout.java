/*
 * Brightness panel: on construction it inflates a seek bar and a percent label, loads the system
 * brightness (0 to 255) into the bar, and switches the brightness mode to manual. Each progress
 * change then writes the value to the system setting and to the host Activity's window, and
 * refreshes the label. The context must be an Activity, since it is cast to one. A handler can
 * toggle visibility on message 2, and flag mirrors whether the view is visible.
 */
package com.solveren.weilian.plugins.video.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solveren.huanbao.R;

public class WLLightLayout extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {
    private Context mContext;

    public SeekBar getmLightSeekBar() {
        return mLightSeekBar;
    }

    public void setmLightSeekBar(SeekBar mLightSeekBar) {
        this.mLightSeekBar = mLightSeekBar;
    }

    private SeekBar mLightSeekBar;
    private TextView lightTv;
    boolean flag = false;
    private int showFlag = 2;
    /**
     * Built with no looper argument, so it binds to the looper of the thread that creates the
     * view; it flips between VISIBLE and GONE each time a showFlag message arrives.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == showFlag) {
                if (getVisibility() == VISIBLE) {
                    setVisibility(GONE);
                } else {
                    setVisibility(VISIBLE);
                }
            }
        }
    };

    public WLLightLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public WLLightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public WLLightLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * 获得当前屏幕亮度的值 0--255
     *
     * @param act
     * @return
     */
    public int getLightness(Activity act) {
        int normal = -1;
        // Returns -1 when the setting cannot be read; setProgress then clamps it to 0.
        normal = android.provider.Settings.System.getInt(act.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1);
        return normal;
    }

    /**
     * 将系统亮度模式设为手动调节
     */
    public void startAutoBrightness(Activity activity) {
        int mode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
        // Writing Settings.System needs the write-settings permission.
        try {
            Settings.System.putInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    mode);
        } catch (SecurityException e) {
            // Without it the mode stays as it is, and the panel is still built.
        }
    }

    /**
     * 设置当前屏幕亮度的值 0--255，并使之生效
     *
     * @param act
     * @param paramInt
     */
    public void setLightness(Activity act, int paramInt) {
        try {
            // The system write comes first, so if it throws, the window brightness is not applied
            // either and only the toast appears.
            Settings.System.putInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                    paramInt);
            WindowManager.LayoutParams localLayoutParams = act.getWindow()
                    .getAttributes();
            // Window brightness is value/255, e.g. 128 gives about 0.50; 0 or below is raised to 1
            // (about 0.004), so the window never gets a zero brightness.
            if (paramInt <= 0) {
                paramInt = 1;
            }
            localLayoutParams.screenBrightness = (paramInt / 255.0F);
            act.getWindow().setAttributes(localLayoutParams);
        } catch (Exception localException) {
            Toast.makeText(act, "无法改变亮度", Toast.LENGTH_SHORT).show();
        }
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.video_view_light_layout, this);
        lightTv = (TextView) view.findViewById(R.id.light_tv);
        mLightSeekBar = (SeekBar) view.findViewById(R.id.light_seekbar);
        // Disabled, so the user cannot drag it; progress changes only through setProgress, e.g.
        // via getmLightSeekBar.
        mLightSeekBar.setEnabled(false);
        // The listener is set before setProgress, so a non-zero starting brightness already runs
        // onProgressChanged and writes that same value back.
        mLightSeekBar.setOnSeekBarChangeListener(this);
        int currentLight = getLightness((Activity) mContext);
        mLightSeekBar.setProgress(currentLight);
        // 切换为手动亮度模式
        startAutoBrightness((Activity) mContext);
        // Percent of the bar's max, truncated; e.g. 128 of 255 gives 50.2, shown as "50".
        float temp1 = currentLight / (float) (mLightSeekBar.getMax()) * 100;
        String percentString = mContext.getString(R.string.video_mediaplayer_percent_info,
                (int) temp1 + "", "%");
        lightTv.setText(percentString);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 手动调整亮度
        setLightness((Activity) mContext, progress);
        float temp1 = progress / (float) (mLightSeekBar.getMax()) * 100;
        String percentString = mContext.getString(R.string.video_mediaplayer_percent_info,
                (int) temp1 + "", "%");
        lightTv.setText(percentString);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * changedView may be this view or an ancestor; flag only records the latest visibility
     * reported.
     */
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            flag = true;
        } else {
            flag = false;
        }
    }

    public void hideLightLayout() {
        setVisibility(GONE);
    }
}
