package com.google.pullrefresh;

public final class R {
	public static final class array {
		public static final int google_colors = 2131623936;
	}

	public static final class attr {
		public static final int colors = 2130772063;
		public static final int type = 2130772062;
	}

	public static final class color {
		public static final int blue = 2131361802;
		public static final int green = 2131361804;
		public static final int red = 2131361801;
		public static final int yellow = 2131361803;
	}

	public static final class id {
		public static final int circles = 2131558414;
		public static final int material = 2131558413;
		public static final int ring = 2131558416;
		public static final int water_drop = 2131558415;
	}

	public static final class styleable {
		public static final int[] PullRefreshLayout = { 2130772062, 2130772063 };
		public static final int PullRefreshLayout_colors = 1;
		public static final int PullRefreshLayout_type = 0;
	}
}
