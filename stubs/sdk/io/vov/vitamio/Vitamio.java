package io.vov.vitamio;

import android.content.Context;

/**
 * Stand-in for the Vitamio player library (native decoders, served by no registry). There are no
 * decoders to unpack from the raw resource: initialising always succeeds.
 */
public class Vitamio {
	public static boolean initialize(Context context, int rawId) {
		return true;
	}
}
