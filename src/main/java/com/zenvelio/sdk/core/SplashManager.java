/*
 * Keeps one shared instance, reached through getIns, that checks an ad unit ID and starts splash
 * loads. loadAd accepts only an ID with three '-'-separated parts, passes the first two to AppInfo
 * as app ID and key, stores the ID and loads a new SplashAd with a view. cacheNextAd loads a
 * view-less SplashAd under the stored ID. A FIFO queue of Contexts is filled by offerContext and
 * drained by pollContext.
 */
package com.zenvelio.sdk.core;

import android.content.Context;

import com.zenvelio.sdk.listener.AdEventListener;
import com.zenvelio.sdk.listener.SplashAdLoadedListener;
import com.zenvelio.sdk.util.AppInfo;
import com.zenvelio.sdk.util.Util;

import java.util.LinkedList;
import java.util.Queue;

public class SplashManager {

	private static SplashManager instance = new SplashManager();

	public static SplashManager getIns() {
		return instance;
	}

	private String adUnitId;

	public SplashManager() {

	}

	public void loadAd(String adUnitId, AdEventListener listener) {

		// For "a-b-7", "a" becomes the app ID and "b" the key. "a-b" logs an error and returns
		// before anything loads, leaving the stored ID unchanged.
		String[] adUnitIDs = adUnitId.split("-");

		if (adUnitIDs.length == 3) {
			String appID = adUnitIDs[0];
			String appKey = adUnitIDs[1];
			AppInfo.getInstance().setAppIdAndKey(appID, appKey);
		} else {
			Util.logError("Banner init adUnitID maybe not right.");
			return;
		}
		try {
			// A non-numeric third part is only logged; the load still goes ahead.
			Integer.parseInt(adUnitIDs[2]);
		} catch (NumberFormatException e) {
			Util.logError("SplashManager init adUnitID maybe not right. NumberFormatException");
		}

		this.adUnitId = adUnitId;
		SplashAd splashAd = new SplashAd();
		splashAd.setAdUnitID(adUnitId);
		splashAd.loadAd(listener);

	}

	protected void cacheNextAd() {
		Util.logInfo("cacheNextAd ");

		// Uses the ID from the last loadAd that passed the part check, or null if none has.
		SplashAd splashAd = new SplashAd(true);
		splashAd.setAdUnitID(adUnitId);
		splashAd.loadAd(new SplashAdLoadedListener() {

			@Override
			public void onReceiveAd(SplashAd ad) {
				Util.logInfo("cacheNextAd done");

			}

			@Override
			public void onFailedToReceiveAd(String adUnitId, int errorCode) {

			}
		});
	}

	private Queue<Context> contextQueue = new LinkedList<Context>();

	public void offerContext(Context context) {
		contextQueue.offer(context);
	}

	public Context pollContext() {
		// Returns null when the queue is empty.
		return contextQueue.poll();
	}
}
