package com.galribex.screen.interstitial.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.galribex.manager.AdViewManager;
import com.galribex.util.obj.b;
import com.zenvelio.sdk.SdkTestSupport;
import com.zenvelio.sdk.activity.InterstitialActivity;
import com.zenvelio.sdk.core.InterstitialAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SuntengAdapterTest extends SdkTestSupport {

	private AdViewManager manager;
	private SuntengAdapter adapter;

	/** starts the adapter and returns its ad's WebView once the HTML is in */
	private WebView start() throws Exception {
		b ration = new b();
		ration.aK = "85_instl";
		ration.key = "2-38-60";
		ration.key2 = "host-secret";
		manager = new AdViewManager(activity, ration.aK);
		adapter = new SuntengAdapter();
		adapter.initAdapter(activity, manager, ration);
		adapter.handle();
		InterstitialAdView view = ReflectionHelpers.getField(ReflectionHelpers.getField(adapter, "interstitialAd"), "view");
		final WebView web = (WebView) view.getChildAt(0);
		waitFor(() -> loadedHtml(web) != null);
		return web;
	}

	private Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void receivedAdIsShownAtShowInstlAndReportsDisplayClickAndClose() throws Exception {
		WebView web = start();
		navigate(web, "biddingx://finishLoad");
		assertEquals("[received]", manager.reports.toString());
		assertNull(started());

		adapter.showInstl(activity);
		Intent intent = started();
		assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<InterstitialActivity> screen = Robolectric.buildActivity(InterstitialActivity.class, intent).setup();
		setWindowShown(screen.get(), true);
		navigate(web, server.baseUrl() + "/landing/60");
		navigate(web, "biddingx://close");
		screen.pause();
		setWindowShown(screen.get(), false);
		screen.stop().destroy();
		assertEquals("[received, displayed, clicked, closed]", manager.reports.toString());
	}

	@Test
	public void showInstlBeforeTheAdArrivesShowsItAtOnce() throws Exception {
		WebView web = start();
		adapter.showInstl(activity);
		assertNull(started());
		navigate(web, "biddingx://finishLoad");
		assertEquals(InterstitialActivity.class.getName(), started().getComponent().getClassName());
	}
}
