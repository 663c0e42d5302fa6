package com.zenvelio.sdk.listener;

import com.zenvelio.sdk.Ad;

public interface AdDisplayListener {

	void onAdDisplayed(Ad ad);

	void onAdClicked(Ad ad);

	void onAdClosed(Ad ad);

	/**
	 * Optional: listeners that only follow a shown ad leave it out.
	 */
	default void onAdDisplayFail(Ad ad, String reason) {
	}
}
