package com.zenvelio.sdk.core;

import android.text.TextUtils;

import com.zenvelio.sdk.listener.NativeAdLoadedListener;
import com.zenvelio.sdk.util.Util;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class can use to request nativeAd list which the count is specified
 * by user. The loaded nativeAds are cached, when user prepare to display the
 * list of ads, use nextCacheAd function to get the next nativeAd.
 */
public class NativeAdsManager {

	/**
	 * MAX_AD_COUNT to avoid user request amount of ads.
	 */
	public static final int MAX_AD_COUNT = 20;

	/**
	 * number of ads to request, at most MAX_AD_COUNT. report error if
	 * count <= 0
	 */
	private final int adCount;

	private final String adUnitId;

	/**
	 * loaded ads, handed out in turn by nextCacheAd.
	 */
	private LinkedList<NativeAd> cachedAds = new LinkedList<NativeAd>();

	/**
	 * callback listener, notify when ads load finished(user must implement
	 * function when call loadAds function)
	 */
	private LoadAdsListener loadAdsListener;

	/**
	 * Constructs an NativeAdsManager that loads up to specified number of
	 * native ads.
	 * 
	 * @param adUnitId
	 *            The id of the native ad unit.
	 * @param count
	 *            The number of native ads to be loaded.
	 */
	public NativeAdsManager(final String adUnitId, final int count) {
		// report if user set ad count <= 0
		if (count <= 0) {
			// A non-positive count is kept as given and only logged here. loadAds then refuses to
			// run.
			Util.logError("NativeAdsManager ad count <= 0, can't deal");
		}
		// report if user set ad count > MAX_AD_COUNT
		if (count > MAX_AD_COUNT) {
			Util.logError("NativeAdsManager request ad count > 20, change to MAX_LOAD_AD_COUNT");
			this.adCount = MAX_AD_COUNT;
		} else {
			adCount = count;
		}
		this.adUnitId = adUnitId;
	}

	/**
	 * used to disable image resource preload
	 */
	public void disableImageResourcePreload() {
		preloadImageResource = false;
	}

	/**
	 * see whether the Image can preload or not.
	 */
	public boolean isPreloadImageResource() {
		return preloadImageResource;
	}

	/**
	 * default is preload image.
	 */
	private boolean preloadImageResource = true;

	/**
	 * Request ad data.
	 */
	public void loadAds(LoadAdsListener adsListener) {
		// The lock is the class object, so all managers share it and loads on different instances
		// run one at a time.
		synchronized (NativeAdsManager.class) {
			if (adCount <= 0) {
				Util.logError("NativeAdsManager ad count <= 0, can't deal");
				return;
			}

			/**
			 * when call loadAds function, the previously cached NativeAds
			 * are dropped.
			 */
			if (cachedAds != null) {
				// Clearing happens before the listener check, so a call with a null listener still
				// drops the cached ads.
				cachedAds.clear();
			}
			// LoadAdsListener can't be null
			if (null == adsListener) {
				Util.logError("LoadAdsListener is null");
				return;
			}
			this.loadAdsListener = adsListener;
			// There is one pending slot per request. Each success or failure frees one, and the
			// listener fires when none are left.
			pendingCount = new AtomicInteger(adCount);
			for (int i = adCount; i > 0; i--) {
				NativeAd nativeAd = new NativeAd(adUnitId);
				if (!isPreloadImageResource()) {
					nativeAd.disableImageResourcePreload();
				}
				nativeAd.loadAd(adLoadedListener);
			}
		}
	}

	/**
	 * Gets the next cached NativeAd. If there is not any, then null is
	 * returned.
	 */
	public NativeAd nextCacheAd() {
		synchronized (NativeAdsManager.class) {
			if (null == loadAdsListener || TextUtils.isEmpty(adUnitId)) {
				Util.logError("you maybe not use NativeAdsManager loadAd(...) function before");
				return null;
			}
			NativeAd nativeAd = null;
			if (!cachedAds.isEmpty()) {
				// The head moves to the tail, so ads are handed out in rotation. They are never
				// removed and repeat after cachedAds.size() calls.
				nativeAd = cachedAds.pop();
				cachedAds.offer(nativeAd);
			}
			return nativeAd;
		}
	}

	/**
	 * notified interface when ads request finish.
	 */
	private NativeAdLoadedListener adLoadedListener = new NativeAdLoadedListener() {

		@Override
		public void onReceiveAd(NativeAd nativeAd) {
			cachedAds.offer(nativeAd);
			onAdLoadFinished();
		}

		@Override
		public void onFailedToReceiveAd(String adUnitId, int errorCode) {
			onAdLoadFinished();
		}
	};

	private AtomicInteger pendingCount;

	/**
	 * Runs outside the class lock. Only the finish that brings the pending count to zero or below
	 * reports, and only while a listener is set.
	 */
	private void onAdLoadFinished() {
		Util.logInfo("notifyReceiveAd");
		int count = pendingCount.decrementAndGet();
		if (count <= 0 && null != loadAdsListener) {
			Util.logInfo("notifyReceiveAd loadAdsListener onLoadedAds");
			int loadedAdCount = cachedAds.size();
			loadAdsListener.onLoadedAds(adUnitId, loadedAdCount);
		}
	}

	/**
	 * Clears the cached ads and the listener.
	 */
	public void release() {
		cachedAds.clear();
		loadAdsListener = null;
	}

	/**
	 * Notified when all requested ads have finished loading.
	 */
	public static interface LoadAdsListener {
		/**
		 * callback function when request nativeAdList finish.
		 **/
		public void onLoadedAds(String adId, int count);

	}
}
