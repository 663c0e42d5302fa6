package com.zenvelio.sdk.util;

import android.content.Context;

/**
 * Flags of the SDK that outlive the process.
 */
public class FlagModel {

	private static final String PREFS_NAME = "zenvelio_flags";

	public static boolean getBoolean(Context ctx, String key, boolean defValue) {
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public static void putBoolean(Context ctx, String key, boolean value) {
		ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
