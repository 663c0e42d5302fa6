/*
 * Drives an interstitial ad whose loading and showing are separate steps. The load method
 * registers the class under networkType() plus "_instl" (for example "85_instl") and silently
 * ignores a missing SDK. initAdapter starts the SDK, handle requests the ad, and show displays it.
 * The isReceived flag and the inherited isShow flag decide when show runs. If a show was asked for
 * before the ad arrived, onReceiveAd shows it at once. Otherwise showInstl shows it once it has
 * been received. Both paths clear the flags first, so each loaded ad is shown at most once.
 */
package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.galribex.a;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.manager.AdViewManager;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.b;
import com.zenvelio.sdk.Ad;
import com.zenvelio.sdk.AdService;
import com.zenvelio.sdk.core.InterstitialAd;
import com.zenvelio.sdk.listener.AdDisplayListener;
import com.zenvelio.sdk.listener.InterstitialAdLoadedListener;

public class SuntengAdapter extends AdViewAdapter {
	private InterstitialAd interstitialAd;

	private Activity activity;

	private String key;

	/**
	 * Set when an ad has loaded and not yet been shown; read and cleared by showInstl or by the
	 * receive callback.
	 */
	private boolean isReceived = false;

	private static int networkType() {
		return 85;
	}

	public static void load(a registry) {
		try {
			if (Class.forName("com.zenvelio.sdk.Ad") != null) {
				registry.a(Integer.toString(networkType()) + "_instl",
						SuntengAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
	}

	public void initAdapter(Context context, AdViewManager adViewManager,
			b ration) {
		super.initAdapter(context, adViewManager, ration);
		this.key = ration.aK;
		this.activity = ((Activity) AdViewManager.getAdRationContext(key));

		// Here the SDK is started during initAdapter, so handle can be called repeatedly without
		// starting it again.
		AdService.init(activity, ration.key2);
		AdService.setDebug(true);

	}

	public void handle() {
		// Each request replaces interstitialAd, and show always acts on the most recent one.
		interstitialAd = new InterstitialAd(ration.key);
		interstitialAd.loadAd(new InterstitialAdLoadedListener() {
			public void onReceiveAd(InterstitialAd interstitialAd) {
				/**
				 * 广告准备成功，开发者可以在合适的时机调用showAd() API接口展示广告
				 */
				isReceived = true;
				SuntengAdapter.this.onAdRecieved(activity, key, ration);
				// isShow is inherited from the base adapter; when it is already true, the show
				// request came before the ad, so the ad is displayed right away and both flags are
				// reset.
				if (isShow) {
					isReceived = false;
					isShow = false;
					show();
				}
			}

			public void onFailedToReceiveAd(String adUnitId, int errorCode) {
				/**
				 * 广告请求失败，可以根据需要在此处调用广告轮播接口或执行其他逻辑
				 */
				
				onAdFailed(activity, key, ration);
				
				switch (errorCode){
					case AdService.CODE_BLANK_RESPONSE :
						Toast.makeText(activity, "插屏留白",Toast.LENGTH_SHORT).show();
						break;
					case AdService.CODE_BACK_AMOUNT :
						Toast.makeText(activity, "插屏返量",Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(activity, "插屏展示失败",Toast.LENGTH_SHORT).show();
						break;
				}

			}
		});

	}

	public void clean() {

	}

	public void showInstl(Context context) {
		try {
			// isReceived is cleared before show so a second call cannot display the same ad again.
			if (isReceived) {
				isReceived = false;
				show();
			}
			// The base showInstl runs whether or not an ad was shown here.
			super.showInstl(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void show() {
		try {
			// If handle has not run yet, interstitialAd is null, and the resulting exception is
			// caught and printed below.
			interstitialAd.showAd(new AdDisplayListener() {

				@Override
				public void onAdDisplayed(Ad ad) {
					AdViewUtil.logInfo("onAdDisplayed()");
					onAdDisplyed(activity, key, ration);
					Toast.makeText(activity, "插屏展示", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onAdClicked(Ad ad) {
					/**
					 * 广告被点击
					 */
					onAdClick(activity, key, ration);
					Toast.makeText(activity, "插屏点击", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onAdClosed(Ad ad) {
					/**
					 * 广告展示结束，可以在此回调中关闭广告展示页面
					 */
					SuntengAdapter.this.onAdClosed(activity, key, ration);
					Toast.makeText(activity, "插屏关闭", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
