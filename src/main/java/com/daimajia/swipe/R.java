package com.daimajia.swipe;

/**
 * The swipelayout AAR's classes.jar has no R class (an Android build generates it), but SwipeLayout reads
 * R.styleable.SwipeLayout when it is inflated: the numbers are the app's, resources being merged into one package.
 */
public final class R {
    public static final class styleable {
        public static final int[] SwipeLayout = com.solveren.huanbao.R.styleable.SwipeLayout;
        public static final int SwipeLayout_drag_edge = com.solveren.huanbao.R.styleable.SwipeLayout_drag_edge;
        public static final int SwipeLayout_leftEdgeSwipeOffset = com.solveren.huanbao.R.styleable.SwipeLayout_leftEdgeSwipeOffset;
        public static final int SwipeLayout_rightEdgeSwipeOffset = com.solveren.huanbao.R.styleable.SwipeLayout_rightEdgeSwipeOffset;
        public static final int SwipeLayout_topEdgeSwipeOffset = com.solveren.huanbao.R.styleable.SwipeLayout_topEdgeSwipeOffset;
        public static final int SwipeLayout_bottomEdgeSwipeOffset = com.solveren.huanbao.R.styleable.SwipeLayout_bottomEdgeSwipeOffset;
        public static final int SwipeLayout_show_mode = com.solveren.huanbao.R.styleable.SwipeLayout_show_mode;
        public static final int SwipeLayout_clickToClose = com.solveren.huanbao.R.styleable.SwipeLayout_clickToClose;
    }
}
