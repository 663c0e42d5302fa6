/*
 * Before each test, this base class builds a new AdServerStub and sets AppInfo.adRequestUrl to it.
 * It then grants the network-state permission, builds a resumed activity and calls AdService.init
 * with it. After each test it stops the server. Subclasses drive the main looper through waitFor
 * and play the page's navigations and the window's visibility. They then check the server's hits
 * and the events list that displayListener and their own listeners fill.
 */
package com.zenvelio.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.zenvelio.adserver.AdServerStub;
import com.zenvelio.sdk.listener.AdDisplayListener;
import com.zenvelio.sdk.util.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Starts the ad server stand-in on loopback, points the SDK at it and gives each test an activity
 * with the SDK initialised, as an app does.
 */
public abstract class SdkTestSupport {

	/**
	 * A new stub for every test, so its requests and hits start empty.
	 */
	protected AdServerStub server;
	protected Activity activity;
	/** what the listeners of a test were told, in order */
	protected final List<String> events = new ArrayList<String>();

	/**
	 * Each callback adds a fixed word, or "fail " plus the reason, so tests compare
	 * events.toString() against lists such as "[received, displayed]".
	 */
	protected final AdDisplayListener displayListener = new AdDisplayListener() {
		@Override
		public void onAdDisplayed(Ad ad) {
			events.add("displayed");
		}

		@Override
		public void onAdClicked(Ad ad) {
			events.add("clicked");
		}

		@Override
		public void onAdClosed(Ad ad) {
			events.add("closed");
		}

		@Override
		public void onAdDisplayFail(Ad ad, String reason) {
			events.add("fail " + reason);
		}
	};

	@Before
	public void startServerAndSdk() throws Exception {
		server = new AdServerStub(0);
		// adRequestUrl is static and must be set before init and before any ad loads; otherwise
		// requests would not reach this test's server.
		AppInfo.adRequestUrl = server.adRequestUrl();
		// The permission is granted before init builds on the activity.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdService.init(activity, "test-secret");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** runs the main looper until the condition holds, for 10 s at most */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 10 s. Each pass idles the main looper first, so callbacks posted by
		// background threads run before the check. The 20 ms sleep gives those threads time, and
		// the assert fails the test once the deadline has passed.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Plays the system's part that Robolectric leaves out: the window manager shows the activity's
	 * window once it resumed, and the activity thread hides its decor view when it stops.
	 */
	protected static void setWindowShown(Activity screen, boolean shown) {
		View decor = screen.getWindow().getDecorView();
		if (shown) {
			// Calls the hidden dispatchAppVisibility on the decor's parent, the view root, which
			// is where the system reports that the window became visible.
			ReflectionHelpers.callInstanceMethod(decor.getParent(), "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
		} else {
			decor.setVisibility(View.INVISIBLE);
		}
		// Idling runs the visibility callbacks the change posted, so the SDK has seen it by the
		// time the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String loadedHtml(WebView webView) {
		// Returns null while the view has had no loadDataWithBaseURL call, which waitFor uses as
		// "not loaded yet".
		return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? null
				: shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	/** plays the ad page's part: the page navigates to url */
	protected static void navigate(WebView webView, String url) {
		// Calls the view's own WebViewClient directly and ignores whether it handled the URL. The
		// view must already have a client set.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	/**
	 * Matches by prefix, so "/track/50?action=5&" matches any query that follows.
	 */
	protected boolean hit(String prefix) {
		List<String> hits = server.hits();
		for (String hit : hits) {
			if (hit.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
}
