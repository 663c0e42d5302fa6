/*
 * Connects a BannerAd to its BannerAdView. A loaded response reaches onReceiveAd through
 * onPreloadDone, since BannerAdView registers this controller as the event listener. onReceiveAd
 * switches to the displayed state, tells the BannerAdListener, and on the main thread reports and
 * starts the refresh timer. Each timer run requests a new ad through BannerRequest when the view
 * is visible and the screen is on, then restarts itself. A non-empty answer replaces adResponse
 * and reloads the view's HTML; hide and onAdClosed stop the timer.
 */
package com.zenvelio.sdk.core;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zenvelio.sdk.Ad;
import com.zenvelio.sdk.AdService;
import com.zenvelio.sdk.download.AdInfo;
import com.zenvelio.sdk.download.AdRequestTask;
import com.zenvelio.sdk.download.AdResponse;
import com.zenvelio.sdk.download.DownloadConfig;
import com.zenvelio.sdk.download.ReportTask;
import com.zenvelio.sdk.listener.AdDisplayListener;
import com.zenvelio.sdk.listener.BannerAdListener;
import com.zenvelio.sdk.listener.BannerAdLoadedListener;
import com.zenvelio.sdk.util.Util;

/**
 * Drives one banner. It loads HTML into its BannerAdView, reports to third parties on display, and
 * refreshes on a timer whose period is the first ad's refresh.
 */
public class BannerAdController extends AdController implements  AdDisplayListener, BannerAdLoadedListener{
    /**
     * Null until setAdView; while it is null, HTML loads and visibility changes are skipped.
     */
    private BannerAdView adView;
    public BannerAdController(Ad ad) {
        super(ad);
    }

    @Override
    public void onPreloadDone() {
        Util.log("AdController preloadDone " + eventListener);
        // Only a BannerAdLoadedListener attached to a BannerAd is told; any other listener hears
        // nothing here.
        if (eventListener != null && eventListener instanceof BannerAdLoadedListener) {
            if(ad instanceof BannerAd) {
                ((BannerAdLoadedListener)eventListener).onReceiveAd((BannerAd) ad);
            }
        }
    }

