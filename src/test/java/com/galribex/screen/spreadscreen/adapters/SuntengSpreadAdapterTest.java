package com.galribex.screen.spreadscreen.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;

import com.galribex.manager.AdViewManager;
import com.galribex.util.obj.b;
import com.zenvelio.sdk.SdkTestSupport;
import com.zenvelio.sdk.storage.DiskAdQueue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SuntengSpreadAdapterTest extends SdkTestSupport {

	private AdViewManager manager;

	private PopupWindow start() throws Exception {
		while (DiskAdQueue.getInstance().poll() != null) {
		}
		b ration = new b();
		ration.aK = "82_spread";
		ration.key = "2-38-49";
		ration.key2 = "host-secret";
		manager = new AdViewManager(activity, ration.aK);
		SuntengSpreadAdapter adapter = new SuntengSpreadAdapter();
		adapter.initAdapter(activity, manager, ration);
		adapter.handle();
		waitFor(() -> !manager.reports.isEmpty());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("[received, displayed]", manager.reports.toString());
		return popup;
	}

	@Test
	public void aClickIsReportedAndDismissesThePopup() throws Exception {
		PopupWindow popup = start();
		popup.getContentView().findViewById(2).performClick();
		assertEquals("[received, displayed, clicked]", manager.reports.toString());
		assertFalse(popup.isShowing());
	}

	@Test
	public void theEndOfTheCountdownReportsCloseAndDismissesThePopup() throws Exception {
		PopupWindow popup = start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		assertEquals("[received, displayed, closed]", manager.reports.toString());
		assertFalse(popup.isShowing());
	}
}
