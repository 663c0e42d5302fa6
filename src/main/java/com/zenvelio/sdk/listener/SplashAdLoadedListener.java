package com.zenvelio.sdk.listener;

import com.zenvelio.sdk.core.SplashAd;

public interface SplashAdLoadedListener extends AdEventListener {

	void onReceiveAd(SplashAd ad);
}