    @Override
    protected void show() {
        if(adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hide() {
        // Hiding also stops refreshing; only onAdDisplayed or a refresh response starts a new
        // timer.
        if(adView != null) {
            adView.setVisibility(View.GONE);
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void preLoadAd() {
        if (adView != null && adResponse != null) {
            // Only the first ad's resource of the current response is loaded.
            adView.loadHtml(adResponse.getFirstAd().resource);
        }
    }

    public void setAdView(BannerAdView adView) {
        this.adView = adView;
    }

    /**
     * The active countdown. Each place that creates one cancels and nulls the previous timer
     * first, so at most one runs.
     */
    RefreshTimer refreshTimer;
    class RefreshTimer extends CountDownTimer {

        public RefreshTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Both the view's own flag (false after detach or INVISIBLE) and its actual visibility
            // must allow a refresh; GONE leaves the flag true but fails the second check.
            if (adView != null && adView.visible&&adView.getVisibility() == View.VISIBLE) {
                if(NotificationCenter.getInstance().screenOff){
                    Util.log("LOCK SCREEN");
                }else {
                    BannerRequest request = new BannerRequest();
                    new AdRequestTask(request).executeTask();
                    Util.log("Banner  RefreshTimer isVisible = " + adView.getVisibility());
                }
            } else {
                Util.log("Banner INVISIABLE!");
            }
            // The same countdown restarts whichever branch ran, so refresh attempts repeat until
            // the timer is cancelled or a response replaces it.
            start();
        }
    }



    public class BannerRequest implements AdLoadCallback {


        @Override
        public void onAdLoadFailed(AdRequestTask task, int errorCode) {
            Util.log("Banner refresh failed , result code :" + errorCode);
        }

        @Override
        public void onAdLoaded(AdResponse response) {
            Util.log("BannerRequest onReceiveResponse ");
            // A blank answer keeps the banner on show, and its ad, in place.
            if (response.getAdItems().size() > 0) {
                adResponse = response;
            }
            // The old timer is dropped even for a blank answer, and a new one is built from
            // whatever adResponse is kept.
            if (refreshTimer != null) {
                Util.logWarning("mRefreshTimer.cancel() ");
                refreshTimer.cancel();
                refreshTimer = null;
            }
            if (adResponse != null && adResponse.getFirstAd() != null && adResponse.getFirstAd().refresh > 0) {
                // refresh is in seconds: 30 gives a 30000 ms countdown ticking every 1000
                // ms.
                refreshTimer = new RefreshTimer(adResponse.getFirstAd().refresh * 1000, 1000);
                refreshTimer.start();
            }
            // Only a non-empty answer reloads the view, reports and calls onSwitched. A blank one
            // becomes a failure by result code: 1 gives CODE_BLANK_RESPONSE, 2 gives
            // CODE_BACK_AMOUNT, and other codes are ignored.
            if(response != null && response.getAdItems().size() > 0) {
                if (adView != null) {
                    AdInfo adInfo = adResponse.getFirstAd();
                    if (adInfo != null) {
                        adView.loadHtml(adInfo.resource);
                        reportThirdParty();
                    }
                }
                if (adListener != null) {
                    adListener.onSwitched(adView);
                }
            } else {
                switch (response.getResult()){
                    case 1:
                        onAdLoadFailed(null, AdService.CODE_BLANK_RESPONSE);
                        break;
                    case 2:
                        onAdLoadFailed(null, AdService.CODE_BACK_AMOUNT);
                        break;
                }
            }
        }

        @Override
        public DownloadConfig createRequestConfig() {
            DownloadConfig config = new DownloadConfig(Util.context);
            // The third dash-separated part of the ad unit ID becomes the ad block key. An ID with
            // fewer than three parts or a non-numeric third part throws here.
            config.setAdBlockKey(Integer.parseInt(ad.getAdUnitID().split("-")[2]));
            config.setAdFormat(ad.getAdType());
            config.setAdWidth(ad.getAdWidth());
            config.setAdHeight(ad.getAdHeight());
            return config;
        }
    }

    /**
     * Reports on the whole current adResponse; this runs on each display and after each non-empty
     * refresh.
     */
    private void reportThirdParty() {
        ReportTask task = new ReportTask(adResponse);
        task.reportThirdParty();
    }

    @Override
    public void onAdDisplayed(Ad ad) {
        Util.log("Banner onAdDisplayed");
        reportThirdParty();
        if (refreshTimer != null) {
            Util.logWarning("mRefreshTimer.cancel() ");
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (adResponse != null && adResponse.getFirstAd() != null && adResponse.getFirstAd().refresh > 0) {
            refreshTimer = new RefreshTimer(adResponse.getFirstAd().refresh * 1000, 1000);
            refreshTimer.start();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        Util.log("Banner onAdClicked");
    }

    @Override
    public void onAdClosed(Ad ad) {
        Util.log("Banner onAdClosed");
        // Closing reports the stop and ends refreshing.
        ReportTask task = new ReportTask(adResponse);
        task.reportPlayStop();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void onAdDisplayFail(Ad ad, String reason) {
        Util.log("Banner onAdDisplayFail " + reason);
    }

    /**
     * Lets onReceiveAd hand onAdDisplayed, and with it timer creation, to the main thread,
     * whatever thread delivered the ad.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceiveAd(final BannerAd ad) {
        Util.log("onReceiveAd onReceiveAd");
        // The state becomes displayed before the listener hears of success.
        setState(displayedState);
        if (adListener != null) {
            adListener.onShowSuccess(adView);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onAdDisplayed(ad);
            }
        });
    }

    private BannerAdListener adListener = null;
    public void setAdListener(BannerAdListener listener) {
        adListener  = listener;
    }

    @Override
    public void onFailedToReceiveAd(String adUnitId, int errorCode) {
        Util.log("onFailedToReceiveAd onAdNotDisplayed , error code:" + errorCode);
        // Failures go to the listener together with this controller's view, which may still be
        // null.
        if (adListener != null) {
            adListener.onShowFailed(adView, errorCode);
        }
    }
}
