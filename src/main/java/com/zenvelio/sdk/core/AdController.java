/*
 * Drives a single ad through a state machine. Listener setters, load results, web-page URLs,
 * download results and install notices are all turned into command bytes and passed to
 * `executeCommand`, which forwards them to the current `State` object. The loaded response in
 * `adResponse` is shared by the expiry check, the click-URL helpers and every `ReportTask`.
 * Subclasses supply how the ad is shown, hidden and preloaded. `registerObserver` must be called
 * before an install notice is posted, because the controller stops listening after the first one
 * it receives.
 */
package com.zenvelio.sdk.core;

import android.content.Context;

import com.zenvelio.sdk.Ad;
import com.zenvelio.sdk.AdService;
import com.zenvelio.sdk.download.AdInfo;
import com.zenvelio.sdk.download.AdRequestTask;
import com.zenvelio.sdk.download.AdResponse;
import com.zenvelio.sdk.download.DownloadCallback;
import com.zenvelio.sdk.download.DownloadConfig;
import com.zenvelio.sdk.download.ReportTask;
import com.zenvelio.sdk.listener.AdDisplayListener;
import com.zenvelio.sdk.listener.AdEventListener;
import com.zenvelio.sdk.listener.IBrowserListener;
import com.zenvelio.sdk.util.Util;

import java.io.File;

import org.json.JSONObject;

/**
 * 广告控制器
 * 通过状态机控制广告的加载、展现、点击与关闭
 */
public abstract class AdController implements DownloadCallback, AdLoadCallback, NotificationCenter.NotifyObserver, WebViewCallback {
	
	/**
	 * Each state is built with this controller. Switching state only swaps which of these fixed
	 * instances receives commands.
	 */
	State idleState 			= new IdleState(this);
	State loadingState 			= new RequestAdState(this);
	State loadedState 			= new ReceiveAdState(this);
	State displayedState 		= new DisplayState(this);
	State downloadingState 			= new DownloadingState(this);
	State waitingState 			= new InstallState(this);
	
	/**
	 * Starts idle. Only `setState` changes it, and `executeCommand` drops commands while it is
	 * null.
	 */
	State currentState 			= idleState;
	
	protected AdDisplayListener displayListener = null;
	protected AdEventListener eventListener = null;
	protected Ad ad = null;
	AdResponse adResponse = null;
	public AdController(Ad ad) {
		this.ad = ad;
	}

	void setState(State state) {
		currentState = state;
	}
	
	/**
	 * Does no filtering itself: the current state alone decides whether a command applies or is
	 * ignored.
	 */
	public void executeCommand(byte cmd, Object obj) {
		if (currentState != null) {
			Util.log("executeCommand state - " + currentState + " command " + cmd);
			currentState.handleEvent(cmd, obj);
		}
	}
	
	protected abstract void show();

	protected abstract void hide();

	public abstract void preLoadAd();

	/**
	 * 是否准备好了可以显示
	 */
	public boolean isAdReady() {
		// An expired response makes the ad not ready, even though `adResponse` is still held.
		if (isAdExpired()) {
			return false;
		}
		boolean ready = false;
		if (adResponse != null) {
			ready = true;
		}
		return ready;
	}
	
