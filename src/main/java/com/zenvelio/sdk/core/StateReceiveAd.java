/*
 * Holds a received ad until it is shown. Preload completion goes to preloadDone and download
 * results go to onDownloadDoneRes. Showing opens the ad view and then enters the display state.
 */
package com.zenvelio.sdk.core;

public class StateReceiveAd implements  State{

	private AdController mAdController = null;

    public StateReceiveAd(AdController controller)
    {
        mAdController = controller;
    }

	@Override
	public void executeCommand(byte comamnd, Object data) {
		if(comamnd == State.COMMAND_PRELOAD_DONE){
			mAdController.preloadDone();
		}else if(comamnd == State.COMMAND_SHOW_AD){
			mAdController.showAdView();
			mAdController.changeState(mAdController.mDisplayState);
		}else if(comamnd == State.COMMAND_DOWNLOAD_DONE){
			mAdController.onDownloadDoneRes(data);
		}
	}
	
	@Override
    public String toString()
    {
    	return "StateReceiveAd";
    }

}
