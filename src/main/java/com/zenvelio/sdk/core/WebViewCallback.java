/*
 * Callbacks for an ad web page: layout and extra-parameter queries, display, click and close
 * events, and each URL the page tries to load.
 */
package com.zenvelio.sdk.core;

import org.json.JSONObject;

public interface WebViewCallback {
	public boolean isCustomLayout();

	public JSONObject getExtraParams();
	
	public void onWebViewShown();
	
	public void onAdDisplayed();
	
	public void onAdClicked();
	
	public void onAdClosed();
	
	public void onUrlLoading(String url);
}
