package com.zenvelio.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zenvelio.sdk.SdkTestSupport;
import com.zenvelio.sdk.listener.BannerAdListener;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest extends SdkTestSupport {

	/**
	 * Records each listener callback in events and attaches the view to the activity's window
	 * through a fresh content view.
	 */
	private BannerAdView banner(String id) {
		BannerAdView view = new BannerAdView(activity, id, 320, 50);
		view.setAdListener(new BannerAdListener() {
			@Override
			public void onSwitched(BannerAdView v) {
				events.add("switched");
			}

			@Override
			public void onShowSuccess(BannerAdView v) {
				events.add("success");
			}

			@Override
			public void onShowFailed(BannerAdView v, int errorCode) {
				events.add("failed " + errorCode);
			}
		});
		FrameLayout root = new FrameLayout(activity);
		root.addView(view);
		activity.setContentView(root);
		return view;
	}

	@Test
	public void loadsShowsReportsRefreshesAndStopsWhenDetached() throws Exception {
		final BannerAdView view = banner("2-38-50");
		final WebView web = (WebView) view.getChildAt(0);
		// The request and the HTML load run in the background, so the test waits until the WebView
		// has been given data.
		waitFor(() -> loadedHtml(web) != null);

		JSONObject slot = server.requests().get(0).getJSONArray("adslot").getJSONObject(0);
		// The id's third part, 50, becomes ad_block_key, and the constructor's 320 by 50 becomes
		// the slot size.
		assertEquals(50, slot.getInt("ad_block_key"));
		assertEquals(16, slot.getInt("adslot_type"));
		assertEquals(320, slot.getInt("width"));
		assertEquals(50, slot.getInt("height"));
		assertTrue(loadedHtml(web).contains("Banner fifty"));

		navigate(web, "biddingx://finishLoad");
		assertEquals("[success]", events.toString());
		waitFor(() -> hit("/track/50?action=5&") && hit("/exposure/50"));

		// Advancing the looper clock by 31 s is enough for the banner to switch ads: a second
		// request is made and onSwitched fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		waitFor(() -> events.contains("switched"));
		assertEquals(2, server.requests().size());

		((FrameLayout) view.getParent()).removeView(view);
		assertEquals(View.GONE, view.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, server.requests().size());
	}

	@Test
	public void pageLinksOpenTheLandingPageTheStoreAndApps() throws Exception {
		BannerAdView view = banner("2-38-50");
		final WebView web = (WebView) view.getChildAt(0);
		waitFor(() -> loadedHtml(web) != null);
		navigate(web, "biddingx://finishLoad");

		// A plain landing link is opened by the system and reported as a click.
		navigate(web, server.baseUrl() + "/landing/50");
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(server.baseUrl() + "/landing/50", open.getDataString());
		waitFor(() -> hit("/click/50"));

		// A market link is passed on unchanged and reported with action 6.
		navigate(web, "market://details?id=com.example.advertised");
		assertEquals("market://details?id=com.example.advertised",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		waitFor(() -> hit("/track/50?action=6&"));

		navigate(web, "open://myapp://home");
		assertEquals("myapp://home", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		waitFor(() -> hit("/track/50?action=3&"));
	}

	@Test
	public void blankAnswerFailsWith201() throws Exception {
		// This id gets a blank answer, which reaches onShowFailed with code 201.
		banner("2-38-99");
		waitFor(() -> !events.isEmpty());
		assertEquals("[failed 201]", events.toString());
	}

	@Test
	public void adUnitIdWithoutThreePartsSetsNothingUp() {
		// With only two parts in the id, no WebView is added and no request is sent.
		BannerAdView view = banner("2-38");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, view.getChildCount());
		assertTrue(server.requests().isEmpty());
	}
}
