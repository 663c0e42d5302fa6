/*
 * Runs the splash ad and keeps fetched responses in AdModel for later launches. loadAd either pops
 * an unexpired cached response or falls back to a network load. preLoadAd then finds or downloads
 * the image, named by the hash of its URL, and onDownloadDoneRes shows it, stores the response for
 * the next non-cache loadAd and sends COMMAND_PRELOAD_DONE. The controller also serves as the
 * splash view's listener, reporting skips, clicks and impressions, and as its own browser
 * listener, reporting closes.
 */
package com.zenvelio.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.zenvelio.sdk.Ad;
import com.zenvelio.sdk.activity.SplashActivity;
import com.zenvelio.sdk.http.AdResponse;
import com.zenvelio.sdk.http.DownloadCenter;
import com.zenvelio.sdk.http.ReportRequest;
import com.zenvelio.sdk.listener.AdEventListener;
import com.zenvelio.sdk.listener.IBrowserListener;
import com.zenvelio.sdk.listener.ISplashListener;
import com.zenvelio.sdk.model.AdModel;
import com.zenvelio.sdk.util.BitmapTool;
import com.zenvelio.sdk.util.Util;

import java.io.File;

public class SplashAdController extends AdController implements ISplashListener,IBrowserListener{

	private SplashAdview mSplashView = null;
	
	public SplashAdController(Ad ad) {
		super(ad);
	}
	/**
	 * When true, loadAd always does a network load and ignores responses held in AdModel.
	 */
	private boolean isCache = false;
	
	public void setIsCache(boolean isCache){
		this.isCache = isCache;
	}
	
