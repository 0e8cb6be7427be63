/*
 * Pages through a list of picture URLs given in the "picUrls" extra, starting at "initIndex"
 * (default 0). The title shows the 1-based position over the total, and each page change updates
 * both the title and the adapter's current page.
 */
package com.solveren.weilian.plugins.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.solveren.huanbao.R;
import com.solveren.weilian.plugins.im.ui.IMActivity;
import com.solveren.weilian.plugins.im.ui.adapter.PhotoViewAdapter;
import com.solveren.weilian.plugins.im.widgets.photoViewPager;

import java.util.List;

public class PhotoViewActivity extends IMActivity {


    private List<String> picUrls;
    private int initIndex;
    private photoViewPager viewPager;
    //指示器
    private LinearLayout indicatorLayout;
    //加载提示
    private LinearLayout loadLayout;

    private PhotoViewAdapter photoViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_photoview_layout);
        
        //获取传值
        Intent intent  =getIntent();
        picUrls = intent.getStringArrayListExtra("picUrls");
        initIndex = intent.getIntExtra("initIndex",0);

        initView();

        initData();
    }

    public void initView(){
        //初始化标题
        String titlestr;
        // Example: initIndex 2 with 5 URLs gives "3/5". Both branches give the same result for
        // index 0, and without URLs a fixed title is used.
        if(picUrls!=null){
            if(initIndex==0){
                titlestr="1/"+picUrls.size();
            }else{
                titlestr=(initIndex+1)+"/"+picUrls.size();
            }
        }else{
            titlestr="图片详情";
        }
        setTitle(titlestr);
        //获取资源
        viewPager=(photoViewPager)findViewById(R.id.view_pager);
        indicatorLayout=(LinearLayout)findViewById(R.id.indicator_page_layout);
        loadLayout=(LinearLayout)findViewById(R.id.ui_load_layout_app);
    }

    public void initData(){
        photoViewAdapter=new PhotoViewAdapter(this,picUrls,indicatorLayout,loadLayout);
        viewPager.setAdapter(photoViewAdapter);
        viewPager.setCurrentItem(initIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The page index is 0-based, so 1 is added for display.
                setTitle((1+i)+"/"+picUrls.size());
                photoViewAdapter.setCurrentPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The listener is attached after setCurrentItem, so it never fires for the first page; the
        // adapter is therefore told about the first page directly.
        photoViewAdapter.setCurrentPage(initIndex);  //初始化选中项
    }


}
