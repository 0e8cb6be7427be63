package io.vov.vitamio;

import android.content.Context;

/**
 * Stand-in for the Vitamio player library (native decoders, served by no registry). There are no
 * decoders to unpack from the raw resource: initialising only records that it was done.
 */
public class Vitamio {
	private static boolean initialized;

	public static boolean initialize(Context context, int rawId) {
		initialized = true;
		return initialized;
	}
}
