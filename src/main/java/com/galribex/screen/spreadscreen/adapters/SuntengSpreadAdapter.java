/*
 * Shows a splash ad in a full-screen PopupWindow laid over the activity's decor view. The load
 * method registers the class under networkType() plus "_spread", for example "82_spread". handle
 * reports failure at once when there is no activity. Otherwise it starts the SDK and asks the
 * SplashManager instance for an ad. When the ad arrives, its view is built with a display listener
 * and wrapped in the popup, and a click or close dismisses that popup. Received and displayed are
 * both reported only when the SDK says the ad is on screen.
 */
package com.galribex.screen.spreadscreen.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galribex.a;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.manager.AdViewManager;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.b;
import com.zenvelio.sdk.Ad;
import com.zenvelio.sdk.AdService;
import com.zenvelio.sdk.core.SplashAd;
import com.zenvelio.sdk.core.SplashManager;
import com.zenvelio.sdk.listener.AdDisplayListener;
import com.zenvelio.sdk.listener.SplashAdLoadedListener;

public class SuntengSpreadAdapter extends AdViewAdapter {
	private PopupWindow popupWindow;

	private Activity activity;
	private String key;

	private static int networkType() {
		return 82;
	}

	public static void load(a registry) {
		try {
			if (Class.forName("com.zenvelio.sdk.Ad") != null) {
				registry.a(Integer.toString(networkType()) + "_spread",
						SuntengSpreadAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
	}

	public void initAdapter(Context context, AdViewManager adViewManager,
			b ration) {
		super.initAdapter(context, adViewManager, ration);
		this.key = ration.aK;
		// The cast needs an Activity; a null context passes the cast and leaves activity null,
		// which handle checks.
		this.activity = (Activity) context;
	}

	public void handle() {
		super.handle();
		if (this.activity == null) {
			super.onAdFailed(activity, key, ration);
			return;
		}

		AdService.init(activity, ration.key2);
		AdService.setDebug(true);

		SplashManager.getIns().loadAd(ration.key, new SplashAdLoadedListener() {
			public void onReceiveAd(SplashAd ad) {

				// An ad that is not loaded is dropped here without any success or failure being
				// reported.
				if (!ad.isLoaded())
					return;

				View splashView = ad.getSplashView(new AdDisplayListener() {

					@Override
					public void onAdDisplayed(Ad ad) {
						/**
						 * 广告加载成功并准备展示
						 */
						AdViewUtil.logInfo("onAdPresent");
						// Received is reported together with displayed at display time rather than
						// when loading finishes.
						SuntengSpreadAdapter.this.onAdRecieved(activity, key, ration);
						onAdDisplyed(activity, key, ration);
						Toast.makeText(activity, "开屏显示了", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onAdClicked(Ad ad) {
						AdViewUtil.logInfo("onAdClicked");
						onAdClick(activity, key, ration);
						Toast.makeText(activity, "开屏被点击", Toast.LENGTH_SHORT)
								.show();
						// popupWindow is assigned below before the popup is shown, so it is set by
						// the time a click or close can arrive.
						popupWindow.dismiss();
					}

					@Override
					public void onAdClosed(Ad ad) {
						/**
						 * 广告展示结束，可以在此回调中关闭广告展示页面
						 */
						AdViewUtil.logInfo("onAdDismissed");
						SuntengSpreadAdapter.this.onAdClosed(activity, key, ration);
						Toast.makeText(activity, "开屏关闭", Toast.LENGTH_SHORT)
								.show();
						popupWindow.dismiss();
					}

				});

				// The last argument makes the popup focusable, and MATCH_PARENT in both dimensions
				// makes it cover the whole window.
				popupWindow = new PopupWindow(splashView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
	    		popupWindow.setTouchable(true);  
	    		popupWindow.setOutsideTouchable(true);
	    		popupWindow.setFocusable(true);
	    		// The decor view only supplies the window token; with Gravity.CENTER and offsets
	    		// of 0, the popup is centred on the screen.
	    		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);  

			}

			@Override
			public void onFailedToReceiveAd(String adUnitId, int errorCode) {
				/**
				 * 广告请求失败，可以根据需要在此处调用广告轮播接口或执行其他逻辑
				 */
				AdViewUtil.logInfo("onFailedToReceiveAd, errorCode: " + errorCode);
				// The failure is reported before the toast, and the toast text depends on the
				// error code.
				onAdFailed(activity, key, ration);
				
				switch (errorCode){
					case AdService.CODE_BLANK_RESPONSE :
						Toast.makeText(activity, "开屏留白",Toast.LENGTH_SHORT).show();
						break;
					case AdService.CODE_BACK_AMOUNT :
						Toast.makeText(activity, "开屏返量",Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(activity, "开屏展示失败",Toast.LENGTH_SHORT).show();
						break;
				}
			}
		});

	}

}
