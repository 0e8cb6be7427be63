package io.vov.vitamio.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.WindowManager;

/**
 * Stand-in for Vitamio's screen helper: the real size of the display in pixels (width, height).
 */
public class ScreenResolution {

	public static Pair<Integer, Integer> getResolution(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
		return new Pair<Integer, Integer>(metrics.widthPixels, metrics.heightPixels);
	}
}
