package com.zenvelio.sdk.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenvelio.sdk.listener.NativeAdListener;
import com.zenvelio.sdk.util.Util;

/**
 * Container view that displays a native ad and forwards its events to the
 * registered NativeAdListener.
 **/
public final class NativeAdView extends FrameLayout implements View.OnClickListener {

	private NativeAdListener listener;
	private FrameLayout logoContainer;
	private AdLogoView logoView;
	private int logoMaxWidth;
	private int logoMaxHeight;
	/**
	 * These are the logo positions setLogoViewLocation accepts. Any other value, including
	 * POSITION_UNSPECIFIED, places nothing.
	 */
	private static final int POSITION_TOP_RIGHT = 0;
	private static final int POSITION_BOTTOM_RIGHT = 1;
	private static final int POSITION_BOTTOM_LEFT = 2;
	private static final int POSITION_TOP_LEFT = 3;
	private static final int POSITION_UNSPECIFIED = 9;


	/**
	 * Simple constructor to use when creating a NativeAdView from code.
	 * 
	 * @param context
	 *            The Context the FrameLayout is running in, through which it
	 *            can access the current theme, resources, etc.
	 */
	public NativeAdView(final Context context) {
		super(context);
	}

	/**
	 * Constructor that is called when inflating a NativeAdView from XML.
	 * 
	 * @param context
	 *            The Context the FrameLayout is running in, through which it
	 *            can access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	public NativeAdView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings({ "UnusedDeclaration" })
	public NativeAdView(final Context context, final AttributeSet attrs,
			final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public NativeAdView(final Context context, final AttributeSet attrs,
			final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void clearListener() {
		this.listener = null;
	}

	@Override
	public void addView(final View child, final int index,
			final ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
	}

	/**
	 * Builds a full-size container inset by 4 dp on each side, with the logo in its bottom-end
	 * corner capped at 40x40 dp, and attaches it to this view.
	 */
	private FrameLayout createLogoContainer(final Context context) {

		FrameLayout logoContainer = createContainer(context);
		FrameLayout.LayoutParams logoContainerLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		int margin = dpToPx(context, 4);
		logoContainerLayoutParams.setMargins(margin, margin, margin, margin);
		logoContainer.setLayoutParams(logoContainerLayoutParams);

		// Put an AdLogoView inside the logoContainer
		FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
						| Gravity.END);

		logoView = new AdLogoView(context);
		logoMaxWidth = dpToPx(context, 40);
		logoMaxHeight = dpToPx(context, 40);
		logoView.setMaxWidth(logoMaxWidth);
		logoView.setMaxHeight(logoMaxHeight);
		logoView.setAdjustViewBounds(true);
		logoView.setLayoutParams(logoParams);
		logoContainer.addView(logoView);
		addView(logoContainer);
		return logoContainer;
	}

	/**
	 * Converts dp to pixels using the display density, truncating toward zero. For example, 40 dp
	 * at density 2.0 gives 80 px, and 4 dp at 1.5 gives 6 px.
	 */
	private int dpToPx(Context context, float dp) {
		Resources r = context.getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				r.getDisplayMetrics());
	}

	int logoPosition = 0;

	private void setLogoImage(Drawable image, int logoPosition) {
		// no logo view, nothing to show
		if (null == logoView) {
			return;
		}
		logoView.setImageDrawable(image);
		setLogoViewLocation(logoPosition);
	}

	/**
	 * The container is emptied first so the logo is never added twice. The position is stored even
	 * when it is not one of the four known values, and in that case the logo stays detached.
	 */
	private void setLogoViewLocation(int logoPosition) {
		if (null != logoContainer) {
			logoContainer.removeAllViews();
		}
		this.logoPosition = logoPosition;
		switch (logoPosition) {
		case POSITION_TOP_RIGHT:// right top
			settingLogoView(new FrameLayout.LayoutParams(logoMaxWidth,
					logoMaxHeight, Gravity.END | Gravity.TOP));
			break;
		case POSITION_BOTTOM_RIGHT: // right bottom
			settingLogoView(new FrameLayout.LayoutParams(logoMaxWidth,
					logoMaxHeight, Gravity.END | Gravity.BOTTOM));
			break;
		case POSITION_BOTTOM_LEFT: // left bottom
			settingLogoView(new FrameLayout.LayoutParams(logoMaxWidth,
					logoMaxHeight, Gravity.START | Gravity.BOTTOM));
			break;
		case POSITION_TOP_LEFT: // left top
			settingLogoView(new FrameLayout.LayoutParams(logoMaxWidth,
					logoMaxHeight, Gravity.START | Gravity.TOP));
			break;
		default:
			break;
		}
	}

	/**
	 * Without a container the layout params are still applied to the logo, but it is not attached
	 * to anything.
	 */
	private void settingLogoView(FrameLayout.LayoutParams layoutParams) {
		logoView.setLayoutParams(layoutParams);
		logoView.setMaxWidth(logoMaxWidth);
		logoView.setMaxHeight(logoMaxHeight);
		logoView.setAdjustViewBounds(true);
		if (null != logoContainer) {
			logoContainer.addView(logoView);
		}

	}

	FrameLayout createContainer(Context context) {
		return new FrameLayout(context);
	}

	@Override
	public void removeView(final View child) {
		// The logoContainer is never removed
		if (logoContainer != child) {
			super.removeView(child);
		}
	}

	@Override
	public void removeAllViews() {
		// Unlike removeView, this also removes the logo container.
		super.removeAllViews();
	}

	@Override
	public void bringChildToFront(final View child) {
		super.bringChildToFront(child);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Attach and detach events reach the listener only when one is set. Without one they are
		// just logged.
		if (null == listener) {
			Util.logInfo("NativeAdView onAttachedToWindow NativeAdListener is null");
			return;
		}

		listener.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (null == listener) {
			Util.logInfo("NativeAdView onDetachedFromWindow NativeAdListener is null");
			return;
		}
		listener.onDetachedFromWindow();
	}

	/**
	 * Returns true when less than half of the view's width or height is
	 * visible on screen.
	 */
	protected boolean isAdVisible() {
		Rect rect = new Rect();

		boolean hasWindowFocus = getGlobalVisibleRect(rect);
		if (rect.width() < getMeasuredWidth() / 2
				|| rect.height() < getMeasuredHeight() / 2) {
			return true;
		}

		return !hasWindowFocus;
	}

	/**
	 * Sets the listener that receives this view's events.
	 */
	public void setNativeAdListener(NativeAdListener adListener) {
		// A null listener is rejected and the current one is kept. Use clearListener to drop it.
		if (null == adListener) {
			Util.logError("NativeAdView setNativeAdListener param is null");
			return;
		}
		this.listener = adListener;

	}

	@Override
	public void onClick(View view) {
		if (null == listener) {
			Util.logError("NativeAdView not register to nativeAd");
			return;
		}

		listener.onClickAd();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting every ACTION_DOWN takes the whole gesture away from child views. Touches
		// inside the ad are handled by this view, not by its children.
		return (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
				|| super.onInterceptTouchEvent(ev);
	}

	public void updateLogoBounds(int maxWidth, int maxHeight) {
		if (null != logoView) {
			logoView.setAdjustViewBounds(true);
		}
	}

}
