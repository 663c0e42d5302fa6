/*
 * Interstitial variant. Showing starts a full-screen activity and hands this controller over
 * through a static field. Hiding finishes the activity if the context is one, and otherwise only
 * fires the close callback. Preloading loads the first ad's HTML into the attached view.
 */
package com.zenvelio.sdk.core;

import android.app.Activity;
import android.content.Intent;

import com.zenvelio.sdk.Ad;
import com.zenvelio.sdk.activity.InterstitialActivity;
import com.zenvelio.sdk.listener.InterstitialAdLoadedListener;
import com.zenvelio.sdk.util.Util;

/**
 * 插页控制器
 */
public class InterstitialController extends AdController {

	protected InterstitialAdView interstitialView = null;
	
	
	public InterstitialController(Ad ad) {
		super(ad);
	}

	@Override
	public void onPreloadDone() {
		Util.log("AdController preloadDone " + eventListener);
		if (eventListener != null && eventListener instanceof InterstitialAdLoadedListener) {
			if (ad instanceof InterstitialAd) {
				((InterstitialAdLoadedListener) eventListener).onReceiveAd((InterstitialAd) ad);
			}
		}
	}
	
	@Override
	protected void show() {
		Intent intent = new Intent(Util.context, InterstitialActivity.class);
		// This flag is required when starting an activity from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Set before the activity starts so that it can find its controller. Each `show`
		// overwrites the field, so only the latest interstitial is reachable.
		InterstitialActivity.controller = this;
		Util.context.startActivity(intent);
	}
	
	public void setInterstitialView(InterstitialAdView view) {
		this.interstitialView = view;
	}

	public InterstitialAdView getInterstitialView() {
		return interstitialView;
	}

	@Override
	protected void hide() {
		Activity interstitialActivity = null;
		if (context instanceof Activity) {
			interstitialActivity = (Activity) context;
		}
		if (interstitialActivity != null) {
			interstitialActivity.finish();
		} else {
			onCloseAd();
		}
	}
	
	@Override
	public void preLoadAd() {
		// Without both a view and a response nothing is loaded, and no preload-done command
		// follows.
		if (interstitialView != null && adResponse != null) {
			interstitialView.loadHtml(adResponse.getFirstAd().resource);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (currentState != null) {
			// Returning from the waiting (install) state marks the ad as displayed again. Any
			// other state is left unchanged.
			if (currentState == waitingState) {
				setState(displayedState);
			}
		}
	}

}
