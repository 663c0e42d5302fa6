/*
 * Tests the InterstitialAd lifecycle against the stub server. Showing before a load fails at once
 * with "ad expire". loadAd requests slot type 14 and fills the view's WebView, and the page's
 * finishLoad leaves a received event. showAd then starts InterstitialActivity, which adopts the ad
 * view. A page close finishes that screen, and closed is reported only after the screen is torn
 * down. The tests also cover showAsView and the blank-answer and malformed-id failures.
 */
package com.zenvelio.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zenvelio.sdk.SdkTestSupport;
import com.zenvelio.sdk.activity.InterstitialActivity;
import com.zenvelio.sdk.listener.InterstitialAdLoadedListener;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest extends SdkTestSupport {



	private void request(InterstitialAd ad) {
		ad.loadAd(new InterstitialAdLoadedListener() {
			@Override
			public void onReceiveAd(InterstitialAd ad) {
				events.add("received");
			}

			@Override
			public void onFailedToReceiveAd(String adUnitId, int errorCode) {
				events.add("failed " + errorCode);
			}
		});
	}

	/** loads the ad and plays its page's finishLoad; returns the ad's WebView */
	private WebView load(InterstitialAd ad) throws Exception {
		request(ad);
		// The private field "view" holds the ad's view once loadAd has run, and its first child is
		// the WebView.
		InterstitialAdView view = ReflectionHelpers.getField(ad, "view");
		final WebView web = (WebView) view.getChildAt(0);
		waitFor(() -> loadedHtml(web) != null);
		navigate(web, "biddingx://finishLoad");
		return web;
	}

	@Test
	public void loadsShowsInItsActivityAndClosesFromThePage() throws Exception {
		InterstitialAd ad = new InterstitialAd("2-38-60");
		// The failure is reported synchronously, so events already holds it on the next line.
		ad.showAd(displayListener);
		assertEquals("[fail ad expire]", events.toString());
		events.clear();

		WebView web = load(ad);
		JSONObject slot = server.requests().get(0).getJSONArray("adslot").getJSONObject(0);
		assertEquals(60, slot.getInt("ad_block_key"));
		assertEquals(14, slot.getInt("adslot_type"));
		assertEquals("[received]", events.toString());
		assertTrue(loadedHtml(web).contains("biddingx://close"));

		ad.showAd(displayListener);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric records the started intent but does not launch it, so the test builds the
		// activity from that intent.
		ActivityController<InterstitialActivity> screen = Robolectric.buildActivity(InterstitialActivity.class, intent).setup();
		// The display is reported only once the window is shown.
		setWindowShown(screen.get(), true);
		// The WebView sits in InterstitialAdView, which the activity places directly in its
		// content frame.
		assertSame(web.getParent().getParent(), screen.get().findViewById(android.R.id.content));
		assertEquals("[received, displayed]", events.toString());
		waitFor(() -> hit("/track/60?action=5&") && hit("/exposure/60"));

		navigate(web, "biddingx://close");
		assertTrue(screen.get().isFinishing());
		// closed is reported only after pause, hiding the window, stop and destroy, not at finish.
		screen.pause();
		setWindowShown(screen.get(), false);
		screen.stop().destroy();
		assertEquals("[received, displayed, closed]", events.toString());
		waitFor(() -> hit("/track/60?action=8&"));
	}

	@Test
	public void showAsViewHandsOutTheAdViewOnceLoaded() throws Exception {
		InterstitialAd ad = new InterstitialAd("2-38-60");
		// Null before a load. Afterwards the same InterstitialAdView that holds the WebView is
		// returned.
		assertNull(ad.showAsView(displayListener));
		WebView web = load(ad);
		assertSame(web.getParent(), ad.showAsView(displayListener));
	}

	@Test
	public void aBlankAnswerOrAnIdWithoutThreePartsLeavesNothingLoaded() throws Exception {
		InterstitialAd blank = new InterstitialAd("2-38-99");
		request(blank);
		waitFor(() -> !events.isEmpty());
		assertEquals("[failed 201]", events.toString());
		assertFalse(blank.isLoaded());

		// A two-part id sends no request and gives no callback, so it adds no event. Only showAd
		// adds "fail ad expire".
		InterstitialAd wrongId = new InterstitialAd("2-38");
		request(wrongId);
		assertFalse(wrongId.isLoaded());
		wrongId.showAd(displayListener);
		assertEquals("[failed 201, fail ad expire]", events.toString());
	}
}
