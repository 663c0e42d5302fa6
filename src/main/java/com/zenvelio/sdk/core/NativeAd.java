package com.zenvelio.sdk.core;

import android.graphics.drawable.Drawable;

import com.zenvelio.sdk.Ad;
import com.zenvelio.sdk.listener.AdEventListener;
import com.zenvelio.sdk.util.AdException;
import com.zenvelio.sdk.util.AppInfo;
import com.zenvelio.sdk.util.Util;

import java.util.List;

/**
 * Native ad. After loading, its content is read through the getters and shown
 * in a view passed to registerView.
 */
public class NativeAd implements Ad {
	/**
	 * when loadedAd, nativeAd info set here.
	 */
	private NativeAdController adLoader;
	/**
	 * confirm the image resource can preload or not when load Ads.
	 */
	private boolean preloadImage = true;

	/**
	 * ad unit id, made of three parts separated by '-'.
	 */
	private String adUnitId;

	/**
	 * NativeAdView registered to display this ad.
	 */
	private NativeAdView nativeAdView;

	/**
	 * The id must split on '-' into exactly three parts. For example, "2-28-50" registers app id
	 * "2" and key "28" globally through AppInfo. Any other count logs and returns before adUnitId
	 * and adLoader are set.
	 */
	public NativeAd(String adUnitId) {
		String[] adUnitIDs = adUnitId.split("-");
		if (adUnitIDs.length == 3) {
			String appID = adUnitIDs[0];
			String appKey = adUnitIDs[1];
			AppInfo.getInstance().setAppIdAndKey(appID, appKey);
		} else {
			Util.logError("InterstitialAd init adUnitID maybe not right.");
			return;
		}

		// The third part is only checked to be an integer and the parsed value is discarded. A
		// non-numeric part just logs, so construction still completes.
		try {
			Integer.parseInt(adUnitIDs[2]);
		} catch (NumberFormatException e) {
			Util.logError("InterstitialAd init adUnitID maybe not right. NumberFormatException");
		}

		this.setAdUnitID(adUnitId);
		adLoader = new NativeAdController(this);
	}

	/**
	 * disable image resource preLoad
	 */
	public void disableImageResourcePreload() {
		this.preloadImage = false;
	}

	@Override
	public AdFormat getAdType() {
		return AdFormat.NATIVEAD;
	}

	@Override
	public void loadAd(AdEventListener eventListener) {
		// Once the ad is ready the listener is not stored, so a listener passed at that point
		// receives no callback. An ID that set nothing up loads nothing.
		if (null == adLoader) {
			return;
		}
		if (adLoader.isAdReady()) {
			Util.logInfo("NativeAd have been completely loaded.");
		} else {
			adLoader.setEventListener(eventListener);
		}
	}

	@Override
	public boolean isLoaded() {
		return null != adLoader && adLoader.isAdReady();
	}

	@Override
	public String getAdUnitID() {
		return adUnitId;
	}

	@Override
	public void setAdUnitID(String adUnitID) {
		this.adUnitId = adUnitID;
	}

	@Override
	public int getAdWidth() {
		// Returns -1 until a view is passed to registerView. After that it returns the view's
		// laid-out size, which is 0 before the first layout.
		if (null != nativeAdView) {
			return nativeAdView.getWidth();
		}
		return -1;
	}

	@Override
	public int getAdHeight() {
		if (null != nativeAdView) {
			return nativeAdView.getHeight();
		}
		return -1;
	}

	/**
	 * @return the ad title, or null if not available
	 */
	public String getTitle() {
		// All content getters follow this shape. An AdException is logged, any other Throwable
		// is swallowed, and null is returned in both cases.
		String title = null;
		try {
			try {
				title = adLoader.getTitle();
			} catch (AdException e) {
				Util.logInfo(e.getMessage());
			}
		} catch (Throwable e) {
			// ignored, null is returned
		}

		return title;
	}

	public abstract static class Image {

		/**
		 * Returns the drawable of this image.
		 */
		public abstract Drawable getDrawable();

		/**
		 * Returns the URL of this image.
		 */
		public abstract String getUrl();

		/**
		 * Returns the width of the image.
		 */
		public abstract int getWidth();

		/**
		 * Returns the height of the image.
		 */
		public abstract int getHeight();
	}

	/**
	 * Returns the ad images, or null if not available.
	 **/
	public List<Image> getImages() {
		List<Image> images = null;
		try {
			try {
				images = adLoader.getImages();
			} catch (AdException e) {
				Util.logError(e.getMessage());
			}
		} catch (Throwable e) {
			// ignored, null is returned
		}

		return images;
	}

	/**
	 * Returns the logo image, or null if not available.
	 */
	public Image getLogoImage() {
		Image logo = null;
		try {
			try {
				logo = adLoader.getLogo();
			} catch (AdException e) {
				Util.logInfo(e.getMessage());
			}
		} catch (Throwable e) {
			// ignored, null is returned
		}
		return logo;
	}

	/**
	 * get the adDescription, when user call.
	 */
	public String getDescription() {
		String description = null;
		try {
			try {
				description = adLoader.getDescription();
			} catch (AdException e) {
				Util.logInfo(e.getMessage());
			}
		} catch (Throwable e) {
			// ignored, null is returned
		}

		return description;
	}

	/**
	 * Returns the icon image, or null if not available.
	 */
	public Image getIconImage() {
		Image iconImage = null;
		try {
			try {
				iconImage = adLoader.getIcon();
			} catch (AdException e) {
				Util.logInfo(e.getMessage());
			}
		} catch (Throwable e) {
			// ignored, null is returned
		}

		return iconImage;
	}

	/**
	 * get ButtonContent when adLoade success.
	 */
	public String getButtonContent() {
		String buttonText = null;
		try {
			try {
				buttonText = adLoader.getButtonText();
			} catch (AdException e) {
				Util.logInfo(e.getMessage());
			}
		} catch (Throwable e) {
			// ignored, null is returned
		}

		return buttonText;
	}

	/**
	 * Registers the view that displays this ad.
	 */
	public void registerView(NativeAdView nativeAdView) {
		// A null view is ignored and the previously registered view, if any, stays in place.
		if (null == nativeAdView) {
			Util.logError("register nativeAdView maybe is null ");
			return;
		}
		if (null == adLoader) {
			return;
		}
		this.nativeAdView = nativeAdView;
		adLoader.setNativeAdView(this.nativeAdView);
	}

	private int getLogoPosition() {
		int state = 1;
		try {
			try {
				state = adLoader.getLogoPosition();
			} catch (AdException e) {
				Util.logInfo(e.getMessage());
			}
		} catch (Throwable e) {
			// ignored, the default is returned
		}

		return state;
	}

	public boolean isPreloadImageResource() {
		return preloadImage;
	}

	/**
	 * check the ads is overtime or not
	 */
	public boolean checkAdIsExpire() {
		return null != adLoader && adLoader.isAdExpired();
	}
}
