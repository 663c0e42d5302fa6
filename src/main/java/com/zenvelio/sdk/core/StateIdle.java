/*
 * The starting state: both loading and showing issue a request and move to the request state, so
 * COMMAND_SHOW_AD behaves exactly like COMMAND_LOAD_AD here.
 */
package com.zenvelio.sdk.core;

public class StateIdle implements State
{
	private AdController mAdController = null;

	public StateIdle(AdController controller)
	{
		mAdController = controller;
	}

	@Override
	public void executeCommand(byte comamnd, Object data)
	{

		/**
		 * 预加载广告
		 */
		if (comamnd == State.COMMAND_LOAD_AD) {
			mAdController.requestAd();
			mAdController.changeState(mAdController.mRequestState);

		} else if (comamnd == State.COMMAND_SHOW_AD) {
			mAdController.requestAd();
			mAdController.changeState(mAdController.mRequestState);
		}else if(comamnd == State.COMMAND_CLOSE_AD){
			mAdController.closeAd();
		}
	}

	@Override
	public String toString()
	{
		return "StateIdle";
	}

}
