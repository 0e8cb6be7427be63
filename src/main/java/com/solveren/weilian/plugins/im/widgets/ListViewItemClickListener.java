/*
 * A callback for clicks on views inside a list row. It passes the clicked view, the row's data and
 * an int that says which part was hit.
 */
package com.solveren.weilian.plugins.im.widgets;

import android.view.View;

/**
 * 列表项内控件点击：type区分点击的部位
 */
public interface ListViewItemClickListener {
	void onItemClick(View v, Object data, int type);
}
