/*
 * Starting state: a load or show request calls loadAd and moves to loadingState, a close hides the
 * ad, and other commands are ignored.
 */
package com.zenvelio.sdk.core;

//初始化状态
public class IdleState implements State {

	private AdController controller = null;
	
	public IdleState(AdController controller){
		this.controller = controller;
	}
	
	@Override
	public void handleEvent(byte command, Object operation) {
		if (command == State.LOAD_AD || command == State.SHOW_AD) {
			controller.loadAd();
			controller.setState(controller.loadingState);
		}
		else if (command == State.CLOSE_AD) {
			controller.hide();
		}
	}

	@Override
	public String toString() {
		return "StateIdle";
	}

}
