/*
 * Stand-in for the mediation host's log helper (the host itself is not available here).
 */
package com.galribex.util;

import android.util.Log;

public class AdViewUtil {

	public static void logInfo(String msg) {
		Log.i("AdView", msg);
	}
}
