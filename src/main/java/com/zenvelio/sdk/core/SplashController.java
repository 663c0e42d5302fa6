/*
 * Controls a splash ad. It prefers a fresh response cached in DiskAdQueue over a new request,
 * preloads the ad image into a cache file named after the resource's hashCode, and shows the ad
 * through SplashActivity. A finished image download comes back via onResourceLoaded as
 * DOWNLOAD_DONE and reaches onCustomEvent. onCustomEvent draws the image, queues the response and
 * fires PRELOAD_DONE, so that onPreloadDone can notify a SplashAdLoadedListener. Skip, click,
 * timeout and attach callbacks from the view become state commands and reports, and closing
 * finishes the host activity and caches the next ad.
 */
package com.zenvelio.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.zenvelio.sdk.Ad;
import com.zenvelio.sdk.activity.SplashActivity;
import com.zenvelio.sdk.storage.DiskAdQueue;
import com.zenvelio.sdk.listener.AdEventListener;
import com.zenvelio.sdk.listener.IBrowserListener;
import com.zenvelio.sdk.listener.ISplashListener;
import com.zenvelio.sdk.listener.SplashAdLoadedListener;
import com.zenvelio.sdk.download.AdInfo;
import com.zenvelio.sdk.download.AdResponse;
import com.zenvelio.sdk.download.ImageDownloadTask;
import com.zenvelio.sdk.download.NativeAdCallback;
import com.zenvelio.sdk.download.ReportTask;
import com.zenvelio.sdk.util.BitmapTool;
import com.zenvelio.sdk.util.Util;

import java.io.File;

public class SplashController extends AdController implements NativeAdCallback, IBrowserListener, ISplashListener {
	
	private SplashAdview splashView = null;
	
	public SplashController(Ad ad) {
		super(ad);
	}
	
	//默认非直接展示，优先使用缓存的广告
	private boolean directShow = false;
	
	/**
	 * Must be called before setEventListener to have any effect, since that is where the choice of
	 * cache is made.
	 */
	public void setDirectShow(boolean directShow) {
		this.directShow = directShow;
		
	}

