/*
 * Waits for the outcome of the ad request: success moves to the received state and starts
 * preloading, and failure returns to idle.
 */
package com.zenvelio.sdk.core;

public class StateRequestAd implements State{

	private AdController mAdController = null;

    public StateRequestAd(AdController controller)
    {
        mAdController = controller;
    }

	@Override
	public void executeCommand(byte comamnd, Object data) {
		
		if(comamnd == State.COMMAND_RECEIVE_AD){
			// The state changes before preLoadAd because a splash cache hit sends
			// COMMAND_PRELOAD_DONE at once, and only StateReceiveAd handles that command.
			mAdController.changeState(mAdController.mReceivedState);
			mAdController.preLoadAd();

		}else if(comamnd ==  State.COMMAND_FAILED_RECEIVE_AD){
			mAdController.changeState(mAdController.mIdleState);
		}
		
	}
	
	@Override
    public String toString()
    {
    	return "StateRequestAd";
    }

}
