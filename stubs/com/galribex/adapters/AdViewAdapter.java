/*
 * Stand-in for the mediation host's adapter base class (the host itself is not available here).
 * It keeps what an adapter reports in its AdViewManager, so that the host's part can read it.
 */
package com.galribex.adapters;

import android.content.Context;

import com.galribex.manager.AdViewManager;
import com.galribex.util.obj.b;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AdViewAdapter {

	protected b ration;
	protected WeakReference<AdViewManager> adViewManagerReference;
	/** set once the host asked to show an interstitial */
	protected boolean isShow = false;

	public void initAdapter(Context context, AdViewManager adViewManager, b ration) {
		this.ration = ration;
		this.adViewManagerReference = new WeakReference<AdViewManager>(adViewManager);
	}

	public void handle() {
	}

	public void showInstl(Context context) {
		isShow = true;
	}

	private void report(String event) {
		AdViewManager manager = adViewManagerReference.get();
		if (manager != null) {
			manager.reports.add(event);
		}
	}

	public void onAdReady(Context context, String key, b ration) {
		report("ready");
	}

	public void onAdRotated(Context context, String key, b ration) {
		report("rotated");
	}

	public void onAdRecieved(Context context, String key, b ration) {
		report("received");
	}

	public void onAdDisplyed(Context context, String key, b ration) {
		report("displayed");
	}

	public void onAdClick(Context context, String key, b ration) {
		report("clicked");
	}

	public void onAdClosed(Context context, String key, b ration) {
		report("closed");
	}

	public void onAdFailed(Context context, String key, b ration) {
		report("failed");
	}

	public void onAdReturned(Context context, String key, b ration, List ads) {
		AdViewManager manager = adViewManagerReference.get();
		if (manager != null) {
			manager.returned = ads;
		}
		report("returned");
	}
}
