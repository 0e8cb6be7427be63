package com.solveren.common;

public final class R {
	public static final class anim {
		public static final int slide_in_from_bottom = 2130968581;
		public static final int slide_in_from_top = 2130968582;
		public static final int slide_out_to_bottom = 2130968583;
		public static final int slide_out_to_top = 2130968584;
	}

	public static final class attr {
		public static final int actionSheetBackground = 2130772012;
		public static final int actionSheetPadding = 2130772020;
		public static final int actionSheetStyle = 2130772011;
		public static final int actionSheetTextSize = 2130772023;
		public static final int cacheColorHint = 2130772047;
		public static final int cancelButtonBackground = 2130772013;
		public static final int cancelButtonMarginTop = 2130772022;
		public static final int cancelButtonTextColor = 2130772018;
		public static final int choiceMode = 2130772059;
		public static final int divider = 2130772057;
		public static final int dividerWidth = 2130772058;
		public static final int drawSelectorOnTop = 2130772043;
		public static final int entries = 2130772056;
		public static final int fastScrollEnabled = 2130772048;
		public static final int footerDividersEnabled = 2130772060;
		public static final int gravity = 2130772055;
		public static final int headerDividersEnabled = 2130772061;
		public static final int horizontalSpacing = 2130772050;
		public static final int listSelector = 2130772044;
		public static final int numRows = 2130772054;
		public static final int otherButtonBottomBackground = 2130772016;
		public static final int otherButtonMiddleBackground = 2130772015;
		public static final int otherButtonSingleBackground = 2130772017;
		public static final int otherButtonSpacing = 2130772021;
		public static final int otherButtonTextColor = 2130772019;
		public static final int otherButtonTopBackground = 2130772014;
		public static final int ptrAdapterViewBackground = 2130772040;
		public static final int ptrAnimationStyle = 2130772036;
		public static final int ptrDrawable = 2130772030;
		public static final int ptrDrawableBottom = 2130772042;
		public static final int ptrDrawableEnd = 2130772032;
		public static final int ptrDrawableStart = 2130772031;
		public static final int ptrDrawableTop = 2130772041;
		public static final int ptrHeaderBackground = 2130772025;
		public static final int ptrHeaderSubTextColor = 2130772027;
		public static final int ptrHeaderTextAppearance = 2130772034;
		public static final int ptrHeaderTextColor = 2130772026;
		public static final int ptrListViewExtrasEnabled = 2130772038;
		public static final int ptrMode = 2130772028;
		public static final int ptrOverScroll = 2130772033;
		public static final int ptrRefreshableViewBackground = 2130772024;
		public static final int ptrRotateDrawableWhilePulling = 2130772039;
		public static final int ptrScrollingWhileRefreshingEnabled = 2130772037;
		public static final int ptrShowIndicator = 2130772029;
		public static final int ptrSubHeaderTextAppearance = 2130772035;
		public static final int rowHeight = 2130772053;
		public static final int scrollingCache = 2130772045;
		public static final int smoothScrollbar = 2130772049;
		public static final int stretchMode = 2130772052;
		public static final int textFilterEnabled = 2130772046;
		public static final int verticalSpacing = 2130772051;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131165189;
		public static final int activity_vertical_margin = 2131165190;
		public static final int header_footer_left_right_padding = 2131165194;
		public static final int header_footer_top_bottom_padding = 2131165195;
		public static final int indicator_corner_radius = 2131165192;
		public static final int indicator_internal_padding = 2131165193;
		public static final int indicator_right_padding = 2131165191;
	}

	public static final class drawable {
		public static final int actionsheet_bottom_normal = 2130837504;
		public static final int actionsheet_bottom_pressed = 2130837505;
		public static final int actionsheet_middle_normal = 2130837506;
		public static final int actionsheet_middle_pressed = 2130837507;
		public static final int actionsheet_middle_selector = 2130837508;
		public static final int actionsheet_single_normal = 2130837509;
		public static final int actionsheet_single_pressed = 2130837510;
		public static final int actionsheet_single_selector = 2130837511;
		public static final int actionsheet_slt_as_ios_cancel_bt = 2130837512;
		public static final int actionsheet_slt_as_ios_other_bt_bottom = 2130837513;
		public static final int actionsheet_slt_as_ios_other_bt_middle = 2130837514;
		public static final int actionsheet_slt_as_ios_other_bt_single = 2130837515;
		public static final int actionsheet_slt_as_ios_other_bt_top = 2130837516;
		public static final int actionsheet_top_normal = 2130837517;
		public static final int actionsheet_top_pressed = 2130837518;
		public static final int actionsheet_top_selector = 2130837519;
		public static final int pulltorefresh_bg_bottom = 2130838183;
		public static final int pulltorefresh_bg_top = 2130838184;
		public static final int pulltorefresh_default_flip = 2130838185;
		public static final int pulltorefresh_default_rotate = 2130838186;
		public static final int pulltorefresh_indicator_arrow = 2130838187;
		public static final int vpi__tab_indicator = 2130838424;
		public static final int vpi__tab_selected_focused_holo = 2130838425;
		public static final int vpi__tab_selected_holo = 2130838426;
		public static final int vpi__tab_selected_pressed_holo = 2130838427;
		public static final int vpi__tab_unselected_focused_holo = 2130838428;
		public static final int vpi__tab_unselected_holo = 2130838429;
		public static final int vpi__tab_unselected_pressed_holo = 2130838430;
		public static final int waterfall_arrow = 2130838431;
	}

