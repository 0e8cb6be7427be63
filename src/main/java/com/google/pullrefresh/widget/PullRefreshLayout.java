/*
 * Extends FrameLayout with its own progress indicator as a child and treats the first other child
 * as the content. A drag is intercepted only while the layout is enabled, not refreshing and the
 * content is at its top. onTouchEvent moves the content down by half the finger travel. Releasing
 * past the threshold shows the indicator and calls the listener, and further drags stay blocked
 * until setRefreshing(false).
 */
package com.google.pullrefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 下拉刷新容器：内容已在顶部时下拉超过阈值松手即进入刷新并回调onRefresh，
 * 刷新期间顶部显示进度圈，调用setRefreshing(false)结束
 */
public class PullRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final ProgressBar indicator;
	private final int touchSlop;
	/**
	 * This is 64dp in pixels, compared against the halved drag distance, so about 128dp of finger
	 * travel is needed.
	 */
	private final int threshold;
	private OnRefreshListener listener;
	private AbsListView targetAbsListView;
	private boolean refreshing;
	private boolean dragging;
	private float downY;

	public PullRefreshLayout(Context context) {
		this(context, null);
	}

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (64 * getResources().getDisplayMetrics().density);
		indicator = new ProgressBar(context);
		indicator.setVisibility(GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		addView(indicator, lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflated children are added after the indicator that the constructor adds, so without
		// this call the content would draw over it.
		bringChildToFront(indicator);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** 指定判断“是否已在顶部”的列表（默认为第一个子控件） */
	public void setTargetAbsListView(AbsListView view) {
		this.targetAbsListView = view;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		indicator.setVisibility(refreshing ? VISIBLE : GONE);
		if (!refreshing) {
			setContentOffset(0);
		}
	}

	/**
	 * 延时delayMillis后以代码方式开始刷新（显示进度并回调onRefresh）
	 */
	public void doPullDownRefresh(int delayMillis) {
		// Unlike a manual pull, this skips the threshold and calls onRefresh even if a refresh is
		// already running.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setRefreshing(true);
				if (listener != null) {
					listener.onRefresh();
				}
			}
		}, delayMillis);
	}

	/**
	 * Returns the first child that is not the indicator, or null when there is none; all offset
	 * and scroll checks go through it.
	 */
	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != indicator) {
				return getChildAt(i);
			}
		}
		return null;
	}

	private boolean canScrollUp() {
		View target = targetAbsListView != null ? targetAbsListView : content();
		// canScrollVertically(-1) is true while the view is not at its top, and then the gesture
		// is left to the child.
		return target != null && target.canScrollVertically(-1);
	}

	private void setContentOffset(float offset) {
		View content = content();
		if (content != null) {
			content.setTranslationY(offset);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// These checks run on every event, so interception stops as soon as a refresh starts or
		// the child scrolls away from the top.
		if (!isEnabled() || refreshing || canScrollUp()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move beyond the system touch slop starts a drag; an upward move
			// never does.
			if (ev.getY() - downY > touchSlop) {
				dragging = true;
			}
			break;
		default:
			// Any other action, including UP and CANCEL, clears the drag.
			dragging = false;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isEnabled() && !refreshing
					&& ev.getY() - downY > touchSlop) {
				dragging = true;
			} else {
				// Claiming DOWN when a pull could start keeps the following MOVE events coming
				// here if no child consumed it.
				return ev.getActionMasked() == MotionEvent.ACTION_DOWN && !refreshing && !canScrollUp();
			}
		}
		// Example: 300px of finger travel gives dy 150. With a 192px threshold at density 3, the
		// content moves 150px and a release would not refresh.
		float dy = Math.max(0, ev.getY() - downY) / 2;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The content offset is capped at twice the threshold.
			setContentOffset(Math.min(dy, threshold * 2));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// The content snaps back before the refresh starts, so only the indicator shows
			// progress.
			setContentOffset(0);
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy >= threshold) {
				setRefreshing(true);
				if (listener != null) {
					listener.onRefresh();
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
}
