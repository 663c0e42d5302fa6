/*
 * Handles commands while an APK downloads. A finished download installs the file named by the
 * URL's hash and moves to the install state, and a click only shows an in-progress toast.
 */
package com.zenvelio.sdk.core;

import com.zenvelio.sdk.util.Util;

import java.io.File;

public class StateDownloading implements State
{
	private AdController mAdController = null;

	public StateDownloading(AdController controller)
	{
		mAdController = controller;
	}

	@Override
	public void executeCommand(byte comamnd, Object data)
	{    
		
		if(comamnd == State.COMMAND_CLOSE_AD){
			mAdController.closeAd();
		}else if(comamnd == State.COMMAND_DOWNLOAD_DONE){
			// This is the same file name StateDisplay gave the download.
			String url = Util.getRootPath() + File.separator + data.hashCode() + ".apk";
        	Util.printInfo("install apk " + url);
        	mAdController.installApk(url);
        	mAdController.changeState(mAdController.mInstallState);
		}else if(comamnd == State.COMMAND_CLICK_AD){
			Util.toastInfo("正在下载中...");
		}
    }
	
	@Override
	public String toString()
	{
		return "StateDownloading";
	}

}
