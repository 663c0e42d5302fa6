package com.zenvelio.sdk.download;

/**
 * Result of an ad's image downloads.
 */
public interface NativeAdCallback {

	void onResourceLoaded(String url);

	void onResourceLoadFailed(String url);
}
