/*
 * Adds no behavior and draws exactly like CircleImageView.
 */
package com.solveren.weilian.plugins.im.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片（与CircleImageView同样按圆形裁剪）
 */
public class CircularImage extends CircleImageView {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
