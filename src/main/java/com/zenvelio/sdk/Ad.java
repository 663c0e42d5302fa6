/*
 * Contract for an ad object: it reports its format, unit ID and size, and loads through a
 * listener.
 */
package com.zenvelio.sdk;

import com.zenvelio.sdk.core.AdFormat;
import com.zenvelio.sdk.listener.AdEventListener;

public interface Ad {
	
	AdFormat getAdType();
	
	void loadAd(AdEventListener listener);
	
	boolean isLoaded();
	
	String getAdUnitID();
	
	void setAdUnitID(String adUnitId);
	
	int getAdWidth();
	
	int getAdHeight();
}
