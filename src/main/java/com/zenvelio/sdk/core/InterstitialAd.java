/*
 * A full-screen ad bound to an ad unit ID of three dash-separated parts, whose first two are
 * stored in AppInfo as app ID and key. The constructor builds an InterstitialController and an
 * InterstitialAdView wired to each other; with a malformed ID both stay null and isLoaded stays
 * false. showAd hands display to the controller. showAsView moves the controller to its displayed
 * state and returns the view for the caller to place. The size reported is the screen size held in
 * Util.
 */
package com.zenvelio.sdk.core;

import android.view.View;

import com.zenvelio.sdk.Ad;
import com.zenvelio.sdk.listener.AdDisplayListener;
import com.zenvelio.sdk.listener.AdEventListener;
import com.zenvelio.sdk.util.AppInfo;
import com.zenvelio.sdk.util.Util;

public class InterstitialAd implements Ad {
    private InterstitialController controller = null;
    private InterstitialAdView view = null;
    public InterstitialAd(String adUnitID) {
        String[] ids = adUnitID.split("-");
        // For example, "1-2" returns before the controller and view exist, and the default ID
        // stays.
        if(ids.length != 3) {
            Util.logWarning("InterstitialAd init adUnitID maybe not right.");
            return;
        }
        String appId = ids[0];
        String appKey = ids[1];
        AppInfo.getInstance().setAppIdAndKey(appId, appKey);
        try {
            // Only a log results; construction still goes ahead with a non-numeric third part.
            Integer.parseInt(ids[2]);
        } catch (NumberFormatException e) {
            Util.logWarning("InterstitialAd init adUnitID maybe not right. NumberFormatException");
        }
        setAdUnitID(adUnitID);
        controller = new InterstitialController(this);
        view = new InterstitialAdView(Util.context, controller);
        controller.setInterstitialView(view);
    }

    @Override
    public AdFormat getAdType() {
        return AdFormat.INTERSTITIAL;
    }

    @Override
    public void loadAd(final AdEventListener adEventListener) {
        // Only stores the listener, and is ignored when an ad is already ready or the ID set
        // nothing up.
        if (controller == null || controller.isAdReady()) {
            return;
        }
        controller.setEventListener(adEventListener);
    }


    @Override
    public boolean isLoaded() {
        // The null check covers construction stopped by a malformed ID.
        return controller != null && controller.isAdReady();
    }


    public void onPause() {

    }

    public void onResume() {

    }

    public void onDestroy() {

    }

    @Override
    public int getAdWidth() {
        return Util.screenWidth;
    }

    @Override
    public int getAdHeight() {
        return Util.screenHeight;
    }



    /**
     * Replaced in the constructor only when the ID has three parts.
     */
    private String adUnitID = "2-38-50";

    public String getAdUnitID() {
        return adUnitID;
    }

    public void setAdUnitID(String id)
    {
        adUnitID = id;
    }

    public void showAd(AdDisplayListener displayListener) {
        // Reports "ad expire" and stops, so no listener reaches the controller.
        if (!isLoaded()) {
            displayListener.onAdDisplayFail(this, "ad expire");
            return;
        }
        controller.setDisplayListener(displayListener);
    }

    public View showAsView(AdDisplayListener displayListener) {
        if (!isLoaded()) {
            displayListener.onAdDisplayFail(this, "ad expire");
            return null;
        }
        // The caller must add the returned view itself; when nothing is loaded it gets null after
        // the failure callback.
        controller.setDisplayListenerSilently(displayListener);
        controller.setState(controller.displayedState);
        return view;
    }
}
