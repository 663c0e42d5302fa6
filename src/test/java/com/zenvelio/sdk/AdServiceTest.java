/*
 * Tests AdService's global switches by looking at the SDK's shared static state and at the request
 * bodies the stub server records. It covers four things: init refusing a null activity or an empty
 * secret, the debug flag gating debug logs, the test flag and OS version in a request, and the
 * location toggle deciding whether a known GPS fix reaches the request's geo object. Requests come
 * from loading an interstitial and then reading the body the server recorded. SdkTestSupport has
 * already started the server and initialised the SDK before each test.
 */
package com.zenvelio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import com.zenvelio.sdk.core.InterstitialAd;
import com.zenvelio.sdk.download.AdResponse;
import com.zenvelio.sdk.listener.InterstitialAdLoadedListener;
import com.zenvelio.sdk.util.AppInfo;
import com.zenvelio.sdk.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdServiceTest extends SdkTestSupport {

	/**
	 * Reads only the "ZenvelioSDK" tag, and an entry counts only when both the log level and the
	 * text match, so a message at a different level is not a hit.
	 */
	private static boolean logged(int type, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZenvelioSDK")) {
			if (item.type == type && item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void initWithoutActivityOrSecretLogsAndLeavesTheSdkUninitialised() {
		// The @Before init already filled these fields, so clearing them first lets the asserts
		// show that neither bad call set anything.
		Util.context = null;
		AppInfo.getInstance().signKey = null;
		AdService.init(null, "secret");
		// An empty secret is treated as missing, and the logged message still calls it null, as
		// the second assert expects.
		AdService.init(Robolectric.buildActivity(Activity.class).setup().get(), "");
		assertNull(Util.context);
		assertNull(AppInfo.getInstance().signKey);
		assertTrue(logged(Log.ERROR, "AdService init activity is null."));
		assertTrue(logged(Log.ERROR, "AdService init appSecret is null."));
	}

	@Test
	public void debugModeSwitchesTheDebugLog() {
		AdService.setDebug(true);
		// Building an AdResponse logs its JSON at debug level only while debug is on, so each id
		// string shows which side of the switch logged it.
		new AdResponse("{\"id\":\"debug-on\"}", 0L);
		AdService.setDebug(false);
		new AdResponse("{\"id\":\"debug-off\"}", 0L);
		assertTrue(logged(Log.DEBUG, "debug-on"));
		assertFalse(logged(Log.DEBUG, "debug-off"));
	}

	private JSONObject request() throws Exception {
		// The count is taken before loading, so the new body is found at index "before" whatever
		// earlier requests the server already holds.
		final int before = server.requests().size();
		new InterstitialAd("2-38-60").loadAd(new InterstitialAdLoadedListener() {
			@Override
			public void onReceiveAd(InterstitialAd ad) {
			}

			@Override
			public void onFailedToReceiveAd(String adUnitId, int errorCode) {
			}
		});
		waitFor(() -> server.requests().size() > before);
		return server.requests().get(before);
	}

	private JSONObject requestGeo() throws Exception {
		return request().getJSONObject("geo");
	}

	@Test
	public void aRequestCarriesTestModeAndTheOsVersionAndAnAnswerKeepsEveryAd() throws Exception {
		AppInfo.getInstance().isTest = true;
		try {
			JSONObject request = request();
			assertTrue(request.getBoolean("is_test"));
			JSONObject os = request.getJSONObject("mobile").getJSONObject("os_version");
			// The major part is compared as a string to Build.VERSION.RELEASE and the minor part
			// must be 0, so this holds only while RELEASE is a bare integer such as "10".
			assertEquals(Build.VERSION.RELEASE, os.getInt("os_version_major") + "");
			assertEquals(0, os.getInt("os_version_minor"));
		} finally {
			// isTest lives in the AppInfo singleton and outlives this test, so it is reset even
			// when an assert fails.
			AppInfo.getInstance().isTest = false;
		}
		// Two entries in "ads" must give two items: the answer drops none of them.
		AdResponse answer = new AdResponse("{\"id\":\"two\",\"ads\":[{\"adslot_id\":1},{\"adslot_id\":2}]}", 0L);
		assertEquals(2, answer.getAdItems().size());
	}

	@Test
	public void aLocationGoesIntoARequestOnlyWhenEnabledAndKnown() throws Exception {
		// Permission is granted and GPS is enabled but there is no last-known fix yet, so the geo
		// object must carry latitude 0.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertEquals(0, requestGeo().getDouble("latitude"), 0);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.25);
		fix.setLongitude(11.5);
		fix.setTime(System.currentTimeMillis());
		// Once a fresh fix exists, the next request copies its coordinates, which are checked to
		// within 1e-6.
		Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		JSONObject geo = requestGeo();
		assertEquals(48.25, geo.getDouble("latitude"), 1e-6);
		assertEquals(11.5, geo.getDouble("longitude"), 1e-6);

		// With location disabled, the same known fix must not reach the request, and latitude
		// falls back to 0. The flag is static, so it is restored in finally.
		AdService.setLocationEnable(false);
		try {
			assertEquals(0, requestGeo().getDouble("latitude"), 0);
		} finally {
			AdService.setLocationEnable(true);
		}
	}
}
