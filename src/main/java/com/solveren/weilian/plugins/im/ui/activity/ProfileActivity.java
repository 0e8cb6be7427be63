/*
 * Shows only the im_activity_profile layout and adds no behavior of its own.
 */
package com.solveren.weilian.plugins.im.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.solveren.huanbao.R;

public class ProfileActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_profile);
	}

}
