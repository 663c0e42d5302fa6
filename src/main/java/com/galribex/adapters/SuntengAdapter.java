/*
 * Connects a banner SDK to the ad manager. When the SDK's AdService class is on the classpath,
 * load registers this class under a key built from networkType() and "_banner", for example
 * "81_banner". initAdapter starts the SDK, builds a 1080x200 banner view and makes this object its
 * listener. The success and failure callbacks then report back through the base adapter's hooks.
 * The manager is read through a reference that can return null, so callbacks check it before use.
 */
package com.galribex.adapters;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.galribex.a;
import com.galribex.manager.AdViewManager;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.b;
import com.zenvelio.sdk.AdService;
import com.zenvelio.sdk.core.BannerAdView;
import com.zenvelio.sdk.listener.BannerAdListener;

public class SuntengAdapter extends AdViewAdapter implements BannerAdListener {
	private Activity activity;

	BannerAdView bannerAdView;

	private String key;

	private static int networkType() {
		return 81;
	}

	public static void load(a registry) {
		try {
			// Class.forName throws rather than returning null when the class is absent, so
			// registration is skipped by way of the catch block.
			if (Class.forName("com.zenvelio.sdk.AdService") != null) {
				registry.a(Integer.toString(networkType()) + "_banner",
						SuntengAdapter.class);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void initAdapter(Context context, AdViewManager adViewManager,
			b ration) {
		super.initAdapter(context, adViewManager, ration);
		this.key = ration.aK;
		// The cast needs an Activity as context; any other Context type throws ClassCastException
		// here.
		this.activity = ((Activity) context);

		AdService.init(activity, ration.key2);
		AdService.setDebug(true);

		this.bannerAdView = new BannerAdView(activity, ration.key, 1080, 200);
		// After this call the SDK reports results through onShowSuccess and onShowFailed below,
		// which read the key and activity set above.
		this.bannerAdView.setAdListener(this);
	}

	/**
	 * Returns early when the manager reference is cleared or no activity is held; it issues no
	 * request itself.
	 */
	public void handle() {
		AdViewUtil.logInfo("Into ShunFei");
		AdViewManager adViewManager = (AdViewManager) this.adViewManagerReference
				.get();
		if (adViewManager == null) {
			return;
		}
		if (this.activity == null) {
			return;
		}
	}

	public void clean() {
	}

	@Override
	public void onSwitched(BannerAdView view) {
	}

	@Override
	public void onShowSuccess(BannerAdView bannerAdView) {
		AdViewManager adViewManager = (AdViewManager) this.adViewManagerReference
				.get();
		if (adViewManager == null) {
			return;
		}
		AdViewUtil.logInfo("onShowSuccess");
		// Ready is reported before the view is pushed into the manager's container; rotated and
		// displayed are reported only after the push.
		super.onAdReady(activity, key, ration);

		adViewManager.pushSubView(adViewManager.getView(adViewManager, key),
				bannerAdView, ration);
		super.onAdRotated(activity, key, ration);
		super.onAdDisplyed(activity, key, ration);

	}

	@Override
	public void onShowFailed(BannerAdView bannerAdView, int errorMsg) {
		AdViewUtil.logInfo("onShowFailed, errorMsg=" + errorMsg);
		// The failure is reported to the base adapter first; the switch only chooses which short
		// toast to show for the error code.
		super.onAdFailed(activity, key, ration);

		switch (errorMsg){
			case AdService.CODE_BLANK_RESPONSE :
				Toast.makeText(activity, "banner留白",Toast.LENGTH_SHORT).show();
				break;
			case AdService.CODE_BACK_AMOUNT :
				Toast.makeText(activity, "banner返量",Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(activity, "banner展示失败",Toast.LENGTH_SHORT).show();
				break;
		}

	}
}
