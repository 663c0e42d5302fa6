package com.zenvelio.sdk.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewHelper {

	/**
	 * Settings that ad pages and landing pages need: scripts, DOM storage, fit to the view.
	 */
	public static void setup(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}
}
