package com.zenvelio.sdk.listener;

import com.zenvelio.sdk.core.BannerAd;

public interface BannerAdLoadedListener extends AdEventListener {

	void onReceiveAd(BannerAd ad);
}
