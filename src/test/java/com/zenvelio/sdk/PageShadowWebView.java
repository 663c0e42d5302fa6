/*
 * A Robolectric WebView shadow that records, in a static field, the last real WebView given HTML
 * through loadDataWithBaseURL. The normal shadow bookkeeping still runs first.
 */
package com.zenvelio.sdk;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Keeps the WebView that last got a page, so that a test can play that page's part for an ad that
 * the app under test keeps to itself.
 */
@Implements(WebView.class)
public class PageShadowWebView extends ShadowWebView {

	/**
	 * Shared by every test in the process. Each load overwrites it and nothing here clears it.
	 */
	public static WebView lastLoaded;

	@RealObject
	private WebView real;

	@Override
	@Implementation
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		// The super call runs first so getLastLoadDataWithBaseURL keeps working for this view.
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		lastLoaded = real;
	}
}
