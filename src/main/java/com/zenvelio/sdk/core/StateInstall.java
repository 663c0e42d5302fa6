/*
 * Waits for the APK install to finish. COMMAND_INSTALL_APK_DONE, whose data must be the package
 * name as a String, returns the controller to idle; close is passed on.
 */
package com.zenvelio.sdk.core;

import com.zenvelio.sdk.util.Util;

public class StateInstall implements State{

	private AdController mAdController  = null;
	
	public StateInstall(AdController controller) {
		mAdController = controller;
	}
	@Override
	public void executeCommand(byte comamnd, Object data) {
		if(comamnd == State.COMMAND_CLOSE_AD){
    		mAdController.closeAd();
		}else if(comamnd == State.COMMAND_INSTALL_APK_DONE){
			String pkg = (String) data;
			Util.printInfo("install done " + pkg);

			mAdController.changeState(mAdController.mIdleState);
		}
		
	}

	@Override
    public String toString()
    {
    	return "StateInstall";
    }

}
