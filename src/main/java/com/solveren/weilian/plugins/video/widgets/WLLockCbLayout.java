/*
 * Lock-button overlay that hides itself: each time it becomes visible it queues a hide message for
 * 2000 ms later, hideLockCbLayout hides at once through the same handler, and showLockLayout
 * cancels pending hides before showing it again.
 */
package com.solveren.weilian.plugins.video.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.solveren.huanbao.R;

public class WLLockCbLayout extends RelativeLayout {

  private CheckBox lockCb;
  private int showFlag = 1;
  boolean flag = false;
  /**
   * Hides only when the message object is true, which every sender in this class sets.
   */
  private Handler mHander = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == showFlag) {
        boolean tag = (Boolean) msg.obj;
        if (tag) {
          setVisibility(View.GONE);
        }
      }
    }
  };

  public WLLockCbLayout(Context context) {
    super(context);
    init();

  }

  public WLLockCbLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public WLLockCbLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public CheckBox getLockCb() {
    return lockCb;
  }

  public void setLockCb(CheckBox lockCb) {
    this.lockCb = lockCb;
  }

  private void init() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    View view = inflater.inflate(R.layout.video_view_lock_layout, this);
    lockCb = (CheckBox) view.findViewById(R.id.lock_btn);
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    flag = false;
    if (visibility == VISIBLE) {
      hideLockCbLayoutDelayed();
    }
  }

  private void hideLockCbLayoutDelayed() {
    Message message = new Message();
    message.what = showFlag;
    flag = true;
    message.obj = flag;
    // 5 * 400 ms is a 2-second delay.
    mHander.sendMessageDelayed(message, 5 * 400);

  }

  public void hideLockCbLayout() {
    Message message = new Message();
    message.what = showFlag;
    flag = true;
    message.obj = flag;
    mHander.sendMessage(message);
  }
    public void showLockLayout() {
        // removeMessages compares obj by identity; autoboxed Booleans are the shared TRUE and
        // FALSE instances, so only pending messages whose obj matches the current flag are
        // removed. If the view is already visible, setVisibility dispatches no change, so no new
        // delayed hide is queued.
        mHander.removeMessages(showFlag,flag);
        setVisibility(View.VISIBLE);
    }

}
