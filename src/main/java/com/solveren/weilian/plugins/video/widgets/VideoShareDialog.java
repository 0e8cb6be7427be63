/*
 * Bottom-anchored share sheet: onCreate inflates the layout, makes the window a full-width
 * transparent strip with a slide animation, then wires every tappable view to onClick. The three
 * platform entries forward TYPE_ITEM_WX, TYPE_ITEM_QQ or TYPE_ITEM_WB to the ShareListener set
 * through setmShareListener, while the close button and the top area dismiss the dialog.
 */
package com.solveren.weilian.plugins.video.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.weilian.plugins.video.listeners.ShareListener;

public class VideoShareDialog extends Dialog implements View.OnClickListener {
    private static final int MSG_TOAST = 1;
    private static final int MSG_ACTION_CCALLBACK = 2;
    private static final int MSG_CANCEL_NOTIFY = 3;
    /**
     * Platform codes that onClick passes to ShareListener.sharePlantForm.
     */
    public static final int TYPE_ITEM_WX = 1;
    public static final int TYPE_ITEM_QQ = 2;
    public static final int TYPE_ITEM_WB = 3;
    public static final int TYPE_ITEM_CLOSE = 4;
    private Context mContext;

    public ShareListener getmShareListener() {
        return mShareListener;
    }

    public void setmShareListener(ShareListener mShareListener) {
        this.mShareListener = mShareListener;
    }

    /**
     * May stay null; share taps then do nothing and the dialog stays open.
     */
    private ShareListener mShareListener;

    public VideoShareDialog(Context context) {
        super(context);
        mContext = context;
    }

    public VideoShareDialog(Context context, OnItemClickListener onItemClickListener) {
        super(context);
        mContext = context;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView, whose findViewById calls would otherwise
        // return null.
        setContentView(R.layout.video_view_share_window);
        initWindowParams();
        initView();
    }

    private void initWindowParams() {
        Window window = getWindow();
        // make the background totally transparent
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Gravity BOTTOM with MATCH_PARENT width and WRAP_CONTENT height makes the dialog a
        // full-width strip along the bottom edge, animated by the AnimBottom style.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Relies on the ids in video_view_share_window; a missing id makes its setOnClickListener call
     * throw.
     */
    public void initView() {
        View topView = findViewById(R.id.video_share_top_layout);
        TextView wxTv = (TextView) findViewById(R.id.video_share_wx_tv);
        TextView qqTv = (TextView) findViewById(R.id.video_share_qq_tv);
        TextView wbTv = (TextView) findViewById(R.id.video_share_wb_tv);
        Button closeBtn = (Button) findViewById(R.id.video_close_share_btn);
        closeBtn.setOnClickListener(this);
        wbTv.setOnClickListener(this);
        qqTv.setOnClickListener(this);
        wxTv.setOnClickListener(this);
        // The top layout takes clicks so that a tap on it closes the dialog like the close button.
        topView.setOnClickListener(this);
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;

    /**
     * item点击
     *
     */
    public interface OnItemClickListener {
        /**
         * Receives one of the TYPE_ITEM_ codes.
         */
        public void itemClick(int type);
    }

    @Override
    public void onClick(View v) {
        // Share taps leave the dialog open; only the close button and top area call dismiss.
        switch (v.getId()) {
            case R.id.video_share_wx_tv: // 微信
                if (mShareListener != null) {
                    mShareListener.sharePlantForm(TYPE_ITEM_WX);
                }
                break;
            case R.id.video_share_qq_tv: // QQ
                if (mShareListener != null) {
                    mShareListener.sharePlantForm(TYPE_ITEM_QQ);
                }
                break;
            case R.id.video_share_wb_tv: // 微博
                if (mShareListener != null) {
                    mShareListener.sharePlantForm(TYPE_ITEM_WB);
                }
                break;
            case R.id.video_close_share_btn: // 关闭
                dismiss();
                break;
            case R.id.video_share_top_layout: // 整个头部
                dismiss();
                break;
        }
    }
}
