/*
 * Handles events while an APK download runs. DOWNLOAD_DONE installs the saved file and moves to
 * waitingState. A repeated click installs the file if it already exists, or restarts the download
 * from the controller's click URL. A close hides the ad.
 */
package com.zenvelio.sdk.core;

import com.zenvelio.sdk.download.ApkDownloadRequest;
import com.zenvelio.sdk.util.Util;

//下载中状态
//downloading状态时点击，会进入waiting，安装中
public class DownloadingState implements State {
	
	private AdController controller = null;
	
	public DownloadingState(AdController controller){
		this.controller = controller;
	}

	@Override
	public String toString() {
		return "StateDownloading";
	}
	
	@Override
	public void handleEvent(byte command, Object operation) {
		if (command == CLOSE_AD) {
			controller.hide();
		}else if(command == DOWNLOAD_DONE){
			if (controller.getSaveFilePath() == null) {
				Util.logError("StateDownloading can't deal COMMAND_DOWNLOAD_DONE event, because get path error.");
				return;
			}
			String path = controller.getSaveFilePath();
			Util.log("install apk "+path);
			controller.installApk(path);
			controller.setState(controller.waitingState);
		}else if(command == CLICK_AD){
			
			if (controller.getSaveFilePath() == null) {
				Util.logError("StateDownloading can't deal COMMAND_CLICK_AD event, because get path error.");
				return;
			}
			
			String path = controller.getSaveFilePath();
			// A click can come after the file reached disk but before DOWNLOAD_DONE, so an
			// existing file is installed at once; the early return also skips registerObserver.
			if (Util.fileExists(path)) {
				controller.installApk(path);
				
				if (controller.ad.getAdType() != AdFormat.BANNER) {
					controller.setState(controller.waitingState);
				}
				
				return;
			}else {
				// Without network nothing is restarted, but registerObserver below still runs.
				if (Util.isNetworkAvailable(Util.context)) {
					if (controller.getClickUrl() == null) {
						Util.logError("StateDownloading can't deal COMMAND_CLICK_AD event, because get url error.");
						return;
					}
					ApkDownloadRequest request = new ApkDownloadRequest(controller);
					request.setAdInfo(controller.adResponse.getFirstAd());
					request.setUrl(controller.getClickUrl());
					request.start();
					
					
					if (controller.ad.getAdType() != AdFormat.BANNER) {
						controller.setState(controller.downloadingState);
					}
				}
			}
			controller.registerObserver();
		
		}
	}

}
