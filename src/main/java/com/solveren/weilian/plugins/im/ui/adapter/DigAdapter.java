/*
 * Shows the same review list as one run of names joined by commas, reusing CommentAdapter's name
 * fallback and ignoring each review's content.
 */
package com.solveren.weilian.plugins.im.ui.adapter;

import android.content.Context;

import com.solveren.weilian.plugins.im.models.ReviewInfo;

import java.util.List;

/**
 * 点赞人列表：昵称（无则姓名、用户id），除最后一个外以"，"隔开
 */
public class DigAdapter extends CommentAdapter {

	public DigAdapter(Context context) {
		super(context);
	}

	public void setDatas(List<ReviewInfo> datas) {
		setDatasource(datas);
	}

	@Override
	protected String text(String name, ReviewInfo info, int position) {
		// Every item but the last gets a trailing "，". With 3 items, positions 0 and 1 end in the
		// comma and position 2 does not.
		return position < getCount() - 1 ? name + "，" : name;
	}
}
