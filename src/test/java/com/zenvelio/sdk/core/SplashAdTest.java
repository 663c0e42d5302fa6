package com.zenvelio.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvelio.sdk.SdkTestSupport;
import com.zenvelio.sdk.activity.BrowserAdActivity;
import com.zenvelio.sdk.activity.SplashActivity;
import com.zenvelio.sdk.listener.SplashAdLoadedListener;
import com.zenvelio.sdk.storage.DiskAdQueue;
import com.zenvelio.sdk.util.Util;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest extends SdkTestSupport {

	private SplashAd loaded;


	@Before
	public void emptyTheAdCache() {
		while (DiskAdQueue.getInstance().poll() != null) {
		}
	}

	private void load() throws Exception {
		loaded = null;
		SplashManager.getIns().loadAd("2-38-49", new SplashAdLoadedListener() {
			@Override
			public void onReceiveAd(SplashAd ad) {
				loaded = ad;
			}

			@Override
			public void onFailedToReceiveAd(String adUnitId, int errorCode) {
				events.add("failed " + errorCode);
			}
		});
		waitFor(() -> loaded != null);
	}

	/** shows the loaded ad in its activity; returns the splash view */
	private ActivityController<SplashActivity> show() {
		loaded.showAd(displayListener);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SplashActivity.class, intent).setup();
	}

	private static ViewGroup splashView(ActivityController<SplashActivity> screen) {
		return (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void loadsShowsCountsDownClosesAndServesTheNextFromTheCache() throws Exception {
		load();
		String image = server.baseUrl() + "/img/49/splash.png";
		assertTrue(new File(Util.getCacheDirPath(), image.hashCode() + ".png").isFile());
		assertEquals(15, server.requests().get(0).getJSONArray("adslot").getJSONObject(0).getInt("adslot_type"));

		ActivityController<SplashActivity> screen = show();
		ViewGroup view = splashView(screen);
		assertNotNull(((ImageView) view.findViewById(2)).getDrawable());
		assertEquals("5s", ((TextView) view.findViewById(3)).getText().toString());
		assertEquals("[displayed]", events.toString());
		waitFor(() -> hit("/track/49?action=5&") && hit("/exposure/49"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		assertTrue(screen.get().isFinishing());
		assertEquals("[displayed, closed]", events.toString());

		// the next ad is requested and cached on disk
		waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("sunteng_model_name", Context.MODE_PRIVATE)
				.getString("sunteng_ad", "").contains("answer-2"));
		load();
		assertEquals(2, server.requests().size());
	}

	@Test
	public void clickOpensTheBrowserAndSkipWaitsForItsSeconds() throws Exception {
		load();
		ActivityController<SplashActivity> screen = show();
		ViewGroup view = splashView(screen);

		view.findViewById(2).performClick();
		assertEquals("[displayed, clicked]", events.toString());
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BrowserAdActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/landing/49", BrowserAdActivity.url);
		BrowserAdActivity browserScreen = Robolectric.buildActivity(BrowserAdActivity.class, browser).setup().get();
		ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) browserScreen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		bar.getChildAt(1).performClick();
		assertTrue(browserScreen.isFinishing());
		waitFor(() -> hit("/track/49?action=8&"));

		View skip = view.findViewById(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.INVISIBLE, skip.getVisibility());
		skip.performClick();
		assertFalse(screen.get().isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, skip.getVisibility());
		skip.performClick();
		assertTrue(screen.get().isFinishing());
		assertEquals("[displayed, clicked, closed]", events.toString());
		waitFor(() -> hit("/track/49?action=7&"));
	}
}
