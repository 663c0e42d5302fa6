package com.galribex.natives.adapters;

import static org.junit.Assert.assertEquals;

import com.galribex.manager.AdViewManager;
import com.galribex.natives.NativeAdInfo;
import com.galribex.util.obj.b;
import com.zenvelio.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuntengAdapterTest extends SdkTestSupport {

	@Test
	public void loadedAdIsReturnedAsOneNativeAdInfo() throws Exception {
		b ration = new b();
		ration.aK = "66_native";
		ration.key = "2-38-70";
		ration.key2 = "host-secret";
		final AdViewManager manager = new AdViewManager(activity, ration.aK);
		SuntengAdapter adapter = new SuntengAdapter();
		adapter.initAdapter(activity, manager, ration);
		adapter.handle();
		waitFor(() -> manager.returned != null);

		assertEquals("[returned]", manager.reports.toString());
		assertEquals(1, manager.returned.size());
		NativeAdInfo info = (NativeAdInfo) manager.returned.get(0);
		String images = server.baseUrl() + "/img/70/";
		assertEquals("Native seventy", info.title);
		assertEquals("A native ad", info.description);
		assertEquals(images + "icon.png", info.iconUrl);
		assertEquals(images + "image1.png", info.imageUrl);
		assertEquals(images + "logo.png", info.adLogoFlag);
	}
}
