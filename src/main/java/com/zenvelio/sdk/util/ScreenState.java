package com.zenvelio.sdk.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * A native ad's decoded images, by key.
 */
public class ScreenState {

	private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public synchronized void putBitmap(String key, Bitmap bitmap) {
		bitmaps.put(key, bitmap);
	}

	public synchronized Bitmap getBitmap(String key) {
		return bitmaps.get(key);
	}
}
