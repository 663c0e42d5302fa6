package com.zenvelio.sdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zenvelio.sdk.PageShadowWebView;
import com.zenvelio.sdk.R;
import com.zenvelio.sdk.SdkTestSupport;
import com.zenvelio.sdk.activity.InterstitialActivity;
import com.zenvelio.sdk.activity.SplashActivity;
import com.zenvelio.sdk.core.BannerAdView;
import com.zenvelio.sdk.storage.DiskAdQueue;
import com.zenvelio.sdk.util.AppInfo;
import com.zenvelio.sdk.util.Util;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
public class DemoActivityTest extends SdkTestSupport {

	private DemoActivity start() {
		return Robolectric.buildActivity(DemoActivity.class).setup().get();
	}

	private static void type(Activity demo, int field, String text) {
		((EditText) demo.findViewById(field)).setText(text);
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void startInitialisesSdkAndShowsTheForm() {
		DemoActivity activity = start();

		assertNotNull(Util.context);
		assertEquals("DeveloperId", AppInfo.getInstance().signKey);
		assertEquals("com.zenvelio.sdk", AppInfo.getInstance().packageName);
		assertTrue(Util.screenWidth > 0);
		assertTrue(activity.findViewById(R.id.placeId) instanceof EditText);
		assertTrue(activity.findViewById(R.id.width) instanceof EditText);
		assertTrue(activity.findViewById(R.id.height) instanceof EditText);
		assertEquals("Interstitial", ((Button) activity.findViewById(R.id.button)).getText().toString());
		assertEquals("Splash", ((Button) activity.findViewById(R.id.splash)).getText().toString());
		assertEquals("Banner", ((Button) activity.findViewById(R.id.banner)).getText().toString());
	}

	@Test
	public void theInterstitialButtonShowsTheTypedPlaceAndKeepsIt() throws Exception {
		DemoActivity demo = start();
		type(demo, R.id.placeId, "29");
		PageShadowWebView.lastLoaded = null;
		demo.findViewById(R.id.button).performClick();
		waitFor(() -> PageShadowWebView.lastLoaded != null);
		assertEquals(29, server.requests().get(0).getJSONArray("adslot").getJSONObject(0).getInt("ad_block_key"));
		assertTrue(loadedHtml(PageShadowWebView.lastLoaded).contains("Demo interstitial"));
		navigate(PageShadowWebView.lastLoaded, "biddingx://finishLoad");
		assertEquals(InterstitialActivity.class.getName(), started().getComponent().getClassName());

		assertEquals("29", ((EditText) start().findViewById(R.id.placeId)).getText().toString());
	}

	@Test
	public void aBlankOrNonNumericPlaceShowsAnErrorAndSavesNothing() throws Exception {
		DemoActivity demo = start();
		type(demo, R.id.placeId, "");
		demo.findViewById(R.id.button).performClick();
		assertEquals("发生错误", ShadowToast.getTextOfLatestToast());
		type(demo, R.id.placeId, "abc");
		demo.findViewById(R.id.button).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.requests().isEmpty());
		assertEquals("", ((EditText) start().findViewById(R.id.placeId)).getText().toString());
	}

	@Test
	public void theSplashButtonShowsASplashAndToastsItsEvents() throws Exception {
		while (DiskAdQueue.getInstance().poll() != null) {
		}
		DemoActivity demo = start();
		demo.findViewById(R.id.splash).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		SplashActivity screen = Robolectric.buildActivity(SplashActivity.class, started()).setup().get();
		assertTrue(ShadowToast.showedToast("开屏显示了"));
		ViewGroup splash = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		splash.findViewById(2).performClick();
		assertTrue(ShadowToast.showedToast("开屏被点击"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		assertTrue(ShadowToast.showedToast("开屏关闭"));
	}

	@Test
	public void theBannerButtonAddsABannerOfTheTypedSizeBottomRight() throws Exception {
		DemoActivity demo = start();
		type(demo, R.id.width, "300");
		type(demo, R.id.height, "60");
		demo.findViewById(R.id.banner).performClick();
		type(demo, R.id.width, "wide");
		demo.findViewById(R.id.banner).performClick();

		FrameLayout content = (FrameLayout) demo.findViewById(android.R.id.content);
		assertEquals(3, content.getChildCount());
		BannerAdView second = (BannerAdView) content.getChildAt(2);
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) second.getLayoutParams()).gravity);
		final WebView web = (WebView) second.getChildAt(0);
		assertEquals(300, web.getLayoutParams().width);
		assertEquals(60, web.getLayoutParams().height);

		waitFor(() -> loadedHtml(web) != null);
		assertEquals(38, server.requests().get(0).getJSONArray("adslot").getJSONObject(0).getInt("ad_block_key"));
		assertFalse(ShadowToast.showedToast("banner显示成功"));
		navigate(web, "biddingx://finishLoad");
		assertTrue(ShadowToast.showedToast("banner显示成功"));
	}
}
