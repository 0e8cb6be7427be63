/*
 * Shows a static about screen. It sets the title bar's text and colour and fills the version label
 * by formatting R.string.base_about_text1 with the version name from VersionUtil. Nothing here
 * issues a request, even though the class extends NetworkBaseActivity.
 */
package com.solveren.weilian.basic.ui.activity.person;

import android.os.Bundle;
import android.widget.TextView;

import com.solveren.common.utils.VersionUtil;
import com.solveren.huanbao.R;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

public class AboutActivity extends NetworkBaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_activity_about);
		initView();
	}
	private void initView() {
		TitleHeaderBar titleBarView = (TitleHeaderBar)findViewById(R.id.titleBar);
		titleBarView.setTitleText(getString(R.string.base_about));
		titleBarView.setBackgroundColor(getResources().getColor(R.color.basic_topbar_bg_color));
	    TextView versionTv = (TextView)findViewById(R.id.versionTv);
	    versionTv.setText(this.getString(R.string.base_about_text1, VersionUtil.getVersionName(this)));
	}
}