	@Override
	protected void showAdView() {
		Util.printInfo("SplashAdController showAdview");

		Intent intent = new Intent(Util.gContext,SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SplashActivity.gAdController = this;
		Util.gContext.startActivity(intent);
		
		// Removes the shown response from AdModel, where onDownloadDoneRes stored it.
		AdModel.getIns().removeAdresponse(mAdResponse);
	}

	
	public void loadAd(AdEventListener listener){
		if(isCache){
			super.loadAd(listener);
		}else{
			
			// popResponse may return null. A response is expired when bean.expired is positive and
			// more than that many minutes have passed since createTime; for example, expired 30
			// allows 1,800,000 ms, and 0 or less never expires.
			AdResponse adResponse = AdModel.getIns().popResponse();
			boolean isExpire = false;
			if(adResponse != null){
				AdResponse.AdBean bean = adResponse.getAd();
				if(bean!= null){
					Util.printInfo(" ad.expired  " + bean.expired + "  adResponse.createTime " + adResponse.createTime);
					if(bean.expired > 0){
						if((System.currentTimeMillis() - adResponse.createTime) > bean.expired * 60 * 1000){
							isExpire = true;
							Util.printInfo("广告过期了");
						}
					}
				}
				
			}
			if(adResponse != null && !isExpire){
				Util.printInfo("popResponse!");
				mAdEventListener = listener;
				// The controller enters the request state before the response goes to
				// onReceiveResponse, matching the state StateIdle leaves it in after requestAd.
				changeState(mRequestState);
				onReceiveResponse(adResponse);
			}else{
				super.loadAd(listener);
			}
		}
		
	}
	
	
	
	@Override
	public IBrowserListener getBrowserListener() {
		return this;
	}

	public void setAdView(SplashAdview adview){
		mSplashView = adview;
	}

	@Override
	protected void closeAd() {
		if(mSplashView != null){
			mSplashView.cancelCountdown();
		}
		Activity activity = null;
		if(mCurContext instanceof Activity){
			activity = (Activity) mCurContext;
		}
		if(activity != null){
			activity.finish();
		}
	}

	@Override
	public void preLoadAd() {
		Util.printInfo("SplashController  preLoadAd " + isCache + "   mAdResponse " + mAdResponse  + "   mAdResponse.getAD  " +  (mAdResponse != null ? mAdResponse.getAd() : null));
		if(mAdResponse != null && mAdResponse.getAd() != null){
			String adurl = mAdResponse.getAd().resource;
			// The cache file name is the URL's hashCode under the root path, the same name given
			// to startDownloadTask and read back by downloadedPic.
			String filePath = Util.getRootPath() + File.separator + adurl.hashCode() + "";
			if(Util.fileExist(filePath)){
				Util.printInfo("已经找到本地缓存广告位 " + isCache);
				// A cache hit skips the download and finishes preloading at once, the same way a
				// completed download does.
				onDownloadDoneRes(adurl);
			}else{
				Util.printInfo("没有找到本地广告位 " + isCache);
				DownloadCenter.getIns().startDownloadTask(this, adurl,adurl.hashCode() + "");
			}
		}
	}
	
	public View getSplashView(){
		return mSplashView;
	}

	@Override
	public void onClickSkip() {
		Util.printInfo("onClickSkip");
		// A control value of 0 makes the ad unskippable, so the skip is ignored. Otherwise the
		// skip is reported and the close goes through the current state.
		if(mAdResponse != null && mAdResponse.getAd().control == 0){
			Util.printInfo("Can not skip");
			return;
		}
		ReportRequest request = new ReportRequest(mAdResponse);
		request.reportSkip();
		executeCommand(State.COMMAND_CLOSE_AD, null);
		
	}

	@Override
	public void onClickClose() {
		Util.printInfo("onClickClose");
		closeAd();
	}

	@Override
	public void onClickAd() {
		Util.printInfo("onClickAd");
		if(mAdDisplayListener != null){
			mAdDisplayListener.onAdClicked(mAd);
		}
		// The click command goes to the current state, which picks deep link, APK download or
		// browser, and then the click report is sent.
		executeCommand(State.COMMAND_CLICK_AD , null);
		ReportRequest request = new ReportRequest(mAdResponse);
		request.reportClick();
	}
	
	/**
	 * Runs when the splash view attaches to the window; that moment counts as the impression,
	 * which notifies the display listener and sends the image report.
	 */
	private void onDisplayed() {
		if(mAdDisplayListener != null){
			mAdDisplayListener.onAdDisplayed(mAd);
		}
		
		
		ReportRequest request = new ReportRequest(mAdResponse);
		request.reportImage();
	}

	@Override
	public void onAdOverTime() {
		Util.printInfo("onAdOverTime");
		executeCommand(State.COMMAND_CLOSE_AD, null);
	}

	@Override
	public void onDetachedFromWindow() {
		if(mAdDisplayListener != null){
		}
	}

	@Override
	public void onAttachedToWindow() {
		onDisplayed();
	}

	@Override
	public int getDelay() {
		if(mAdResponse != null && mAdResponse.getAd() != null){
			return mAdResponse.getAd().show_duration ;
		}
		// Falls back to 5 when there is no response or ad bean.
		return 5;
	}

	@Override
	public int getSkip() {
		if(mAdResponse != null && mAdResponse.getAd() != null){
			return mAdResponse.getAd().skip;
		}
		return 0;
	}
	
	/**
	 * 0：不可跳过，无广告时返回0
	 * 
	 */
	@Override
	public int getSkipControl(){
		if(mAdResponse != null && mAdResponse.getAd() != null){
			return mAdResponse.getAd().control;
		}
		return 0;
	}
	
	
	/**
	 * Reads the cached image under the same hash name and shows it. Without a view from setAdView
	 * this does nothing, but the caller still stores the response and signals preload done.
	 */
	private void  downloadedPic(String url){
		if(mSplashView != null){
			Bitmap bitmap = BitmapTool.getBitmapFromLocal(Util.gContext, url.hashCode() + "");
			BitmapDrawable drawable = new BitmapDrawable(Util.gContext.getResources(),bitmap);
			mSplashView.showImage(drawable);
		}
	}

	@Override
	protected void onDownloadDoneRes(Object data) {
		if(data instanceof String){
			String adurl = (String) data;
			Util.printInfo("onDownloadDoneRes " + adurl);
			downloadedPic(adurl);
			// Pushing the response lets a later non-cache loadAd pop it. StateReceiveAd handles
			// COMMAND_PRELOAD_DONE by calling preloadDone.
			AdModel.getIns().pushResonpse(mAdResponse);
			executeCommand(State.COMMAND_PRELOAD_DONE , null);
		}
		
	}

	@Override
	public void onClickBrowserClose() {
		// Closing the in-app browser only sends a close report.
		ReportRequest request = new ReportRequest(mAdResponse);
		request.reportClose();
		
	}

}
