/*
 * An image for a native ad: a URL plus an optional drawable and size. A missing drawable is
 * decoded on demand from "<cache>/<url hash>.png" and memoized. Width and height read from that
 * file lazily, and -1 means unknown.
 */
package com.zenvelio.sdk.core;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zenvelio.sdk.util.ResourceUtil;
import com.zenvelio.sdk.util.Util;

import java.io.File;

public class NativeImage extends NativeAd.Image {

	private final String url;
	private int width = -1;
	private int height = -1;
	private Drawable drawable;
	
	public NativeImage(String url) {
		this.url = url;
		this.drawable = null;
	}
	
	public NativeImage(String url, Drawable drawable) {
		this.url = url;
		this.drawable = drawable;
	}
	
	public NativeImage(String url, int width, int height, Drawable drawable) {
		this.url = url;
		this.drawable = drawable;
		this.width = width;
		this.height = height;
	}
	
	@Override
	public String getUrl() {
		return url;
	}
	
	/**获取图片的宽度*/
	@Override
	public int getWidth() {
		// A size counts as known only once it is positive. One file read fills both fields, and
		// while the file is missing the size stays -1 and is rechecked on each call.
		if (width > 0) {
			return width;
		}
		String imagePath = Util.getCacheDirPath() + File.separator + url.hashCode() + ".png";
		if (Util.fileExists(imagePath)) {
			int[] wh = ResourceUtil.getImageSize(imagePath);
			if (wh != null && wh.length >= 2) {
				width = wh[0];
				height = wh[1];
			}
		}
		return width;
	}
	
	/**获取图片的高度*/
	@Override
	public int getHeight() {
		if (height > 0) {
			return height;
		}
		String imagePath = Util.getCacheDirPath() + File.separator + url.hashCode() + ".png";
		if (Util.fileExists(imagePath)) {
			int[] wh = ResourceUtil.getImageSize(imagePath);
			if (wh != null && wh.length >= 2) {
				width = wh[0];
				height = wh[1];
			}
		}
		return height;
	}
	
	@Override
	public Drawable getDrawable() {
		// Once decoded, the drawable is reused. While the file is missing it stays null, and each
		// call tries again.
		if (drawable != null) {
			return drawable;
		}
		if (!TextUtils.isEmpty(url)) {
			drawable = loadDrawable(url);
		} else {
			Util.logError("NativeImage getDrawable url is empty");
		}
		return drawable;
	}
	
	public Drawable loadDrawable(int width, int height) {
		// An existing drawable is returned whatever size is requested now.
		if (drawable != null) {
			return drawable;
		}
		if (!TextUtils.isEmpty(url)) {
			// The requested size is recorded before decoding, so later `getWidth`/`getHeight`
			// return it without reading the file.
			this.width = width;
			this.height = height;
			drawable = loadDrawable(url, width, height);
		} else {
			Util.logError("NativeImage getDrawable url is empty");
		}
		return drawable;
	}
	
	private Drawable loadDrawable(String url) {
		return loadDrawable(url, -1, -1);
	}
	
	private Drawable loadDrawable(String url, int width, int height) {
		String imagePath = Util.getCacheDirPath() + File.separator + url.hashCode() + ".png";
		if (Util.fileExists(imagePath)) {
			Bitmap bitmap = ResourceUtil.decodeBitmap(imagePath, width, height);
			return toDrawable(bitmap);
		} else {
			Util.log("getDrawable image:" + imagePath + " not existed, you maybe execute disableImageResourcePreload()");
		}
		return null;
	}
	
	private Drawable toDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	
}
