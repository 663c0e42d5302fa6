package com.galribex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.galribex.adapters.AdViewAdapter;
import com.galribex.manager.AdViewManager;
import com.galribex.screen.spreadscreen.adapters.SuntengSpreadAdapter;
import com.galribex.util.obj.b;
import com.zenvelio.adserver.AdServerStub;
import com.zenvelio.sdk.util.AppInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The mediation host's part, and no more: register the four adapters, start each on an ad unit of
 * the ad server stand-in, and print what each reported. Run it with
 * {@code mvn -B -ntp test -Dtest=MediationExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationExample {

	@Test
	public void run() throws Exception {
		AdServerStub server = new AdServerStub(0);
		AppInfo.adRequestUrl = server.adRequestUrl();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		a registry = new a();
		com.galribex.adapters.SuntengAdapter.load(registry);
		com.galribex.natives.adapters.SuntengAdapter.load(registry);
		com.galribex.screen.interstitial.adapters.SuntengAdapter.load(registry);
		SuntengSpreadAdapter.load(registry);

		Map<String, String> adBlocks = new LinkedHashMap<String, String>();
		adBlocks.put("81_banner", "50");
		adBlocks.put("66_native", "70");
		adBlocks.put("85_instl", "60");
		adBlocks.put("82_spread", "49");
		Map<String, AdViewManager> managers = new LinkedHashMap<String, AdViewManager>();
		for (Map.Entry<String, Class<?>> entry : registry.adapters.entrySet()) {
			b ration = new b();
			ration.aK = entry.getKey();
			ration.key = "2-38-" + adBlocks.get(entry.getKey());
			ration.key2 = "example-secret";
			AdViewManager manager = new AdViewManager(activity, ration.aK);
			managers.put(ration.aK, manager);
			AdViewAdapter adapter = (AdViewAdapter) entry.getValue().newInstance();
			adapter.initAdapter(activity, manager, ration);
			adapter.handle();
			if (ration.aK.endsWith("_instl")) {
				adapter.showInstl(activity);
			}
		}

		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		for (Map.Entry<String, AdViewManager> entry : managers.entrySet()) {
			AdViewManager manager = entry.getValue();
			System.out.println(entry.getKey() + " (" + registry.adapters.get(entry.getKey()).getName() + "): reported "
					+ manager.reports + (manager.returned == null ? "" : ", returned " + manager.returned.size() + " native ad"));
		}
		server.stop();
	}
}
