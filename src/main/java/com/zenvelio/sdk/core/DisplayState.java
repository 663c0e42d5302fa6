/*
 * Handles events while an ad is on screen: a close hides the ad, a click acts on the first ad's
 * clickType, and a finished download installs the APK, but only for banners. For app ads
 * (clickType 1), a click launches the app if it is installed. Otherwise it installs a file already
 * downloaded, or starts an ApkDownloadRequest, first asking by dialog when not on WiFi. Non-banner
 * formats then move the controller to waitingState or downloadingState. Banners stay in this
 * state, which is why DOWNLOAD_DONE is handled here. Click tracking is reported at the end unless
 * the dialog path has taken it over.
 */
package com.zenvelio.sdk.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenvelio.sdk.activity.BrowserAdActivity;
import com.zenvelio.sdk.download.AdInfo;
import com.zenvelio.sdk.download.ApkDownloadRequest;
import com.zenvelio.sdk.download.ReportTask;
import com.zenvelio.sdk.util.Util;

import java.util.List;

//广告展示中的状态，处理点击、关闭和下载完成事件
public class DisplayState implements State {
	
	private AdController controller = null;
	
	public DisplayState(AdController controller){
		this.controller = controller;
	}
	
	/**
	 * Set when the non-WiFi dialog is shown, so the shared click-tracking report at the end of the
	 * click is skipped and only the confirm button sends it. It is reset at the start of every
	 * click.
	 */
	boolean cancelled = false;

	@Override
	public String toString() {
		return "StateDisplay";
	}
	
	@Override
	public void handleEvent(byte command, Object operation) {
		if (command == CLOSE_AD) {
			controller.hide();
		}else if(command == CLICK_AD){
			cancelled = false;
			final ReportTask report = new ReportTask(controller.adResponse);
			
			final AdInfo info = controller.adResponse.getFirstAd();
			// The first URL of type 6 is the APK download URL for clickType 1 and the page URL for
			// clickType 2.
			List<String> clickUrls = report.fetchUrlsByType(6);
			final String url =  clickUrls.get(0);
			Util.log("  debug "+url);
			if (info.clickType == 1) {
				// deepUrl serves as the package name, both to check that the app is installed and
				// to launch it; a launch reports start but not click.
				if (Util.isPackageInstalled(Util.context, info.deepUrl)) {
					report.reportStart();
					Util.launchApp(Util.context,info.deepUrl);
				}else {
					if (controller.getSaveFilePath() == null) {
						Util.logError("StateDownloading can't deal COMMAND_DOWNLOAD_DONE event, because get path error.");
						return;
					}
					String path = controller.getSaveFilePath();
					// A file already downloaded is installed directly instead of being fetched
					// again.
					if (Util.fileExists(path)) {
						controller.installApk(path);
						
						// Banners keep this state after an install or a download start, so their
						// later DOWNLOAD_DONE events reach the banner branch below.
						if (controller.ad.getAdType() != AdFormat.BANNER) {
							controller.setState(controller.waitingState);
						}
						report.reportClick();
						
					}else if(Util.isNetworkAvailable(Util.context)){
						
						// On WiFi the download starts at once, and download and click are reported
						// together.
						if (Util.isWifi(Util.context)) {
							final ApkDownloadRequest request = new ApkDownloadRequest(controller);
							request.setAdInfo(info);
							request.setUrl(url);
							request.start();
							
							if (controller.ad.getAdType() != AdFormat.BANNER) {
								controller.setState(controller.downloadingState);
							}
							
							report.reportDownloadAndClick();
						}else {
							// the dialog's answer decides: only its confirm button reports the third-party click
							cancelled = true;
							// The dialog cannot be cancelled, so only its two buttons close it.
							// Any exception while building or showing it is only logged, and
							// because cancelled is already true, no click tracking is sent.
							try {
								new AlertDialog.Builder(controller.getContext()).setCancelable(false).setMessage("非WiFi环境下是否需要继续下载").setPositiveButton("确定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										final ApkDownloadRequest request = new ApkDownloadRequest(controller);
										request.setAdInfo(info);
										request.setUrl(url);
										request.start();
										
										if (controller.ad.getAdType() != AdFormat.BANNER) {
											controller.setState(controller.downloadingState);
										}
										
										report.reportDownloadAndClick();
										// Sent here because the shared report after the branches
										// is skipped once cancelled is set.
										new ReportTask(controller.adResponse).reportClickTrack();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										cancelled = true;
									}
								}).show();
							}catch (Exception e) {
								e.printStackTrace();
								Util.log(e.toString());
							}
						}
					}else {
						Util.showToast("当前网络异常");
					}
					// Runs for every outcome where the app is not installed, including no network
					// and a declined dialog, but not after the early return on a missing path.
					controller.registerObserver();
				}
			}else if (info.clickType == 2) {
				// Splash ads open BrowserAdActivity, which gets the URL and the controller's
				// browser listener through static fields that must be set before startActivity.
				// FLAG_ACTIVITY_NEW_TASK is needed because the start goes through Util.context,
				// which need not be an Activity.
				if (controller.ad.getAdType() == AdFormat.SPLASH) {
					if (Util.isNetworkAvailable(Util.context)) {
						Intent intent = new Intent(Util.context, BrowserAdActivity.class);
						BrowserAdActivity.url = url;
						BrowserAdActivity.listener = controller.getBrowserListener();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Util.context.startActivity(intent);
					}else {
						Util.showToast("当前网络异常");
					}
				}else {
					Util.openUrl(Util.context,url);
				}
			}
			// Also reached for clickType values other than 1 and 2, so those clicks are still
			// tracked.
			if (!cancelled) {
				final ReportTask reportTask = new ReportTask(controller.adResponse);
				reportTask.reportClickTrack();
			}
		}else if(command == DOWNLOAD_DONE){
			//banner广告下载完毕后直接安装
			if (controller.ad.getAdType() == AdFormat.BANNER) {
				if (controller.getSaveFilePath() == null) {
					Util.logError("StateDownloading can't deal COMMAND_DOWNLOAD_DONE event, because get path error.");
					return;
				}
				String path = controller.getSaveFilePath();
				Util.log("install apk "+path);
				controller.installApk(path);
			}
		}
	}
}
