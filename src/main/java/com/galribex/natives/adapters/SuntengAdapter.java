/*
 * Requests one native ad each time handle runs and turns it into a NativeAdInfo list for the base
 * adapter. load registers the class under networkType() plus "_native", for example "66_native".
 * initAdapter stores the key and resolves the activity from AdViewManager.getAdRationContext(key)
 * rather than from the passed context. The SDK callback then calls onAdReturned with the converted
 * list, or onAdFailed followed by a toast.
 */
package com.galribex.natives.adapters;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.galribex.a;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.manager.AdViewManager;
import com.galribex.natives.NativeAdInfo;
import com.galribex.util.obj.b;
import com.zenvelio.sdk.AdService;
import com.zenvelio.sdk.core.NativeAd;
import com.zenvelio.sdk.listener.NativeAdLoadedListener;

import java.util.ArrayList;
import java.util.List;

public class SuntengAdapter extends AdViewAdapter {
	private NativeAd ad;

	private String key;

	private static int networkType() {
		return 66;
	}

	public static void load(a registry) {
		try {
			if (Class.forName("com.zenvelio.sdk.AdService") != null) {
				registry.a(Integer.toString(networkType()) + "_native",
						SuntengAdapter.class);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	private Activity activity;

	@Override
	public void initAdapter(Context context, AdViewManager adViewManager,
			b ration) {
		super.initAdapter(context, adViewManager, ration);
		this.key = ration.aK;
		// The activity comes from the manager's lookup by key, so it depends on a context having
		// been registered for this key; a non-Activity value would throw ClassCastException.
		this.activity = (Activity) AdViewManager.getAdRationContext(key);
	}

	@Override
	public void handle() {
		super.handle();
		// The SDK is started on every handle call, and each call replaces the ad field with a new
		// request built from ration.key.
		AdService.init(activity, ration.key2);
		AdService.setDebug(true);
		ad = new NativeAd(ration.key);
		ad.loadAd(new NativeAdLoadedListener() {
			@Override
			public void onReceiveAd(NativeAd nativeAd) {
				// toNativeInfoList can return null, and that null is passed to onAdReturned
				// unchanged.
				onAdReturned(activity, key, ration, toNativeInfoList(nativeAd));
			}
	
			@Override
			public void onFailedToReceiveAd(String adUnitId, int errorCode) {
				SuntengAdapter.super.onAdFailed(activity, key, ration);
				
				switch (errorCode){
					case AdService.CODE_BLANK_RESPONSE :
						Toast.makeText(activity, "原生广告留白",Toast.LENGTH_SHORT).show();
						break;
					case AdService.CODE_BACK_AMOUNT :
						Toast.makeText(activity, "原生广告返量",Toast.LENGTH_SHORT).show();
						break;
					default:
						// Unlike the two cases above, the default toast appends the numeric error
						// code.
						Toast.makeText(activity, "原生广告展示失败"+errorCode,Toast.LENGTH_SHORT).show();
						break;
				}
			}
		});

	}

	/**
	 * Builds a list holding exactly one NativeAdInfo. Any exception along the getter chains, such
	 * as a null icon image, is printed, and the method then returns null instead of a list.
	 */
	private List toNativeInfoList(NativeAd nativeAd) {
		List<NativeAdInfo> adInfo = new ArrayList<NativeAdInfo>();
		try {
			NativeAdInfo nativeAdInfo = new NativeAdInfo();
			nativeAdInfo.setRation(ration);
			nativeAdInfo.setOrigin(nativeAd);

			nativeAdInfo.setTitle(nativeAd.getTitle());
			nativeAdInfo.setIconUrl(nativeAd.getIconImage().getUrl());

			nativeAdInfo.setDescription(nativeAd.getDescription());
			List<NativeAd.Image> images = nativeAd.getImages();
			// Only the first image is used; when the list is empty, the image URL is left unset.
			if (images.size() > 0) {
				nativeAdInfo.setImageUrl(images.get(0).getUrl());
			}

			nativeAdInfo.setAdLogoFlag(nativeAd.getLogoImage().getUrl());
			adInfo.add(nativeAdInfo);
			return adInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
