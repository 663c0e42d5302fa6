package com.zenvelio.sdk.listener;

/**
 * Events of a NativeAdView, handled by its ad's controller.
 */
public interface NativeAdListener {

	void onClickAd();

	void onClickLogo();

	void onClickButtonToAction();

	void onAdOverTime();

	void onAttachedToWindow();

	void onDetachedFromWindow();
}
