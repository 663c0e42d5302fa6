/*
 * A banner ad with a fixed size and ad unit ID, which hands all loading and display to the one
 * BannerAdController built in its constructor. loadAd and showAd only pass listeners to the
 * controller, and the lifecycle hooks do nothing.
 */
package com.zenvelio.sdk.core;

import com.zenvelio.sdk.Ad;
import com.zenvelio.sdk.listener.AdDisplayListener;
import com.zenvelio.sdk.listener.AdEventListener;

public class BannerAd implements Ad {
    private final int width;
    private final int height;
    private final BannerAdController controller;
    public BannerAd(String adUnitID, int width, int height){
        this.adUnitID = adUnitID;
        this.width = width;
        this.height = height;
        controller = new BannerAdController(this);
    }

    @Override
    public AdFormat getAdType() {
        return AdFormat.BANNER;
    }

    @Override
    public void loadAd(AdEventListener adEventListener) {
        // A ready ad keeps its current listener; the new one is ignored.
        if (controller.isAdReady()) {
            return;
        }
        controller.setEventListener(adEventListener);
    }


    @Override
    public boolean isLoaded() {
        return controller.isAdReady();
    }

    public void showAd(AdDisplayListener displayListener) {
        // When nothing is loaded, the listener hears of the failure, and it is still passed to the
        // controller afterwards.
        if (!isLoaded()) {
            displayListener.onAdDisplayFail(this, "ad expire or not loaded");
        }
        controller.setDisplayListener(displayListener);
    }

    public BannerAdController getController() {
        return controller;
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onDestroy() {

    }

    @Override
    public int getAdWidth() {
        return width;
    }

    @Override
    public int getAdHeight() {
        return height;
    }

    /**
     * The constructor replaces this default. setAdUnitID changes the ID that later refresh request
     * configs read through getAdUnitID.
     */
    private String adUnitID = "2-38-50";
    public String getAdUnitID()
    {
        return adUnitID;
    }
    public void setAdUnitID(String id)
    {
        adUnitID = id;
    }

}
