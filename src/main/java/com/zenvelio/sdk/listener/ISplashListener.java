package com.zenvelio.sdk.listener;

/**
 * Events and settings of a SplashAdview, handled by its ad's controller.
 */
public interface ISplashListener {

	void onClickSkip();

	void onClickClose();

	void onClickAd();

	void onAdOverTime();

	void onAttachedToWindow();

	void onDetachedFromWindow();

	int getDelay();

	int getSkip();

	int getSkipControl();
}
