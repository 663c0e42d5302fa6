package com.galribex.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.webkit.WebView;

import com.galribex.manager.AdViewManager;
import com.galribex.util.obj.b;
import com.zenvelio.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuntengAdapterTest extends SdkTestSupport {

	private AdViewManager manager;

	private SuntengAdapter start(String adUnitId) {
		b ration = new b();
		ration.aK = "81_banner";
		ration.key = adUnitId;
		ration.key2 = "host-secret";
		manager = new AdViewManager(activity, ration.aK);
		SuntengAdapter adapter = new SuntengAdapter();
		adapter.initAdapter(activity, manager, ration);
		adapter.handle();
		return adapter;
	}

	@Test
	public void shownBannerIsPushedIntoTheHostView() throws Exception {
		SuntengAdapter adapter = start("2-38-50");
		final WebView web = (WebView) adapter.bannerAdView.getChildAt(0);
		waitFor(() -> loadedHtml(web) != null);
		navigate(web, "biddingx://finishLoad");
		assertEquals("[ready, rotated, displayed]", manager.reports.toString());
		assertSame(adapter.bannerAdView, manager.container.getChildAt(0));
	}

	@Test
	public void failuresAreReportedWithTheirToast() throws Exception {
		start("2-38-99");
		waitFor(() -> !manager.reports.isEmpty());
		assertEquals("[failed]", manager.reports.toString());
		assertEquals("banner留白", ShadowToast.getTextOfLatestToast());

		start("2-38-52");
		waitFor(() -> !manager.reports.isEmpty());
		assertEquals("[failed]", manager.reports.toString());
		assertEquals("banner返量", ShadowToast.getTextOfLatestToast());
	}
}
