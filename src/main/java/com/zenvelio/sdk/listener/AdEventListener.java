package com.zenvelio.sdk.listener;

/**
 * Load result of an ad unit. Each ad format adds its own onReceiveAd.
 */
public interface AdEventListener {

	void onFailedToReceiveAd(String adUnitId, int errorCode);
}
