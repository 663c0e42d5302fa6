/*
 * Callbacks a web view host implements: orientation and data for scripts, display, hide and click
 * events, and forwarding of URLs the page calls.
 */
package com.zenvelio.sdk.core;

import org.json.JSONObject;

public interface OnWebViewListener
{

    public abstract boolean isLandScape();

    public abstract JSONObject getJSData();

    public abstract void onWebViewHidden();

    public abstract void onWebViewDisplayed();

    public abstract void onWebViewClicked();

    public abstract void onActivityNotDisplayed();
    
    public abstract void dispatch_webview_call(String url);
}
