package com.zenvelio.sdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.zenvelio.sdk.R;
import com.zenvelio.sdk.util.AppInfo;
import com.zenvelio.sdk.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

	@Test
	public void startInitialisesSdkAndShowsTheForm() {
		DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();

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
}
