package com.zenvelio.sdk.demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvelio.adserver.AdServerStub;
import com.zenvelio.sdk.util.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the demo app under Robolectric against the ad server stand-in on loopback, lets it run and
 * prints what its screen shows. Run it with {@code mvn -B -ntp test -Dtest=DemoLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoLauncher {

	@Test
	public void launch() throws Exception {
		AdServerStub server = new AdServerStub(0);
		AppInfo.adRequestUrl = server.adRequestUrl();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		print(demo.findViewById(android.R.id.content), "");
		server.stop();
	}

	private static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		text += view instanceof EditText ? " (" + ((EditText) view).getHint() + ")" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
