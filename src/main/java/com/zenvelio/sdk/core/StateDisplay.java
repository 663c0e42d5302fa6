/*
 * Handles commands while an ad is on screen: close, click and, for banners, a finished APK
 * download. A click follows the ad bean's click_type. Type 1 opens a deep link when checkBrowser
 * passes; otherwise it installs a cached APK or downloads one, asking first on a non-WiFi network.
 * Type 2 opens the click URL in the in-app browser for splash ads and through a native intent for
 * other ads. Banners stay in this state during a download, while other types move to the download
 * or install state, which handle the commands that follow.
 */
package com.zenvelio.sdk.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenvelio.sdk.activity.BrowserAdActivity;
import com.zenvelio.sdk.http.AdResponse;
import com.zenvelio.sdk.http.DownloadCenter;
import com.zenvelio.sdk.http.ReportRequest;
import com.zenvelio.sdk.util.Util;

import java.io.File;

public class StateDisplay implements State
{
    private AdController mAdController = null;

    public StateDisplay(AdController controller)
    {
        mAdController = controller;
    }
    
    /**
     * Reset on every click, it becomes true only on the non-WiFi dialog path.
     */
    boolean isPressCancel = false;

    @Override
    public void executeCommand(byte comamnd, Object data)
    {
    	if(comamnd == State.COMMAND_CLOSE_AD){
    		mAdController.closeAd();
    	}else if(comamnd == State.COMMAND_CLICK_AD){
    		isPressCancel = false;
    		final ReportRequest request = new ReportRequest(mAdController.mAdResponse);
    		AdResponse.AdBean adBean = mAdController.mAdResponse.getAd();
    		// Only the first URL from getClickUrl is used, both as the link to open and as the
    		// download address.
    		final String url = (String) request.getClickUrl(6).get(0);
    		Util.printInfo("  debug " + url);
    		if(adBean.click_type == 1){
    			// A true result opens the app from deep_url and reports the click, with no
    			// download.
    			if(Util.checkBrowser(Util.gContext, adBean.deep_url)){
    				request.reportClick();
    				Util.openApp(Util.gContext, adBean.deep_url);
    			}else{
    				// The APK name is the click URL's hashCode plus .apk, so a repeat click finds
    				// the earlier download. The download-done handlers rebuild this path from the
    				// command data.
    				final String name = url.hashCode()+".apk";
    				final String path = Util.getRootPath() + File.separator + name;
    	        	if(Util.fileExist(path)){
    	        		mAdController.installApk(path);
    	        		// Banners keep the display state; other types move to the install state
    	        		// and wait for COMMAND_INSTALL_APK_DONE.
    	        		if(mAdController.mAd.getAdType() != AdType.BANNER){
    	        			mAdController.changeState(mAdController.mInstallState);
    	        		}
    	        		request.reportClick();
    	        	}else{
    	        		boolean isConnect = Util.isNetworkAvailable(Util.gContext);
    	        		if(isConnect){
    	        			boolean isWifiConnect = Util.isWifiConnected(Util.gContext);
    	        			if(isWifiConnect){
    	        				DownloadCenter.getIns().startDownloadTask(mAdController, url,name);
    	        				if(mAdController.mAd.getAdType() != AdType.BANNER){
    	        					// Non-banner ads move to StateDownloading, which installs the
    	        					// file on COMMAND_DOWNLOAD_DONE. Banners stay here and use the
    	        					// download-done branch below.
    	        					mAdController.changeState(mAdController.mDownloadState);
    	        				}
    	        		    	mAdController.registReceiveInstall();
    	        		    	request.reportDownloadAndClick();
    	        			}else{
    	        				// the dialog's answer decides: only its confirm button reports the third-party click
    	        				isPressCancel = true;
    	        				try {
    	        					// The dialog needs the context from getCurContext. If building
    	        					// or showing it throws, the error is only logged and the click
    	        					// does nothing further.
    	        					new AlertDialog.Builder(mAdController.getCurContext()).setCancelable(false).setMessage("非WiFi环境下是否需要继续下载").setPositiveButton("确定", new DialogInterface.OnClickListener() {
									
    	        						@Override
    	        						public void onClick(DialogInterface dialog, int which) {
    	        							DownloadCenter.getIns().startDownloadTask(mAdController, url,name);
    	        							if(mAdController.mAd.getAdType() != AdType.BANNER){
    	        								mAdController.changeState(mAdController.mDownloadState);
    	        							}
    	        							mAdController.registReceiveInstall();
    	        							request.reportDownloadAndClick();
    	        							new ReportRequest(mAdController.mAdResponse).reportThirdClick();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {

										// Cancel only records the choice; no download or report
										// follows.
										isPressCancel = true;
									}
								}).show();
								} catch (Exception e) {
									e.printStackTrace();
									Util.printInfo(e.toString());
								}
								
    	        			}
    	        		}else {
    	        			Util.toastInfo("当前网络异常");
    	        		}
    	        	}       			
    			}
    			
    		}else if(adBean.click_type == 2){
    			if(mAdController.mAd.getAdType() == AdType.SPLASH){
    				boolean isConnect = Util.isNetworkAvailable(Util.gContext);
    				if(isConnect){
    					Intent intent = new Intent(Util.gContext,BrowserAdActivity.class);
            			// The URL and the browser listener reach BrowserAdActivity through static
            			// fields set before launch, so the splash controller receives its close
            			// callback.
            			BrowserAdActivity.url = url ;
            			BrowserAdActivity.gBrowserListener = mAdController.getBrowserListener();
            			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            			Util.gContext.startActivity(intent);
    				}else {
    					Util.toastInfo("当前网络异常");
    				}

    			}else{
    				Util.openNativeIntent(Util.gContext, url);
    			}
    			
    		}
    		
    		/**
    		 * 未点击取消时进行第三方点击上报
    		 */
    		if (!isPressCancel) {
    			ReportRequest reportRequest = new ReportRequest(mAdController.mAdResponse);
    			reportRequest.reportThirdClick();
			}
    		
        }else if(comamnd == State.COMMAND_DOWNLOAD_DONE){
        	if(mAdController.mAd.getAdType() == AdType.BANNER){
        		// Only banners install here, because other types left this state for
        		// StateDownloading when their download began. data must be the download URL so its
        		// hash matches the file name chosen above.
        		String url = Util.getRootPath() + File.separator + data.hashCode() + ".apk";
            	Util.printInfo("install apk " + url);
            	mAdController.installApk(url);
        	}
        	
        }
    }



	@Override
    public String toString()
    {
    	return "StateDisplay";
    }


}
