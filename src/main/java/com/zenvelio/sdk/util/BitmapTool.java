/*
 * Loads bitmaps from files under the app's files or cache directory and keeps each decoded bitmap
 * in a static map keyed by full path. Before an uncached load it asks ZipTool to extract the
 * bundled resources, which does nothing after the first success. Each bitmap is tagged with the
 * screen density.
 */
package com.zenvelio.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BitmapTool {

	private static final Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	private static Bitmap getBitmap(Context ctx, String path) {
		// A failed decode stores no entry, so the next call for the same path tries again.
		Bitmap ret = bitmapCache.get(path);
		if (ret != null) {
			return ret;
		}

		ZipTool.unzipRes(ctx);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			ret = BitmapFactory.decodeStream(fis);
			Resources res = ctx.getResources();
			// 160 is Android's baseline density, used when no resources are available.
			int density = 160;
			if (ctx.getResources() != null) {
				DisplayMetrics dm = res.getDisplayMetrics();
				density = dm.densityDpi;
			}
			// Tagging the bitmap with the screen's own density means drawing it on that screen
			// applies no density scaling.
			ret.setDensity(density);
			bitmapCache.put(path, ret);
		} catch (Exception e) {
			e.printStackTrace();
			Util.log(e.toString());
			return null;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
		return ret;
	}

	/**
	 * This is the folder ZipTool extracts the bundled resources into.
	 */
	public static Bitmap getBitmapFromZip(Context ctx, String name) {
		return getBitmap(ctx, ctx.getFilesDir().getPath() + File.separator
				+ "adsres" + File.separator + name);
	}

	public static Bitmap getBitmapFromLocal(Context ctx, String name) {
		return getBitmap(ctx, Util.getCacheDirPath() + File.separator + name);
	}
}
