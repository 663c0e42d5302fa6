/*
 * Tests NativeAd and NativeAdsManager against the stub server. A native load requests slot type 17
 * and fetches the ad's images before onReceiveAd fires. The getters then give the text and images.
 * A view passed to registerView reports exposure once, even across detach and reattach, and opens
 * the landing page on a click. Other tests cover turning off image preload, a task with nothing to
 * fetch, and the manager: how many ads it loads, the cap of 20 and its turn-by-turn handout.
 */
package com.zenvelio.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;

import com.zenvelio.sdk.SdkTestSupport;
import com.zenvelio.sdk.download.AdInfo;
import com.zenvelio.sdk.download.ImageDownloadTask;
import com.zenvelio.sdk.download.NativeAdCallback;
import com.zenvelio.sdk.listener.NativeAdLoadedListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest extends SdkTestSupport {

	/**
	 * Waits for the first callback and requires it to be a success.
	 */
	private NativeAd load(NativeAd ad) throws Exception {
		ad.loadAd(new NativeAdLoadedListener() {
			@Override
			public void onReceiveAd(NativeAd ad) {
				events.add("received");
			}

			@Override
			public void onFailedToReceiveAd(String adUnitId, int errorCode) {
				events.add("failed " + errorCode);
			}
		});
		waitFor(() -> !events.isEmpty());
		assertEquals("[received]", events.toString());
		return ad;
	}

	private int imageHits() {
		int count = 0;
		for (String hit : server.hits()) {
			count += hit.startsWith("/img/70/") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void loadsItsImagesGivesItsContentReportsOnceAndClicks() throws Exception {
		NativeAd ad = load(new NativeAd("2-38-70"));
		assertEquals(17, server.requests().get(0).getJSONArray("adslot").getJSONObject(0).getInt("adslot_type"));
		// Four image hits: icon, logo and the two images the ad lists.
		assertEquals(4, imageHits());
		assertEquals("Native seventy", ad.getTitle());
		assertEquals("A native ad", ad.getDescription());
		assertEquals("Open", ad.getButtonContent());
		assertEquals(server.baseUrl() + "/img/70/icon.png", ad.getIconImage().getUrl());
		assertNotNull(ad.getIconImage().getDrawable());
		assertEquals(server.baseUrl() + "/img/70/logo.png", ad.getLogoImage().getUrl());
		assertEquals(2, ad.getImages().size());
		assertNotNull(ad.getImages().get(1).getDrawable());
		assertEquals(120, ad.getImages().get(0).getWidth());

		// Registered before it is attached. The attach, detach and reattach must still produce
		// exactly one exposure.
		NativeAdView view = new NativeAdView(activity);
		ad.registerView(view);
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		root.addView(view);
		root.removeView(view);
		root.addView(view);
		waitFor(() -> hit("/track/70?action=5&") && hit("/exposure/70"));
		// A real 200 ms lets any second exposure reach the server before the count.
		Thread.sleep(200);
		assertEquals(1, server.hits().stream().filter(h -> h.startsWith("/exposure/70")).count());

		view.performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(server.baseUrl() + "/landing/70", open.getDataString());
		waitFor(() -> hit("/click/70"));
	}

	@Test
	public void withoutImagePreloadOnlyTheLogoIsDownloaded() throws Exception {
		NativeAd ad = new NativeAd("2-38-70");
		ad.disableImageResourcePreload();
		load(ad);
		// With preload turned off, the logo is the only image fetched.
		assertEquals("[/img/70/logo.png]", server.hits().toString());
	}

	@Test
	public void gettersBeforeALoadReturnNull() {
		NativeAd ad = new NativeAd("2-38-70");
		assertNull(ad.getTitle());
		assertNull(ad.getDescription());
		assertNull(ad.getButtonContent());
		assertNull(ad.getIconImage());
		assertNull(ad.getLogoImage());
		assertNull(ad.getImages());
	}

	@Test
	public void anAdWithNoImagesToDownloadIsReadyAtOnce() {
		final List<String> told = new ArrayList<String>();
		ImageDownloadTask task = new ImageDownloadTask(new NativeAdCallback() {
			@Override
			public void onResourceLoaded(String url) {
				told.add("loaded");
			}

			@Override
			public void onResourceLoadFailed(String url) {
				told.add("failed");
			}
		});
		// An empty AdInfo gives nothing to fetch, so start reports loaded synchronously and never
		// reports failed.
		task.setAdInfo(new AdInfo());
		task.start();
		assertEquals("[loaded]", told.toString());
	}

	@Test
	public void managerReportsTheLoadedCountAndHandsAdsOutInTurn() throws Exception {
		final List<Integer> counts = new ArrayList<Integer>();
		NativeAdsManager manager = new NativeAdsManager("2-38-70", 3);
		// The callback reports how many ads loaded. The extra 100 ms checks that it fires only
		// once, with 3.
		manager.loadAds((adId, count) -> counts.add(count));
		waitFor(() -> !counts.isEmpty());
		Thread.sleep(100);
		assertEquals("[3]", counts.toString());
		NativeAd first = manager.nextCacheAd();
		assertNotNull(first);
		// Ads are handed out in turn: with 3 loaded, the fourth call returns the first again.
		assertTrue(first != manager.nextCacheAd());
		manager.nextCacheAd();
		assertSame(first, manager.nextCacheAd());
	}

	@Test
	public void managerRefusesNoAdsAndCutsTo20() throws Exception {
		final List<Integer> counts = new ArrayList<Integer>();
		// A count of 0 never calls back, so the only entry comes from the second manager.
		new NativeAdsManager("2-38-70", 0).loadAds((adId, count) -> counts.add(count));
		NativeAdsManager manager = new NativeAdsManager("2-38-70", 25);
		manager.disableImageResourcePreload();
		manager.loadAds((adId, count) -> counts.add(count));
		waitFor(() -> !counts.isEmpty());
		assertEquals("[20]", counts.toString());
		// Asking for 25 is cut to 20, with one request sent to the server for each ad.
		assertEquals(20, server.requests().size());
	}
}
