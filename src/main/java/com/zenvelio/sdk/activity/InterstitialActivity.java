package com.zenvelio.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zenvelio.sdk.core.InterstitialController;

/**
 * Shows the interstitial of the controller set before the start; closing the ad finishes it.
 */
public class InterstitialActivity extends Activity {

	public static InterstitialController controller = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (controller == null) {
			finish();
			return;
		}
		controller.setContext(this);
		View view = controller.getInterstitialView();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		setContentView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (controller != null) {
			controller.onResume();
		}
	}
}
