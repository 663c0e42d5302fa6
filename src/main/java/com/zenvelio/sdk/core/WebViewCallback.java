package com.zenvelio.sdk.core;

import org.json.JSONObject;

public interface WebViewCallback {
	public boolean isCustomLayout();

	public JSONObject getExtraParams();
	
	public void onWebViewShown();
	
	public void onAdDisplayed2();
	
	public void onAdClicked2();
	
	public void onAdClosed2();
	
	public void onUrlLoading(String url);
}