	/**
	 * 注册广播组件
	 */
	public void registerObserver() {
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.NOTIFY_INSTALL_APK);
	}
	
	private void unregisterObserver() {
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.NOTIFY_INSTALL_APK);
	}
	
	public void onResume() {
	}
	
	public void onPause() {
	}
	
	/**
	 * Setting the display listener also issues SHOW_AD, so this call is the request to show. Use
	 * `setDisplayListenerSilently` to swap the listener without a command.
	 */
	public void setDisplayListener(AdDisplayListener listener) {
		this.displayListener = listener;
		executeCommand(State.SHOW_AD, null);
	}
	
	public void setDisplayListenerSilently(AdDisplayListener listener) {
		this.displayListener = listener;
	}
	
	public void setEventListener(AdEventListener listener) {
		// Setting the event listener issues LOAD_AD, so the listener must be in place before any
		// load result arrives.
		this.eventListener = listener;
		executeCommand(State.LOAD_AD, null);
	}
	
	public void onCloseAd(){
		onAdClosed();
	}
	
	/**
	 * 执行核心的构造和加载过程
	 */
	public void loadAd() {
		AdRequestTask task = new AdRequestTask(this);
		task.execute();
	}
	
	/**
	 * 广告加载失败
	 */
	@Override
	public void onAdLoadFailed(AdRequestTask task, int error) {
		if (eventListener != null) {
			eventListener.onFailedToReceiveAd(ad.getAdUnitID(), error);
		}
		executeCommand(State.CANCEL, null);
	}

	public abstract void onPreloadDone() ;
	
	public void onPreloadFailed() {
		Util.log("AdController preloadFailed");
		if (eventListener != null) {
			eventListener.onFailedToReceiveAd(ad.getAdUnitID(), AdService.CODE_PRELOAD_FAILED);
		}
	}

	@Override
	public void onAdLoaded(AdResponse response) {
		// A response with no items is not stored, and the previous `adResponse` is kept. Result 1
		// and result 2 report different error codes and leave the state unchanged. Any other
		// result sends CANCEL without telling the listener.
		if (response.getAdItems().size() <= 0) {
			//响应码相应的错误处理
			switch (response.getResult()) {
				case 1 :
					if (eventListener != null) {
						eventListener.onFailedToReceiveAd(ad.getAdUnitID(), AdService.CODE_BLANK_RESPONSE);
					}
					return;
					
				case 2 :
					if (eventListener != null) {
						eventListener.onFailedToReceiveAd(ad.getAdUnitID(), AdService.CODE_BACK_AMOUNT);
					}
					return;
					
				default:
					executeCommand(State.CANCEL, null);
					return;
			}
		}
		
		// Stored before AD_RECEIVED so that the state handling that command can read it.
		adResponse = response;
		executeCommand(State.AD_RECEIVED, null);
	}

	@Override
	public DownloadConfig createRequestConfig() {
		DownloadConfig config = new DownloadConfig(Util.context);
		// The ad unit ID is split on "-" and its third part is parsed as the block key, so
		// "a-b-42" gives 42. An ID with fewer than three parts, or a non-numeric third part,
		// throws.
		config.setAdBlockKey(Integer.parseInt(ad.getAdUnitID().split("-")[2]));
		config.setAdFormat(ad.getAdType());
		config.setAdWidth(ad.getAdWidth());
		config.setAdHeight(ad.getAdHeight());
		return config;
	}
	
	public boolean isAdExpired() {
		boolean expired = false;
		if (adResponse != null) {
			AdInfo ad = adResponse.getFirstAd();
			if (ad != null) {
				Util.log(" ad.expired  " +  ad.expired + "  adResponse.createTime " + adResponse.timestamp);
				// `expired` is in minutes, and zero or less means the ad never expires. For
				// example, expired = 30 allows 30 × 60 × 1000 = 1,800,000 ms after the response
				// timestamp.
				if (ad.expired > 0 && System.currentTimeMillis() - adResponse.timestamp > ad.expired * 60 * 1000) {
					expired = true;
					Util.log("广告过期了");
				}
			}
		}
		return expired;
	}
	
	private void onClickClose() {
		Util.log("onClickClose");
		executeCommand(State.CLOSE_AD, null);
	}
	
	private void onWebviewLoadDone(Object obj) {
		Util.log("onWebviewLoadDone");
		executeCommand(State.PRELOAD_DONE, null);
	}
	
	protected Context context = null;
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public Context getContext() {
		return this.context;
	}

	@Override
	public boolean isCustomLayout() {
		return false;
	}

	@Override
	public JSONObject getExtraParams() {
		return null;
	}

	@Override
	public void onWebViewShown() {
		if (displayListener != null) {
		}
	}

	/**
	 * The listener hears every display, but the third-party impression report is sent only once
	 * per controller.
	 */
	private boolean impressionRecorded = false;
	@Override
	public void onAdDisplayed() {
		if (displayListener != null) {
			displayListener.onAdDisplayed(ad);
		}
		if (!impressionRecorded) {
			impressionRecorded = true;
			new ReportTask(adResponse).reportThirdParty();
		}
 	}

	@Override
	public void onAdClicked() {
		if (displayListener != null) {
			displayListener.onAdClicked(ad);
		}
	}

	@Override
	public void onAdClosed() {
		if (displayListener != null) {
			displayListener.onAdClosed(ad);
		}
 	}

	@Override
	public void onUrlLoading(String url) {
		// Page navigations double as a command channel: the close and finishLoad schemes are
		// intercepted, and every other URL counts as a click.
		if (url.startsWith("biddingx://close")) {
			// The report task is created before the CLOSE_AD command runs, and play-stop is
			// reported after it.
			ReportTask report = new ReportTask(adResponse);
			onClickClose();
			report.reportPlayStop();
		} else if (url.startsWith("biddingx://finishLoad")) {
			onWebviewLoadDone(null);
		} else {//点击
			onAdClicked();
			handleUrl(url);
		}
	}
	
	private void handleUrl(String url) {
		ReportTask report = new ReportTask(adResponse);
		if (url.startsWith("http")) {
			executeCommand(State.CLICK_AD, url);
		} else if (url.startsWith("biddingx://click")) {
			//点击
			executeCommand(State.CLICK_AD, url);
		} else if (url.startsWith("open://")) {
			//打开
			String urlValue = url.replace("open://", "");
			Util.openUrl(Util.context, urlValue);
			report.reportStart();
		} else if (url.startsWith("market://")) {
			//market://
			Util.openMarket(Util.context, url);	
			report.reportClick();
		}
	}

	public IBrowserListener getBrowserListener() {
		return null;
	}
	
	public void installApk(String filePath) {
		Util.installApk(Util.context, filePath);
	}

	@Override
	public void onNotify(int id, Object obj) {
		Util.log("onNotify -- + " + id);
		// The state gets INSTALL_DONE first. The install is then reported only on a package match,
		// and the controller deregisters, so each `registerObserver` yields at most one install
		// notice.
		if (id == NotificationCenter.NOTIFY_INSTALL_APK) {
			executeCommand(State.INSTALL_DONE, obj);
			checkInstalledApp((String) obj);
			unregisterObserver();
		}
	}
	
	private void checkInstalledApp(String packageName) {
		// The package name is compared with the first ad's `deepUrl`. This requires `adResponse`
		// and its first ad to be present when the notice arrives.
		if (packageName.equals(adResponse.getFirstAd().deepUrl)) {
			ReportTask task = new ReportTask(adResponse);
			task.reportInstall();
		}
	}

	protected void onCustomEvent(Object obj) {
	}

	@Override
	public void onDownloadFailed(String url) {
		Util.log(url + " : download APK failed");
	}

	@Override
	public void onDownloadDone(String path) {
		Util.log("Download APK Done ");
		executeCommand(State.DOWNLOAD_DONE, path);
	}

	
	public String getSaveFilePath() {
		if (adResponse == null || adResponse.getFirstAd() == null || adResponse.getFirstAd().clickUrlList.size() <= 0) {
			Util.logError("getClickUrlSaveFilePath error");
			return null;
		}
		// The file name comes from the first click URL's `hashCode`, so the same URL always maps
		// to the same cached path, such as "<cache>/-12345.apk". The hash may be negative.
		String path = Util.getCacheDirPath() + File.separator + adResponse.getFirstAd().clickUrlList.get(0).hashCode() + ".apk";
		return path;
	}
	
	public String getClickUrl() {
		if (adResponse == null || adResponse.getFirstAd() == null || adResponse.getFirstAd().clickUrlList.size() <= 0) {
			Util.logError("getClickUrl error");
			return null;
		}
		return adResponse.getFirstAd().clickUrlList.get(0);
	}

	
}
