/*
 * A full-size container for an interstitial's AdWebView that turns window visibility changes into
 * display and close callbacks on the controller passed in. VISIBLE calls onAdDisplayed, INVISIBLE
 * calls onAdClosed, and GONE calls neither.
 */
package com.zenvelio.sdk.core;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenvelio.sdk.util.Util;

public class InterstitialAdView extends RelativeLayout {
    private AdWebView webView = null;
    private WebViewCallback visibilityHandler = null;
    /**
     * The same controller serves as the web view's callback and as the visibility handler.
     */
    public InterstitialAdView(Context context, WebViewCallback controller) {
        super(context);
        webView = new AdWebView(context.getApplicationContext(), controller);
        visibilityHandler = controller;
        addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
    public void loadHtml(String html) {
        Util.log("load  " + html);
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Callbacks run before super, each time the window's visibility changes.
        if (visibilityHandler != null) {
            if (visibility == View.VISIBLE) {
                visibilityHandler.onAdDisplayed();
            } else if(visibility == View.INVISIBLE) {
                visibilityHandler.onAdClosed();
            }
        }
        super.onWindowVisibilityChanged(visibility);
    }
}