	@Override
	protected void show() {
		Util.log("SplashAdController showAdview");
		Intent intent = new Intent(Util.context, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// SplashActivity reads the controller from this static field, so the field is set before
		// the activity starts. The shown response is then removed from DiskAdQueue.
		SplashActivity.controller = this;
		Util.context.startActivity(intent);
		DiskAdQueue.getInstance().remove(adResponse);
	}
	
	@Override
	public void setEventListener(AdEventListener listener) {
		if (directShow) {
			super.setEventListener(listener);
		}else {
			AdResponse response = DiskAdQueue.getInstance().poll();
			boolean expired = false;
			if (response != null) {
				AdInfo info = response.getFirstAd();
				if (info != null) {
					Util.log(" ad.expired  "+info.expired + "  adResponse.createTime "+response.timestamp);
					// expired is in minutes, and 0 or less means no limit. With expired 30, the
					// limit is 30*60*1000 = 1,800,000 ms, so a response whose timestamp is more
					// than 30 minutes old is discarded.
					if (info.expired > 0 && (System.currentTimeMillis() - response.timestamp) > info.expired*60*1000) {
						expired = true;
						Util.log("广告过期了");
					}
				}
			}
			
			if (response != null && !expired) {
				Util.log("popResponse!");
				// A usable cached response skips the base setEventListener: the listener is stored
				// directly, the state is set to loadingState, and onAdLoaded gets the cached
				// response. An expired response has already been polled off the queue and is not
				// put back.
				eventListener = listener;
				setState(loadingState);
				onAdLoaded(response);
			}else {
				super.setEventListener(listener);
			}
		}
	}
	
	@Override
	public void onPreloadDone() {
		Util.log("AdController preloadDone "+eventListener);
		// Only a SplashAdLoadedListener paired with a SplashAd is notified; any other combination
		// is ignored.
		if (eventListener != null && eventListener instanceof SplashAdLoadedListener && (ad instanceof SplashAd)) {
			((SplashAdLoadedListener)eventListener).onReceiveAd((SplashAd) ad);
		}
	}
	
	@Override
	public IBrowserListener getBrowserListener() {
		return this;
	}
	
	public void setSplashView(SplashAdview splashView){
		this.splashView = splashView;
	}

	@Override
	protected void hide() {
		if (splashView != null) {
			splashView.cancelCountdown();
		}
		Activity activity = null;
		// The context is taken from SplashManager and kept in the inherited field. It is finished
		// only if it is an Activity, and onCloseAd runs either way.
		context = SplashManager.getIns().pollContext();
		if (context != null && context instanceof Activity) {
			activity = (Activity) context;
		}
		if (activity != null) {
			activity.finish();
		}
		onCloseAd();
	}
	
	@Override
	public void preLoadAd() {
		if (adResponse == null || adResponse.getFirstAd() == null) {
			return;
		}
		Util.log("SplashController  preLoadAd "+directShow + "   mAdResponse "+adResponse +"   mAdResponse.getAD  "+adResponse.getFirstAd());
		String imageKey = adResponse.getFirstAd().resource;
		// The cache file name depends only on the resource string's hashCode, and showCachedImage
		// builds the same name. A cache hit skips the download and goes straight to onCustomEvent.
		if (Util.fileExists(Util.getCacheDirPath() + File.separator + imageKey.hashCode() + ".png")) {
			// 如果存在，则把imageKey作为opration，通知观察者已经下载完毕
			Util.log("已经找到本地缓存广告位 "+directShow);
			onCustomEvent(imageKey);
		} else {
			Util.log("没有找到本地广告位 "+directShow);
			// 如果不存在，则下载广告图片
			final ImageDownloadTask downloader = new ImageDownloadTask(this);
			downloader.addUrl(imageKey);
			downloader.setAdInfo(adResponse.getFirstAd());
			downloader.start();
		}
	}
	
	public View getSplashView() {
		return splashView;
	}

	@Override
	public void onClickSkip() {
		Util.log("onClickSkip");
		// A control value of 0 blocks skipping. When adResponse is null the check passes and the
		// close still runs.
		if (adResponse != null && adResponse.getFirstAd().control == 0) {
			Util.log("Can not skip");
			return;
		}
		ReportTask reportTask = new ReportTask(adResponse);
		reportTask.reportPlayPause();
		//点击跳过应该直接结束
		executeCommand(State.CLOSE_AD, null);
	}

	@Override
	public void onClickClose() {
		Util.log("onClickClose");
		hide();
	}

	@Override
	public void onClickAd() {
		Util.log("onClickAd");
		if (displayListener != null) {
			displayListener.onAdClicked(ad);
		}
		executeCommand(State.CLICK_AD, null);
		// Besides what the current state reports for the click, app ads (clickType 1) also send a
		// click report here.
		if (adResponse.getFirstAd().clickType == 1) {
			ReportTask task = new ReportTask(adResponse);
			task.reportClick();
		}
	}
	
	private void notifyDisplayed() {
		// Called from onAttachedToWindow, so the displayed state, the listener callback and the
		// third-party report all come after the view is attached.
		setState(displayedState);
		if (displayListener != null) {
            displayListener.onAdDisplayed(ad);
        }
		
		ReportTask task = new ReportTask(adResponse);
	        task.reportThirdParty();
	}

	@Override
	public void onAdOverTime() {
		Util.log("onAdOverTime");
		executeCommand(State.CLOSE_AD, null);
	}

	@Override
	public void onDetachedFromWindow() {
		if (displayListener != null) {
		}
	}

	@Override
	public void onCloseAd() {
		super.onCloseAd();
		SplashManager.getIns().cacheNextAd();
	}

	@Override
	public void onAttachedToWindow() {
		notifyDisplayed();
	}

	@Override
	public int getDelay() {
		if (adResponse != null && adResponse.getFirstAd() != null) {
			return adResponse.getFirstAd().showDuration;
		}
		// Duration used when no ad is loaded; getSkip and getSkipControl return 0 in the same
		// case.
		return 5;
	}

	@Override
	public int getSkip() {
		if (adResponse != null && adResponse.getFirstAd() != null) {
			return adResponse.getFirstAd().skip;
		}
		return 0;
	}
	
	@Override
	public int getSkipControl() {
		if (adResponse != null && adResponse.getFirstAd() != null) {
			return adResponse.getFirstAd().control;
		}
		return 0;
	}
	
	private void showCachedImage(String imageKey) {
		if (splashView != null) {
			// Loads the file named imageKey.hashCode() + ".png" through BitmapTool, the same name
			// preLoadAd checks. Nothing is drawn until setSplashView has supplied a view.
			Bitmap bitmap = BitmapTool.getBitmapFromLocal(Util.context, imageKey.hashCode() + ".png");
			BitmapDrawable backgroundDrawable = new BitmapDrawable( Util.context.getResources() ,bitmap);
			splashView.showImage(backgroundDrawable);
		}
	}
	
	@Override
	protected void onCustomEvent(Object obj) {
		// Only a String image key is acted on: the image is shown, the response is queued on disk
		// for later setEventListener calls to reuse, and PRELOAD_DONE is dispatched. Other
		// payloads are ignored.
		if (obj instanceof String) {
			String imageKey = (String) obj;
			Util.log("onDownloadDoneRes " + imageKey);
			showCachedImage(imageKey);
            DiskAdQueue.getInstance().add(adResponse);
			executeCommand(State.PRELOAD_DONE, null);
		}
	}
	
	
	//for BrowserAdActivity
	@Override
	public void onClickBrowserClose() {
		// Closing the browser opened from a splash click is reported as a play stop.
		ReportTask reportTask = new ReportTask(adResponse);
		reportTask.reportPlayStop();
	}
	
	@Override
	public void onResourceLoadFailed(String url) {
		Util.log("fail to download picture");
	}
	
	@Override
	public void onResourceLoaded(String url) {
		// Moves to loadedState before dispatching, so the DOWNLOAD_DONE that carries the URL is
		// handled by that state and not by whichever state was current.
		setState(loadedState);
		executeCommand(State.DOWNLOAD_DONE, url);
	}
	
}
