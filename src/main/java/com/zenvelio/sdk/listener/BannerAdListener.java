package com.zenvelio.sdk.listener;

import com.zenvelio.sdk.core.BannerAdView;

public interface BannerAdListener {

	void onSwitched(BannerAdView view);

	void onShowSuccess(BannerAdView view);

	void onShowFailed(BannerAdView view, int errorCode);
}
