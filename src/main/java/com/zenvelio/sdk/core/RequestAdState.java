/*
 * Waits for the ad request. AD_RECEIVED moves to loadedState and then starts preloading, and
 * CANCEL returns to idleState.
 */
package com.zenvelio.sdk.core;

//请求广告状态
//下一步收到广告
public class RequestAdState implements State {

	private AdController controller = null;
	
	public RequestAdState(AdController controller){
		this.controller = controller;
	}
	
	@Override
	public void handleEvent(byte command, Object operation) {
		if (command == State.AD_RECEIVED) {
			// The state is switched before preLoadAd, so commands raised while preloading, such as
			// PRELOAD_DONE for a cached image, go to loadedState.
			controller.setState(controller.loadedState);
			controller.preLoadAd();
		}else if (command == State.CANCEL) {
			controller.setState(controller.idleState);
		}
	}
	
	@Override
	public String toString() {
		return "StateRequestAd";
	}

}
