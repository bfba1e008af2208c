package com.calmeto.mpos.support.me3x;

import android.util.Log;

/**
 * This class is for debug purpose or development purpose. <br>
 */
public class MeLogger {

	/**
	 * Compile-time constant; when false, logI writes nothing.
	 */
	public static final boolean	DEBUG	= true;

	public static void logI(String tag, String message) {
		if (DEBUG) {
			Log.i(tag, message);
		}
	}
}
