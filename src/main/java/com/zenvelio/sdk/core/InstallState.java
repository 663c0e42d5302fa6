/*
 * Handles events while an APK install is pending. INSTALL_DONE carries the installed path as its
 * operation; the path is only logged, and the state moves to displayedState. A click installs the
 * saved file again if it exists, or starts a new download and moves non-banner ads to
 * downloadingState.
 */
package com.zenvelio.sdk.core;

import com.zenvelio.sdk.download.ApkDownloadRequest;
import com.zenvelio.sdk.util.Util;

//安装中
//installing状态的事件，下一步会进入displayd状态 
public class InstallState implements State {
	
	private AdController controller = null;
	
	public InstallState(AdController controller){
		this.controller = controller;
	}

	@Override
	public void handleEvent(byte command, Object operation) {
		if (command == CLOSE_AD) {
			controller.hide();
		}else if (command == INSTALL_DONE) {
			String path = (String)operation;
			Util.log("install done "+path);
			controller.setState(controller.displayedState);
		}else if (command == CLICK_AD) {
			if (controller.getSaveFilePath() == null) {
				Util.logError("StateDownloading can't deal COMMAND_CLICK_AD event, because get path error.");
				return;
			}
			
			String path = controller.getSaveFilePath();
			if (Util.fileExists(path)) {
				controller.installApk(path);
			}else {
				if (Util.isNetworkAvailable(Util.context)) {
					ApkDownloadRequest request = new ApkDownloadRequest(controller);
					request.setAdInfo(controller.adResponse.getFirstAd());
					// Unlike the other states, this one takes the download URL from the click's
					// operation via toString, not from the ad response.
					request.setUrl(operation.toString());
					request.start();
					
					if (controller.ad.getAdType() != AdFormat.BANNER) {
						controller.setState(controller.downloadingState);
					}
				}
			}
			
			controller.registerObserver();
		}
	}
	
	@Override
	public String toString() {
		return "StateInstall";
	}

}
