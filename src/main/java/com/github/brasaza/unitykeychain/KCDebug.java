/*
 * d logs only while DEBUG is true; e always logs, whatever the flag.
 */
package com.github.brasaza.unitykeychain;

import android.util.Log;

public class KCDebug {
	public static boolean DEBUG = false;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
