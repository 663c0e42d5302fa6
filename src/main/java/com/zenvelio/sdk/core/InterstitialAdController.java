/*
 * Shows interstitial ads in a separate activity and closes them by finishing that activity. The
 * activity registers its view through setAdView, and preLoadAd loads the received response's HTML
 * resource into that view.
 */
package com.zenvelio.sdk.core;

import android.app.Activity;
import android.content.Intent;

import com.zenvelio.sdk.Ad;
import com.zenvelio.sdk.activity.InterstitialActivity;
import com.zenvelio.sdk.util.Util;

public class InterstitialAdController extends AdController{

	protected InterstitialAdView mInterstitialAdView  = null;
	
	public InterstitialAdController(Ad ad) {
		super(ad);
	}

	@Override
	protected void showAdView() {
		Intent intent = new Intent(Util.gContext,InterstitialActivity.class);
		// NEW_TASK is set because the launch uses Util.gContext rather than the current activity.
		// The controller reaches the activity through a static field.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		InterstitialActivity.gAdController  = this;
		Util.gContext.startActivity(intent);
		
	}
	
	
	public void setAdView(InterstitialAdView adview){
		mInterstitialAdView = adview;
	}
	
	public InterstitialAdView getInterstitialView(){
		return mInterstitialAdView;
	}

	@Override
	protected void closeAd() {
		Activity activity = null;
		// If the current context is not an Activity, close does nothing.
		if(mCurContext instanceof Activity){
			activity = (Activity) mCurContext;
		}
		if(activity != null){
			activity.finish();
		}
	}

	@Override
	public void preLoadAd() {
		// Nothing loads until both the view and a response exist.
		if(mInterstitialAdView != null && mAdResponse != null){
			mInterstitialAdView.loadHtml(mAdResponse.getAd().resource);
		}
		
	}

}
