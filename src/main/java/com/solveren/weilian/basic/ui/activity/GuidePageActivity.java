/*
 * Shows the first-run guide as a swipeable ViewPager of four inflated layouts. Only the last
 * page's enter view has a handler: it clears the first-use flag, opens MainActivity and finishes
 * this activity, so back does not return to the guide.
 */
package com.solveren.weilian.basic.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solveren.huanbao.R;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.ui.WLActivity;
import com.solveren.weilian.basic.ui.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次使用的引导页: four pages; the last one's enter view ends the guide.
 */
public class GuidePageActivity extends WLActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_activity_guidepage_layout);

		List<View> views = new ArrayList<View>();
		int[] pages = { R.layout.basic_view_guidepage_item1, R.layout.basic_view_guidepage_item2,
				R.layout.basic_view_guidepage_item3, R.layout.basic_view_guidepage_item4 };
		for (int page : pages) {
			views.add(View.inflate(this, page, null));
		}
		// pages.length - 1 always picks the last layout, so adding or removing a page moves the
		// handler with it, but that layout must contain app_enter_view or findViewById returns
		// null here.
		views.get(pages.length - 1).findViewById(R.id.app_enter_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored as the string "false", not a boolean.
				WeiLian.setProperty(WeiLian.PRESH_KEY_FRIEST_USE, "false");
				startActivity(new Intent(GuidePageActivity.this, MainActivity.class));
				finish();
			}
		});
		ViewPager viewPager = (ViewPager) getViewById(R.id.basic_guidepages_viewpager);
		viewPager.setAdapter(new ViewPagerAdapter(views));
	}
}
