/*
 * IM home screen that hosts three fragment pages in a ViewPager and drives a four-tab bottom bar
 * and a custom action bar title. TAB_PAGES maps tabs to pages: tabs 0, 1 and 3 select pages 0, 1
 * and 2, while tab 2 has no page and launches SocialActivity. Every page change, by swipe or tap,
 * runs updateTabs, which swaps icons and colours and copies the active tab's name into the title.
 * initActionBar runs before updateTabs so the title view already exists.
 */
package com.solveren.weilian.plugins.im.ui.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.weilian.plugins.im.ui.fragment.ContactsFragment;
import com.solveren.weilian.plugins.im.ui.fragment.MeFragment;
import com.solveren.weilian.plugins.im.ui.fragment.MessageFragment;

/**
 * IM首页：消息、联系人、我三页（ViewPager），底部四个标签，“发现”标签打开朋友圈
 */
public class IMMainActivity extends FragmentActivity {

    /** 底部标签（顺序同R.array.TabItemTextArray）：消息、联系人、发现、我 */
    private static final int[] TAB_IDS = { R.id.tab_menu_message_layout, R.id.tab_menu_contacts_layout,
            R.id.tab_menu_social_layout, R.id.tab_menu_me_layout };
    /**
     * Indexed like TAB_IDS; column 0 holds the normal icon and column 1 the pressed one.
     */
    private static final int[][] TAB_ICONS = {
            { R.drawable.im_skin_menu_icon_message_normal, R.drawable.im_skin_menu_icon_message_press },
            { R.drawable.im_skin_menu_icon_contact_normal, R.drawable.im_skin_menu_icon_contact_press },
            { R.drawable.im_skin_menu_icon_explore_normal, R.drawable.im_skin_menu_icon_explore_press },
            { R.drawable.im_skin_menu_icon_me_normal, R.drawable.im_skin_menu_icon_me_press } };
    /** 各标签对应的页，-1表示打开朋友圈页面 */
    private static final int[] TAB_PAGES = { 0, 1, -1, 2 };

    private ViewPager viewPager;
    /**
     * One inflated label per tab, filled in onCreate. updateTabs assumes all four are set.
     */
    private final TextView[] tabTexts = new TextView[TAB_IDS.length];
    private String[] tabNames;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_main);
        initActionBar();
        tabNames = getResources().getStringArray(R.array.TabItemTextArray);

        viewPager = (ViewPager) findViewById(R.id.im_viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 and 1 are message and contacts. Any other position, in practice 2,
                // gets the Me page.
                if (position == 0) {
                    return new MessageFragment();
                } else if (position == 1) {
                    return new ContactsFragment();
                }
                Bundle args = new Bundle();
                // Index 3 because the Me page belongs to the fourth tab even though it is page 2.
                args.putString("title", tabNames[3]);
                MeFragment me = new MeFragment();
                me.setArguments(args);
                return me;
            }

            @Override
            public int getCount() {
                // Three pages, not four, because the discover tab has no page.
                return 3;
            }
        });
        // 各页注册EventBus后只在销毁时注销，页面须一直保留
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes arrive here as well as taps, which keeps the highlight and title in step
                // with the visible page.
                updateTabs();
            }
        });

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < TAB_IDS.length; i++) {
            ViewGroup tab = (ViewGroup) findViewById(TAB_IDS[i]);
            tabTexts[i] = (TextView) inflater.inflate(R.layout.im_view_tab_item_text, tab, false);
            tabTexts[i].setText(tabNames[i]);
            tab.addView(tabTexts[i]);
            // Copied into a final local so that each listener keeps its own tab index.
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(index);
                }
            });
        }
        // Called once directly, because onPageSelected does not fire for the initial page 0.
        updateTabs();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // Without an action bar, titleView stays null and updateTabs skips setting the title.
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View custom = LayoutInflater.from(this).inflate(R.layout.im_view_custom_actionbar_layout, null);
        actionBar.setCustomView(custom);
        titleView = (TextView) custom.findViewById(R.id.im_title_view);
        custom.findViewById(R.id.im_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void onTabClick(int index) {
        // Tab 2 maps to -1, so tapping it opens the social screen and leaves the current page and
        // highlight unchanged.
        if (TAB_PAGES[index] < 0) {
            startActivity(new Intent(this, SocialActivity.class));
        } else {
            // Switches without animation. If the page actually changes, onPageSelected then runs
            // updateTabs.
            viewPager.setCurrentItem(TAB_PAGES[index], false);
        }
    }

    private void updateTabs() {
        int page = viewPager.getCurrentItem();
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Compares page numbers, so tab 3 is highlighted while page 2 is shown. Tab 2 maps to
            // -1 and is never highlighted.
            boolean on = TAB_PAGES[i] == page;
            tabTexts[i].setCompoundDrawablesWithIntrinsicBounds(0, TAB_ICONS[i][on ? 1 : 0], 0, 0);
            tabTexts[i].setTextColor(getResources().getColor(
                    on ? R.color.im_tab_menu_font_press_color : R.color.im_tab_menu_font_normal_color));
            // For example, on page 2 the title becomes tabNames[3].
            if (on && titleView != null) {
                titleView.setText(tabNames[i]);
            }
        }
    }

    /**
     * 当前页：0消息，1联系人，2我
     */
    public int getCurrentTabIndex() {
        // Returns the page index, not the tab index, so the Me page reports 2 although its tab is
        // the fourth.
        return viewPager.getCurrentItem();
    }
}
