/*
 * Holds display settings for an ad view: a block key, the ad and view sizes, a position,
 * visibility, clickability, alpha, an ad format and an ordered list of string key/value extras. It
 * only stores values. Every field keeps its default of -1, false, 0 or null until it is set.
 */
package com.zenvelio.sdk.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.zenvelio.sdk.core.AdFormat;

import java.util.ArrayList;

/**
 * Download configuration
 * 
 */
public class DownloadConfig {

	private Context context;

	private int adBlockKey = -1, adWidth = -1, adHeight = -1, width = -1, height = -1, left = -1,
			top = -1;
	private boolean visible = false, clickable = false, enabled = false;
	private float alpha = 0;
	private ArrayList<Pair<String, String>> extras = new ArrayList<Pair<String, String>>();

	/**
	 * Writes the same field as setAdBlockKey, so the two setters overwrite each other.
	 */
	public void setStatus(int status) {
		this.adBlockKey = status;
	}

	int getAdBlockKey() {
		return adBlockKey;
	}

	public void setAdBlockKey(int adBlockKey) {
		this.adBlockKey = adBlockKey;
	}

	Context getContext() {
		return context;
	}

	void setContext(Context context) {
		this.context = context;
	}

	public void setAdWidth(int adWidth) {
		this.adWidth = adWidth;
	}

	int getAdWidth() {
		return adWidth;
	}

	public void setAdHeight(int adHeight) {
		this.adHeight = adHeight;
	}

	int getAdHeight() {
		return adHeight;
	}

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	boolean isEnabled() {
		return false;
	}

	/**
	 * Stores only the position; width and height are set separately.
	 */
	void setBounds(int left, int top) {
		this.left = left;
		this.top = top;
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}

	void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Reads the same field as getWidth.
	 */
	int getWidthValue() {
		return width;
	}

	void setHeight(int height) {
		this.height = height;
	}

	int getHeightValue() {
		return height;
	}

	void setVisible(boolean visible) {
		this.visible = visible;
	}

	boolean isVisible() {
		return visible;
	}

	void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	float getAlpha() {
		return alpha;
	}

	/**
	 * Ignores empty keys and null values; repeated keys are kept as separate entries in insertion
	 * order.
	 */
	void addExtra(String key, String extra) {
		if (TextUtils.isEmpty(key) || extra == null) {
			return;
		}

		extras.add(new Pair<String, String>(key, extra));
	}

	/**
	 * Removes only the first entry whose key matches, so a key added twice leaves one copy behind.
	 */
	void removeExtra(String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}

		for (int i = 0; i < this.extras.size(); i++) {
			if (extras.get(i).first.equals(key)) {
				extras.remove(i);
				break;
			}
		}
	}

	void clearExtras() {
		extras.clear();
	}

	/**
	 * Returns the list itself, so changes made by the caller show up in this config.
	 */
	ArrayList<Pair<String, String>> getExtras() {
		return extras;
	}

	void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setAdFormat(AdFormat adFormat) {
		this.adFormat = adFormat;
	}
	
	private AdFormat adFormat = null;

	public AdFormat getAdFormat() {
		return adFormat;
	}

	public DownloadConfig(Context context) {
		this.context = context;
	}
}
