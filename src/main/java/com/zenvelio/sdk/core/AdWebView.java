package com.zenvelio.sdk.core;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvelio.sdk.util.Util;
import com.zenvelio.sdk.util.WebViewHelper;

/**
 * Shows an ad's HTML. The page talks to its controller by navigating: every link it follows
 * (biddingx://finishLoad, biddingx://close, a click) goes to the callback instead of loading.
 */
public class AdWebView extends WebView {

	public AdWebView(Context context, final WebViewCallback callback) {
		super(context);
		WebViewHelper.setup(this);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Util.log("AdWebView url " + url);
				callback.onUrlLoading(url);
				return true;
			}
		});
	}
}
