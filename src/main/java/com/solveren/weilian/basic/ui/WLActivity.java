package com.solveren.weilian.basic.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the app's screens.
 */
public class WLActivity extends FragmentActivity {

	public View getViewById(int id) {
		return findViewById(id);
	}
}
