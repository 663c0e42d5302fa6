package com.zenvelio.sdk.listener;

import com.zenvelio.sdk.core.InterstitialAd;

public interface InterstitialAdLoadedListener extends AdEventListener {

	void onReceiveAd(InterstitialAd ad);
}
