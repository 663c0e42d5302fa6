/*
 * Wraps a SplashController as the Ad for the splash format, wiring it to a SplashAdview built from
 * Util.context unless no view is wanted. loadAd hands the event listener to the controller; showAd
 * hands it the display listener only when the controller reports ready, and otherwise reports
 * failure at once. Width and height are the screen size kept in Util.
 */
package com.zenvelio.sdk.core;

import android.view.View;

import com.zenvelio.sdk.Ad;
import com.zenvelio.sdk.listener.AdDisplayListener;
import com.zenvelio.sdk.listener.AdEventListener;
import com.zenvelio.sdk.util.Util;

public class SplashAd implements Ad {
	private SplashAdview splashView = null;
	private SplashController splashController = null;

	/**
	 * The view is built from Util.context, which must already be set.
	 */
	public SplashAd() {
		splashController = new SplashController(this);
		splashView = new SplashAdview(Util.context, splashController);
		splashController.setSplashView(splashView);
	}

	/**
	 * This constructor always turns on direct show; passing true also skips building the view, so
	 * the controller is given no splash view.
	 */
	public SplashAd(boolean noView) {
		splashController = new SplashController(this);
		splashController.setDirectShow(true);
		if (!noView) {
			splashView = new SplashAdview(Util.context, splashController);
			splashController.setSplashView(splashView);
		}
	}

	@Override
	public AdFormat getAdType() {
		return AdFormat.SPLASH;
	}

	@Override
	public void loadAd(AdEventListener eventListener) {
		// Once the controller has an ad ready, the listener is not stored and receives no
		// callback.
		if (splashController.isAdReady()) {
			return;
		}
		splashController.setEventListener(eventListener);
	}

	public void showAd(AdDisplayListener adDisplayListener) {
		// adDisplayListener is called directly here, so it must not be null when the ad is not
		// ready.
		if (!isLoaded()) {
			adDisplayListener.onAdDisplayFail(SplashAd.this, "ad expire");
			return;
		}
		splashController.setDisplayListener(adDisplayListener);
	}

	/**
	 * For embedding: registers the listener silently and returns the splash view for the caller to
	 * attach. Once attached, the view reports its display.
	 */
	public View getSplashView(AdDisplayListener adDisplayListener) {
		splashController.setDisplayListenerSilently(adDisplayListener);
		return splashController.getSplashView();
	}

	public void onPause() {

	}

	public void onResume() {

	}

	public void onDestroy() {

	}

	@Override
	public boolean isLoaded() {
		return splashController.isAdReady();
	}

	@Override
	public int getAdWidth() {
		return Util.screenWidth;
	}

	@Override
	public int getAdHeight() {
		return Util.screenHeight;
	}

	/**
	 * Used until setAdUnitID replaces it.
	 */
	private String adUnitId = "2-28-50";

	@Override
	public String getAdUnitID() {
		return adUnitId;
	}

	@Override
	public void setAdUnitID(String adUnitID) {
		adUnitId = adUnitID;
	}

}
