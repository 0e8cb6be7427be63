/*
 * Shows a bare ProgressBar as the whole dialog content, and a touch outside the dialog does not
 * dismiss it.
 */
package com.solveren.weilian.plugins.video.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 视频缓冲对话框
 */
public class WLVideoDialog extends Dialog {

    public WLVideoDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
        setContentView(new ProgressBar(context));
    }
}
