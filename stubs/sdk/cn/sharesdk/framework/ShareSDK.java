package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the vendor's sharing SDK, which no registry serves. It keeps the application
 * context that the app hands in at start; there is no sharing service behind it.
 */
public class ShareSDK {
	private static Context context;

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
		Log.i("ShareSDK", "stand-in initialised");
	}

	public static Context getContext() {
		return context;
	}
}
