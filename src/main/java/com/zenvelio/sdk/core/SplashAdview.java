/*
 * Builds a full-screen splash layout: an image filling the view, a countdown label at top right
 * and a skip label at bottom right, both hidden at first. showImage sets the drawable and starts a
 * once-per-second countdown on a main-looper Handler, seeded from the listener's getDelay. Each
 * tick may reveal the skip label, and when the count reaches zero it calls onAdOverTime. Clicks,
 * attach and detach go to the ISplashListener, which also supplies the skip rules; cancelCountdown
 * stops the ticks.
 */
package com.zenvelio.sdk.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvelio.sdk.listener.ISplashListener;
import com.zenvelio.sdk.util.Util;

public class SplashAdview extends RelativeLayout implements View.OnClickListener {

	private SplashImageView adImageView = null;
	private TextView countdownView = null;
	private TextView skipView = null;

	/**
	 * onClick tells children apart by these IDs, so they must stay distinct within this layout.
	 */
	private static final int SKIP_VIEW_ID = 1;
	private static final int AD_IMAGE_VIEW_ID = 2;
	private static final int COUNTDOWN_VIEW_ID = 3;

	/**
	 * RoundRectShape takes eight outer radii, an x and y value for each of the four corners; both
	 * labels share this array.
	 */
	private static float[] OUTER_R = new float[] { 10, 10, 10, 10, 10, 10, 10,
			10 };
	private ISplashListener listener = null;
	private Handler handler;

	public SplashAdview(Context context, ISplashListener listener) {
		super(context);
		// Bound to the main looper so each tick runs on the UI thread and may update the labels.
		handler = new Handler(Looper.getMainLooper());

		this.listener = listener;

		adImageView = new SplashImageView(context);
		adImageView.setOnClickListener(this);
		adImageView.setId(AD_IMAGE_VIEW_ID);
		adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		this.addView(adImageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addCountdownView(context);
		addSkipView(context);
	}

	private Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			// With a delay of 5, the ticks show 4s, 3s, 2s, 1s, then 0s, and onAdOverTime fires
			// about five seconds after the start.
			countdown--;

			if (canSkip()) {
				if (null != skipView)
					skipView.setVisibility(View.VISIBLE);
			}
			updateCountdownText();

			// Reposting this same Runnable means cancelCountdown can remove the pending tick by
			// reference.
			if (countdown > 0) {
				handler.postDelayed(this, 1000);
			} else {
				if (null != listener) {
					listener.onAdOverTime();
				}
			}
		}
	};

	private void updateCountdownText() {
		if (null != countdownView) {
			if (countdownView.getVisibility() == View.INVISIBLE) {
				countdownView.setVisibility(View.VISIBLE);
			}
			countdownView.setText(countdown + "s");
		}
	}

	private int countdown = 5;

	private void startCountdown() {
		// Without a listener the count keeps its current value, 5 on a new view.
		if (null != listener)
			countdown = listener.getDelay();

		updateCountdownText();

		handler.postDelayed(countdownTask, 1000);
	}

	public void showImage(BitmapDrawable bitmap) {
		// The countdown starts before the image is set, showing the full delay at once.
		startCountdown();
		adImageView.setImageDrawable(bitmap);
	}

	private void addCountdownView(final Context context) {
		countdownView = new TextView(context);
		countdownView.setId(COUNTDOWN_VIEW_ID);
		countdownView.setOnClickListener(this);

		countdownView.setText(countdown + "s");
		countdownView.setTextColor(Color.WHITE);
		countdownView.setTextSize(16);

		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(OUTER_R,
				null, null));
		drawable.getPaint().setColor(0x80232323);
		int padding = dpToPx(context, 8);
		drawable.setPadding(padding, padding, padding, padding);
		countdownView.setBackgroundDrawable(drawable);
		countdownView.setGravity(Gravity.RIGHT);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		int margin = dpToPx(context, 40);
		layoutParams.rightMargin = margin;
		layoutParams.topMargin = margin;
		// Stays invisible until updateCountdownText first runs and makes it visible.
		countdownView.setVisibility(View.INVISIBLE);
		this.addView(countdownView, layoutParams);
	}

	private void addSkipView(final Context context) {
		skipView = new TextView(context);
		skipView.setId(SKIP_VIEW_ID);
		skipView.setOnClickListener(this);

		skipView.setText("跳过>");
		skipView.setTextColor(Color.WHITE);
		skipView.setTextSize(16);

		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(OUTER_R,
				null, null));
		drawable.getPaint().setColor(0x80232323);
		int padding = dpToPx(context, 8);
		drawable.setPadding(padding, padding, padding, padding);
		skipView.setBackgroundDrawable(drawable);
		skipView.setGravity(Gravity.RIGHT);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		int margin = dpToPx(context, 40);
		layoutParams.rightMargin = margin;
		layoutParams.bottomMargin = margin;
		skipView.setVisibility(View.INVISIBLE);
		this.addView(skipView, layoutParams);
	}

	private int dpToPx(Context context, int dp) {
		Resources r = context.getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				r.getDisplayMetrics());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (null != listener) {
			listener.onDetachedFromWindow();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (null != listener) {
			listener.onAttachedToWindow();
		}
	}

	/**
	 * Skip is allowed only when getSkipControl returns 1 and elapsed seconds (getDelay minus
	 * countdown) reach getSkip. With delay 5 and skip 3, after the third tick countdown is 2, 5 -
	 * 2 = 3 is not below 3, so skipping opens.
	 */
	private boolean canSkip() {
		if (null == listener)
			return false;
		if (listener.getSkipControl() != 1)
			return false;
		if (listener.getDelay() - countdown < listener.getSkip()) {
			return false;
		}
		Util.logInfo("mSplashListener.getDelay() " + listener.getDelay()
				+ "  mCount " + countdown + " mSplashListener.getSkip()  "
				+ listener.getSkip() + "  SplashListener.getSkipControl()  "
				+ listener.getSkipControl());
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The rule is checked again here, so a skip click before it holds is only logged.
		case SKIP_VIEW_ID: {
			if (null != listener) {
				if (canSkip())
					listener.onClickSkip();
				else
					Util.logInfo("暂时无法跳过");
			}
			break;
		}
		// The countdown label also has this click listener, but its ID matches neither case, so
		// its clicks do nothing.
		case AD_IMAGE_VIEW_ID: {
			if (null != listener) {
				listener.onClickAd();
			}
		}
		}
	}

	/**
	 * Removing the pending tick stops further ticks and the onAdOverTime call; countdown keeps the
	 * value it had.
	 */
	public void cancelCountdown() {
		if (handler != null && countdownTask != null)
			handler.removeCallbacks(countdownTask);
		else {
			Util.logError("cancelTimerTask mHandle is null.");
		}
	}
}
