/*
 * Handles an ad that has been received but not yet shown. Preload results go to the controller's
 * callbacks, and a finished download's payload is passed to onCustomEvent. SHOW_AD shows the ad
 * and moves to displayedState.
 */
package com.zenvelio.sdk.core;

//收到广告状态
public class ReceiveAdState implements State {

	private AdController controller = null;
	
	public ReceiveAdState(AdController controller){
		this.controller = controller;
	}
	
	@Override
	public void handleEvent(byte command, Object operation) {
		if (command == PRELOAD_DONE) {
			controller.onPreloadDone();
		}else if(command == SHOW_AD){
			controller.show();
			controller.setState(controller.displayedState);
		}else if(command == DOWNLOAD_DONE){
			controller.onCustomEvent(operation);
		}else if (command == PRELOAD_FAILED) {
			controller.onPreloadFailed();
		}
	}
	
	@Override
	public String toString() {
		return "StateReceiveAd";
	}
}
