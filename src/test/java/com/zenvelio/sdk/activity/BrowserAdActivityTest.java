/*
 * Tests BrowserAdActivity, which reads its page URL and close listener from static fields that
 * must be set before the activity is built. The tests check the toolbar (back icon, close icon,
 * title), that back becomes visible once there is history, and that close finishes the screen and
 * tells the listener once. They also check which URLs stay in the WebView and which are handed to
 * the system as ACTION_VIEW intents, which finishes the screen.
 */
package com.zenvelio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvelio.sdk.AdService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserAdActivityTest {

	/**
	 * Each close adds "closed", so the single expected call shows as "[closed]".
	 */
	private final List<String> closes = new ArrayList<String>();
	private BrowserAdActivity screen;
	private ViewGroup bar;
	private WebView web;

	@Before
	public void open() {
		// AdService.init runs first, so the SDK has its context before the screen is built.
		AdService.init(Robolectric.buildActivity(android.app.Activity.class).setup().get(), "test-secret");
		// Both fields are static and read when the activity is created, which is why they are set
		// before buildActivity.
		BrowserAdActivity.url = "http://127.0.0.1:9/landing";
		BrowserAdActivity.listener = () -> closes.add("closed");
		screen = Robolectric.buildActivity(BrowserAdActivity.class).setup().get();
		// The layout assumed here: the content frame's first child is the root, the root's child 0
		// is the toolbar, child 1 is the WebView, and the toolbar holds back, close and title in
		// that order.
		ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		bar = (ViewGroup) root.getChildAt(0);
		web = (WebView) root.getChildAt(1);
	}

	@Test
	public void toolbarShowsIconsTitleAndBackWithHistoryAndCloseTellsTheListener() {
		assertEquals("http://127.0.0.1:9/landing", shadowOf(web).getLastLoadedUrl());
		ImageView back = (ImageView) bar.getChildAt(0);
		// Both icons are bitmaps 64 pixels wide.
		assertEquals(64, ((BitmapDrawable) back.getDrawable()).getBitmap().getWidth());
		assertEquals(64, ((BitmapDrawable) ((ImageView) bar.getChildAt(1)).getDrawable()).getBitmap().getWidth());
		// With no history the back icon is INVISIBLE, so it keeps its space instead of being GONE.
		assertEquals(View.INVISIBLE, back.getVisibility());

		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Landing");
		assertEquals("Landing", ((TextView) bar.getChildAt(2)).getText().toString());
		// canGoBack is read when a page finishes, so history must be set before onPageFinished for
		// back to appear.
		shadowOf(web).setCanGoBack(true);
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:9/next");
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		bar.getChildAt(1).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("[closed]", closes.toString());
	}

	@Test
	public void httpLinksStayWhileOtherSchemesAndApksGoToTheSystem() {
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning false leaves a plain http link to the WebView, and the screen stays open.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:9/next"));
		assertFalse(screen.isFinishing());

		// A link ending in .apk goes to the system as ACTION_VIEW with the same URL and also
		// finishes the screen.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:9/app.apk"));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1:9/app.apk", intent.getDataString());
		assertTrue(screen.isFinishing());

		// Non-http schemes are handed to the system unchanged.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:123"));
		assertEquals("tel:123", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}
}
