package com.zenvelio.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zenvelio.sdk.core.SplashController;
import com.zenvelio.sdk.core.SplashManager;

/**
 * Shows the splash ad of the controller set before the start; the controller finishes it when the
 * ad closes.
 */
public class SplashActivity extends Activity {

	public static SplashController controller = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (controller == null) {
			finish();
			return;
		}
		SplashManager.getIns().offerContext(this);
		View view = controller.getSplashView();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		setContentView(view);
	}
}
