/*
 * Stand-in for the mediation host's manager (the host itself is not available here): the context
 * and the ad container of each key, and what the adapters reported.
 */
package com.galribex.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galribex.util.obj.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdViewManager {

	private static final Map<String, Context> contexts = new HashMap<String, Context>();

	/** the ad container that banners are pushed into */
	public final FrameLayout container;
	/** each report of the adapters, in order: ready, rotated, received, displayed, ... */
	public final List<String> reports = new ArrayList<String>();
	/** the native ads last returned */
	public List returned;

	public AdViewManager(Context context, String key) {
		contexts.put(key, context);
		container = new FrameLayout(context);
	}

	public static Context getAdRationContext(String key) {
		return contexts.get(key);
	}

	public ViewGroup getView(AdViewManager manager, String key) {
		return manager.container;
	}

	public void pushSubView(ViewGroup parent, View view, b ration) {
		parent.removeAllViews();
		parent.addView(view);
	}
}
