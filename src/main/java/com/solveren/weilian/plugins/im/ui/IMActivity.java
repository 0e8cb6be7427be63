package com.solveren.weilian.plugins.im.ui;

import com.solveren.weilian.basic.ui.WLActivity;

/**
 * IM页面基类：加载对话框（showLoadDialog/hideLoadDialog）沿用WLActivity
 */
public class IMActivity extends WLActivity {
}
