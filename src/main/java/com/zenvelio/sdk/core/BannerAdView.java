/*
 * Hosts a banner's AdWebView and builds its BannerAd and controller from an ad unit ID of three
 * dash-separated parts, whose first two are stored in AppInfo as app ID and key. Once set up, it
 * posts a main-thread call that registers the controller as both display and load listener.
 * Visibility and detach events drive the public visible flag that the controller's refresh timer
 * checks, and detaching also hides the ad and stops refreshing.
 */
package com.zenvelio.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenvelio.sdk.listener.BannerAdListener;
import com.zenvelio.sdk.util.AppInfo;
import com.zenvelio.sdk.util.Util;

public class BannerAdView extends RelativeLayout {
    private AdWebView webView = null;
    private BannerAdController controller = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set on VISIBLE and cleared on INVISIBLE or detach; GONE leaves it unchanged.
     */
    public boolean visible = true;
    BannerAd bannerAd;



    /**
     * Start at the MATCH_PARENT (-1) and WRAP_CONTENT (-2) constant values until init stores pixel
     * sizes.
     */
    private int adWidth = -1;
    private int adHeight = -2;
    public void setAdListener(BannerAdListener listener) {
        // Does nothing when init stopped early on a bad ID, since the controller then stays null.
        if (controller != null)
            controller.setAdListener(listener);
    }

    public BannerAdView(Context context, String adUnitID) {
        super(context);
        // Wrap-content sizing: init turns the height into 50 dp and the stored width into the
        // screen width.
        init(context, adUnitID, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public BannerAdView(Context context, String adUnitID, int width, int height) {
        super(context);
        init(context, adUnitID, width, height);
    }
    private void init(Context context, String adUnitId, int width, int height) {
        String[] ids = adUnitId.split("-");
        // For example, "12-34" returns here, leaving the view with no web view, controller or
        // load.
        if(ids.length != 3) {
            Util.logWarning("Banner init adUnitID maybe not right.");
            return;
        }
        String appId = ids[0];
        String appKey = ids[1];
        AppInfo.getInstance().setAppIdAndKey(appId, appKey);

        // A non-numeric third part is only logged here, but the controller's request config parses
        // it again later.
        try {
            Integer.parseInt(ids[2]);
        } catch (NumberFormatException e) {
            Util.logWarning("Banner init adUnitID maybe not right. NumberFormatException");
        }

        bannerAd = new BannerAd(adUnitId, width, height);
        controller = bannerAd.getController();

        webView = new AdWebView(context.getApplicationContext(), controller);
        controller.setAdView(this);
        controller.setContext(context);
        // A negative height becomes 50 dp before the web view is added. The width is only changed
        // after addView, so the web view keeps the original width, for example -1 as match-parent.
        if(height < 0) {
            height = Util.dpToPx(Util.context, 50.f);
        }
        adHeight=height;
        addView(webView, width, height);
        if(width < 0) {
            width = Util.screenWidth;
        }
        adWidth=width;
        // Posted so both calls run on the main thread after construction has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // showAd runs while nothing is loaded yet, so the controller first receives a
                // display failure, then both listeners are set.
                bannerAd.showAd(controller);
                bannerAd.loadAd(controller);
            }
        });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
           visible = true;
        } else if(visibility == View.INVISIBLE) {
            visible = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Util.log("onDetachedFromWindow ");
        visible = false;
        if (controller != null) {
            // Hiding the controller also cancels its refresh timer.
            controller.hide();
        }
    }

    public void loadHtml(String html) {
        if (webView != null) {
            // Loads with a null base URL; does nothing if init stopped early.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

}
