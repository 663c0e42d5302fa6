package com.zenvelio.sdk.core;

import android.content.Context;
import android.widget.ImageView;

/**
 * The splash ad's image.
 */
public class SplashImageView extends ImageView {

	public SplashImageView(Context context) {
		super(context);
	}
}
