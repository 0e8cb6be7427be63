package org.apache.cordova.api;

import android.app.Activity;

/**
 * Stand-in for Cordova's CordovaInterface (Apache Cordova is not on Maven Central in the 2.x
 * form the app uses): the activity that hosts a CordovaWebView, as plugins see it.
 */
public interface CordovaInterface {
	Activity getActivity();
}
