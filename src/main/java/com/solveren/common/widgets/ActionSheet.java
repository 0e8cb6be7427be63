/*
 * Builds a bottom-anchored dialog of stacked buttons on each showMenu call: one button per added
 * title in insertion order, then a cancel button. Titles, cancel text, outside-touch cancelling
 * and the listener are read only while the dialog is built, so they must be set before showMenu.
 * An item click dismisses the dialog first and then reports the item's zero-based position; cancel
 * only dismisses.
 */
package com.solveren.common.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 底部弹出的选项菜单（iOS风格）：各选项按钮加一个取消按钮；点选项回调其序号后关闭
 */
public class ActionSheet {

	public interface MenuItemClickListener {
		void onItemClick(int itemPosition);
	}

	private final Context context;
	/**
	 * Titles in display order; an index in this list is the position passed to the listener.
	 * addItems appends, so repeated calls accumulate and duplicate titles are kept.
	 */
	private final List<String> items = new ArrayList<String>();
	private String cancelTitle = "取消";
	private boolean cancelableOutside;
	private MenuItemClickListener itemClickListener;
	private Dialog dialog;

	public ActionSheet(Context context) {
		this.context = context;
	}

	public void setCancelableOnTouchMenuOutside(boolean cancelable) {
		this.cancelableOutside = cancelable;
	}

	public void setCancelButtonTitle(String title) {
		this.cancelTitle = title;
	}

	public void addItems(String... titles) {
		if (titles != null) {
			Collections.addAll(items, titles);
		}
	}

	public void setItemClickListener(MenuItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * The views are built fresh on every call, so items added after one call show up on the next.
	 */
	public void showMenu() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < items.size(); i++) {
			// Copied into a final local so that each anonymous listener captures its own index
			// rather than the loop variable.
			final int position = i;
			panel.addView(button(items.get(i), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (itemClickListener != null) {
						itemClickListener.onItemClick(position);
					}
				}
			}));
		}
		panel.addView(button(cancelTitle, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}));
		dialog.setContentView(panel);
		dialog.setCanceledOnTouchOutside(cancelableOutside);
		Window window = dialog.getWindow();
		// When getWindow returns null, the dialog shows with default placement and size instead of
		// full width at the bottom.
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		dialog.show();
	}

	private Button button(String text, View.OnClickListener listener) {
		Button b = new Button(context);
		b.setText(text);
		b.setOnClickListener(listener);
		return b;
	}
}