	public static final class id {
		public static final int both = 2131558407;
		public static final int disabled = 2131558404;
		public static final int fl_inner = 2131559019;
		public static final int flip = 2131558412;
		public static final int gridview = 2131558403;
		public static final int manualOnly = 2131558408;
		public static final int pullDownFromTop = 2131558409;
		public static final int pullFromEnd = 2131558406;
		public static final int pullFromStart = 2131558405;
		public static final int pullUpFromBottom = 2131558410;
		public static final int pull_to_refresh_image = 2131559024;
		public static final int pull_to_refresh_sub_text = 2131559023;
		public static final int pull_to_refresh_text = 2131559022;
		public static final int rotate = 2131558411;
		public static final int scrollview = 2131558402;
		public static final int xlistview_header_content = 2131559020;
		public static final int xlistview_header_text = 2131559021;
	}

	public static final class layout {
		public static final int view_pulltorefresh_header = 2130903203;
	}

	public static final class string {
		public static final int pull_to_refresh_from_bottom_pull_label = 2131230750;
		public static final int pull_to_refresh_from_bottom_refreshing_label = 2131230752;
		public static final int pull_to_refresh_from_bottom_release_label = 2131230751;
		public static final int pull_to_refresh_pull_label = 2131230747;
		public static final int pull_to_refresh_refreshing_label = 2131230749;
		public static final int pull_to_refresh_release_label = 2131230748;
		public static final int pull_up_refresh_pull_label = 2131230746;
		public static final int xlistview_footer_hint_normal = 2131230744;
		public static final int xlistview_footer_hint_ready = 2131230745;
		public static final int xlistview_header_hint_loading = 2131230742;
		public static final int xlistview_header_hint_normal = 2131230740;
		public static final int xlistview_header_hint_ready = 2131230741;
		public static final int xlistview_header_last_time = 2131230743;
	}

	public static final class style {
		public static final int actionsheet_ios7_style = 2131296259;
	}

	public static final class styleable {
		public static final int[] ActionSheet = { 2130772012, 2130772013,
				2130772014, 2130772015, 2130772016, 2130772017, 2130772018,
				2130772019, 2130772020, 2130772021, 2130772022, 2130772023 };
		public static final int ActionSheet_actionSheetBackground = 0;
		public static final int ActionSheet_actionSheetPadding = 8;
		public static final int ActionSheet_actionSheetTextSize = 11;
		public static final int ActionSheet_cancelButtonBackground = 1;
		public static final int ActionSheet_cancelButtonMarginTop = 10;
		public static final int ActionSheet_cancelButtonTextColor = 6;
		public static final int ActionSheet_otherButtonBottomBackground = 4;
		public static final int ActionSheet_otherButtonMiddleBackground = 3;
		public static final int ActionSheet_otherButtonSingleBackground = 5;
		public static final int ActionSheet_otherButtonSpacing = 9;
		public static final int ActionSheet_otherButtonTextColor = 7;
		public static final int ActionSheet_otherButtonTopBackground = 2;
		public static final int[] ActionSheets = { 2130772011 };
		public static final int ActionSheets_actionSheetStyle = 0;
		public static final int[] HAbsListView = { 2130772043, 2130772044,
				2130772045, 2130772046, 2130772047, 2130772048, 2130772049 };
		public static final int HAbsListView_cacheColorHint = 4;
		public static final int HAbsListView_drawSelectorOnTop = 0;
		public static final int HAbsListView_fastScrollEnabled = 5;
		public static final int HAbsListView_listSelector = 1;
		public static final int HAbsListView_scrollingCache = 2;
		public static final int HAbsListView_smoothScrollbar = 6;
		public static final int HAbsListView_textFilterEnabled = 3;
		public static final int[] HGridView = { 2130772050, 2130772051,
				2130772052, 2130772053, 2130772054, 2130772055 };
		public static final int HGridView_gravity = 5;
		public static final int HGridView_horizontalSpacing = 0;
		public static final int HGridView_numRows = 4;
		public static final int HGridView_rowHeight = 3;
		public static final int HGridView_stretchMode = 2;
		public static final int HGridView_verticalSpacing = 1;
		public static final int[] HListView = { 2130772056, 2130772057,
				2130772058, 2130772059, 2130772060, 2130772061 };
		public static final int HListView_choiceMode = 3;
		public static final int HListView_divider = 1;
		public static final int HListView_dividerWidth = 2;
		public static final int HListView_entries = 0;
		public static final int HListView_footerDividersEnabled = 4;
		public static final int HListView_headerDividersEnabled = 5;
		public static final int[] PullToRefresh = { 2130772024, 2130772025,
				2130772026, 2130772027, 2130772028, 2130772029, 2130772030,
				2130772031, 2130772032, 2130772033, 2130772034, 2130772035,
				2130772036, 2130772037, 2130772038, 2130772039, 2130772040,
				2130772041, 2130772042 };
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableBottom = 18;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
	}
}
