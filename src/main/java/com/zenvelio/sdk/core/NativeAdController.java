/*
 * Native variant with no web page. After a response arrives, `ImageDownloadTask` fetches the logo,
 * plus the icon and images when preloading is enabled, and each fetched or failed resource becomes
 * a PRELOAD_DONE or PRELOAD_FAILED command. On preload done, the cached PNG files are decoded into
 * `imageCache` before the ad is handed to the listener. The getters read the first ad's fields and
 * serve cached bitmaps when present. Attaching the view moves to displayed and reports the first
 * impression, and detaching returns to idle.
 */
package com.zenvelio.sdk.core;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;

import com.zenvelio.sdk.Ad;
import com.zenvelio.sdk.download.AdInfo;
import com.zenvelio.sdk.download.ImageDownloadTask;
import com.zenvelio.sdk.download.NativeAdCallback;
import com.zenvelio.sdk.download.ReportTask;
import com.zenvelio.sdk.listener.AdEventListener;
import com.zenvelio.sdk.listener.NativeAdListener;
import com.zenvelio.sdk.listener.NativeAdLoadedListener;
import com.zenvelio.sdk.storage.MemoryAdQueue;
import com.zenvelio.sdk.util.AdException;
import com.zenvelio.sdk.util.ResourceUtil;
import com.zenvelio.sdk.util.ScreenState;
import com.zenvelio.sdk.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NativeAdController extends AdController implements NativeAdCallback, NativeAdListener{
	
	private NativeAdView nativeAdView;
	/**
	 * Keys are String.valueOf(url.hashCode()), the same hash used to name the cached file
	 * "<cache>/<hash>.png".
	 */
	private ScreenState imageCache;
	
	public NativeAdController(Ad ad) {
		super(ad);
		imageCache = new ScreenState();
	}
	
	public void setNativeAdView(NativeAdView nativeAdView) {
		this.nativeAdView = nativeAdView;
		// Makes this controller the view's ad listener and the view its own click listener.
		if (this.nativeAdView != null) {
			this.nativeAdView.setNativeAdListener(this);
			this.nativeAdView.setOnClickListener(nativeAdView);
		} else {
			Util.logError("NativeAdView maybe is null");
		}
	}

	@Override
	protected void show() {
		if (nativeAdView != null) {
			nativeAdView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void hide() {
		if (nativeAdView != null) {
			nativeAdView.setVisibility(View.GONE);
		}
	}

	/**加载原生广告的资源*/
	@Override
	public void preLoadAd() {
		if (adResponse != null && adResponse.getFirstAd() != null) {
			Util.log("NativeAdController preLoadAd mAdResponse " + adResponse + " mAdResponse.getAD " + adResponse.getFirstAd());
			ImageDownloadTask task = new ImageDownloadTask(this);
			AdInfo adInfo = adResponse.getAdItems().get(0);
			task.setAdInfo(adInfo);
			task.addUrl(adInfo.logoUrl);
			// The logo is always requested. The icon and images are added only when the ad asks
			// for image preloading, and the cast assumes `ad` is a `NativeAd`.
			if (ad != null && ((NativeAd)ad).isPreloadImageResource()) {
				task.addUrl(adInfo.icon);
				task.addUrls(adInfo.images);
			}
			task.start();
		}
	}

	@Override
	public void onPreloadDone() {
		Util.log("AdController preloadDone " + eventListener);
		// Nothing happens, not even filling the cache, unless the listener is a
		// `NativeAdLoadedListener` and the ad is a `NativeAd`.
		if (eventListener != null && eventListener instanceof NativeAdLoadedListener) {
			if (ad instanceof NativeAd) {
				loadImagesToCache();
				((NativeAdLoadedListener) eventListener).onReceiveAd((NativeAd) ad);
			}
		}
	}
	
	private void loadImagesToCache() {
		synchronized (this) {
			String logoUrl = getLogoUrl();
			if (!TextUtils.isEmpty(logoUrl)) {
				String imagePath = Util.getCacheDirPath() + File.separator + logoUrl.hashCode() + ".png";
				if (Util.fileExists(imagePath)) {
					Bitmap logoBitmap = ResourceUtil.decodeBitmap(imagePath, -1, -1);
					imageCache.putBitmap(String.valueOf(logoUrl.hashCode()), logoBitmap);
				} else {
					// A missing file is only logged. The getters then return a URL-only
					// `NativeImage` that loads lazily.
					Util.log("getDrawable image:" + imagePath + " not existed, you maybe execute disableImageResourcePreload()");
				}
			}
			String iconUrl = getIconUrl();
			if (!TextUtils.isEmpty(iconUrl)) {
				String imagePath = Util.getCacheDirPath() + File.separator + iconUrl.hashCode() + ".png";
				if (Util.fileExists(imagePath)) {
					Bitmap logoBitmap = ResourceUtil.decodeBitmap(imagePath, -1, -1);
					imageCache.putBitmap(String.valueOf(iconUrl.hashCode()), logoBitmap);
				} else {
					Util.log("getDrawable image:" + imagePath + " not existed, you maybe execute disableImageResourcePreload()");
				}
			}
			List<String> imageUrls = getImageUrls();
			if (imageUrls != null && !imageUrls.isEmpty()) {
				for (String url : imageUrls) {
					String imagePath = Util.getCacheDirPath() + File.separator + url.hashCode() + ".png";
					if (Util.fileExists(imagePath)) {
						Bitmap imageBitmap = ResourceUtil.decodeBitmap(imagePath, -1, -1);
						imageCache.putBitmap(String.valueOf(url.hashCode()), imageBitmap);
					} else {
						Util.log("getDrawable image:" + imagePath + " not existed, you maybe execute disableImageResourcePreload()");
					}
				}
			}
		}
	}
	
	/**已有未过期的广告响应时直接复用*/
	@Override
	public void setEventListener(AdEventListener listener) {
		// A fresh held response skips the network: the state is set to loading and `onAdLoaded` is
		// replayed, so the state machine sees AD_RECEIVED just as after a real request. An absent
		// or expired response falls through to the base method and its LOAD_AD.
		if (adResponse != null && !isAdExpired()) {
			Util.log("popResponse!");
			eventListener = listener;
			setState(loadingState);
			onAdLoaded(adResponse);
		} else {
			super.setEventListener(listener);
		}
	}

	private boolean impressionRecorded = false;
	
	private void onViewAttached() {
		setState(displayedState);
		// Every attach sets the displayed state, but the impression is reported only on the first
		// attach per controller.
		if (!impressionRecorded) {
			Util.log("NativeAdView First onDisplayed");
			new ReportTask(adResponse).reportThirdParty();
			impressionRecorded = true;
		}
	}
	
	@Override
	public void onResourceLoadFailed(String url) {
		Util.log("fail to nativeAd res");
		executeCommand(State.PRELOAD_FAILED, url);
	}

	@Override
	public void onResourceLoaded(String url) {
		executeCommand(State.PRELOAD_DONE, url);
	}

	public List<NativeAd.Image> getImages() {
		List<NativeAd.Image> result = null;
		if (adResponse != null && adResponse.getFirstAd() != null 
				&& !adResponse.getFirstAd().images.isEmpty()) {
			result = new ArrayList<NativeAd.Image>();
			List<String> imageUrls = adResponse.getFirstAd().images;
			for (String imageUrl : imageUrls) {
				Bitmap bm = null;
				if (imageCache != null) {
					bm = imageCache.getBitmap(String.valueOf(imageUrl.hashCode()));
				}
				if (bm != null) {
					result.add(new NativeImage(imageUrl, new BitmapDrawable(bm)));
				} else {
					result.add(new NativeImage(imageUrl));
				}
			}
		} else {
			throw sneakyThrow(new AdException("NativeAd images not found"));
		}
		return result;
	}
	
	private List<String> getImageUrls() {
		List<String> imageUrls = null;
		if (adResponse != null && adResponse.getFirstAd() != null) {
			imageUrls = adResponse.getFirstAd().images;
		}
		return imageUrls;
	}

	public String getTitle() throws AdException {
		if (adResponse != null && adResponse.getFirstAd() != null) {
			return adResponse.getFirstAd().title;
		} else {
			throw new AdException("NativeAd title not found");
		}
	}

	public String getDescription() throws AdException {
		if (adResponse != null && adResponse.getFirstAd() != null) {
			return adResponse.getFirstAd().desc;
		} else {
			throw new AdException("NativeAd description not found");
		}
	}

	public NativeAd.Image getIcon() {
		NativeAd.Image iconImage = null;
		if (adResponse != null && adResponse.getFirstAd() != null) {
			Bitmap bm = null;
			if (imageCache != null) {
				// The icon URL must be non-null here, because its hash is taken unconditionally.
				bm = imageCache.getBitmap(String.valueOf(adResponse.getFirstAd().icon.hashCode()));
			}
			if (bm != null) {
				iconImage = new NativeImage(adResponse.getFirstAd().icon, new BitmapDrawable(bm));
			} else {
				iconImage = new NativeImage(adResponse.getFirstAd().icon);
			}
		} else {
			throw sneakyThrow(new AdException("NativeAd Icon not found"));
		}
		return iconImage;
	}
	
	private String getIconUrl() {
		String iconUrl = null;
		if (adResponse != null && adResponse.getFirstAd() != null) {
			iconUrl = adResponse.getFirstAd().icon;
		}
		return iconUrl;
	}

	public NativeAd.Image getLogo() {
		NativeAd.Image logoImage = null;
		if (adResponse != null && adResponse.getFirstAd() != null) {
			Bitmap bm = null;
			if (imageCache != null) {
				bm = imageCache.getBitmap(String.valueOf(adResponse.getFirstAd().logoUrl.hashCode()));
			}
			if (bm != null) {
				logoImage = new NativeImage(adResponse.getFirstAd().logoUrl, new BitmapDrawable(bm));
			} else {
				logoImage = new NativeImage(adResponse.getFirstAd().logoUrl);
			}
		} else {
			throw sneakyThrow(new AdException("NativeAd Logo not found"));
		}
		return logoImage;
	}
	
	private String getLogoUrl() {
		String logoUrl = null;
		if (adResponse != null && adResponse.getFirstAd() != null) {
			logoUrl = adResponse.getFirstAd().logoUrl;
		}
		return logoUrl;
	}

	public int getLogoPosition() throws AdException {
		if (adResponse != null && adResponse.getFirstAd() != null) {
			return adResponse.getFirstAd().logoPosition;
		} else {
			throw new AdException("NativeAd logo_pos not found");
		}
	}

	public String getButtonText() throws AdException{
		if (adResponse != null && adResponse.getFirstAd() != null) {
			return adResponse.getFirstAd().button;
		} else {
			throw new AdException("NativeAd buttonContent not found");
		}
	}

	@Override
	public void onClickAd() {
		Util.log("NativeAdView onClickAd");
		// Always uses the first click URL, so the list must be non-empty. An extra click report is
		// sent only when `clickType` is 1.
		executeCommand(State.CLICK_AD, adResponse.getFirstAd().clickUrlList.get(0));
		if (adResponse.getFirstAd().clickType == 1) {
			new ReportTask(adResponse).reportClick();
		}
	}

	@Override
	public void onClickLogo() {
	}

	@Override
	public void onClickButtonToAction() {
	}

	@Override
	public void onAdOverTime() {
	}

	@Override
	public void onDetachedFromWindow() {
		// Detaching resets to idle directly, without a command passing through the current state.
		setState(idleState);
	}

	@Override
	public void onAttachedToWindow() {
		onViewAttached();
	}

	public void reportAdShown() {
		// Adds the held response to the shared `MemoryAdQueue` only if it is not already there.
		MemoryAdQueue.getInstance().addIfAbsent(adResponse);
	}

	/**抛出受检异常而无需在方法签名中声明*/
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original exception is rethrown unchanged. The
		// `RuntimeException` return type lets callers write "throw sneakyThrow(...)" to satisfy
		// the compiler.
		throw (T) thrown;
	}
	
}
