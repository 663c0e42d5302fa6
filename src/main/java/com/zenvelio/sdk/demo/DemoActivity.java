/*
 * A demo screen that initialises the ad SDK and shows interstitial, splash and banner ads from
 * three buttons. Taps arrive at onClick, which reads the text fields and then calls the matching
 * show method. The interstitial placement number is kept in SharedPreferences, is reloaded into
 * its text field on start, and is saved again after each valid interstitial request. The banner
 * and splash requests always use fixed placement numbers, whatever is typed.
 */
package com.zenvelio.sdk.demo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zenvelio.sdk.Ad;
import com.zenvelio.sdk.AdService;
import com.zenvelio.sdk.R;
import com.zenvelio.sdk.core.BannerAdView;
import com.zenvelio.sdk.core.InterstitialAd;
import com.zenvelio.sdk.core.SplashAd;
import com.zenvelio.sdk.core.SplashManager;
import com.zenvelio.sdk.listener.AdDisplayListener;
import com.zenvelio.sdk.listener.BannerAdListener;
import com.zenvelio.sdk.listener.InterstitialAdLoadedListener;
import com.zenvelio.sdk.listener.SplashAdLoadedListener;
import com.zenvelio.sdk.util.Util;

public class DemoActivity extends Activity implements OnClickListener {

	/**
	 * The demo's app id and key: an ad unit id is this prefix followed by an ad block key.
	 */
	private static final String AD_UNIT_PREFIX = "2-38-";

	private EditText placeEditText;
	/**
	 * Replaced in onCreate by the stored value, or by -1 when nothing is stored, so this default
	 * is not used after start.
	 */
	private int place = 29;
	private EditText bannerW = null;
	private EditText bannerH = null;
	/**
	 * These layout constants stay in use until the user types a size that parses as an int.
	 */
	private int bannerWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	private int bannerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before any view is built or any ad is requested.
		AdService.init(this, "DeveloperId");
		setContentView(R.layout.activity_main);
		Button button = findViewById(R.id.button);
		button.setOnClickListener(this);
		placeEditText = findViewById(R.id.placeId);
		button = findViewById(R.id.splash);
		button.setOnClickListener(this);
		button = findViewById(R.id.banner);
		button.setOnClickListener(this);
		bannerW=findViewById(R.id.width);
		bannerH=findViewById(R.id.height);

		// Runs after placeEditText is found, because it writes into that field.
		readData();
	}

	private void readData() {
		SharedPreferences pref = getSharedPreferences("id", Activity.MODE_PRIVATE);
		// With no stored key this gives -1, and the text field is left untouched.
		place = pref.getInt("place", -1);
		if (place != -1) {
			placeEditText.setText(place + "");
		}
	}

	private void showBanner() {
		// The banner is sized by the width and height passed to its constructor; these params only
		// pin it to the bottom-right corner over the existing layout.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		int placementId = 38;
		// The unit id is the prefix plus the fixed number 38, not the place field.
		BannerAdView bannerView = new BannerAdView(this, AD_UNIT_PREFIX + placementId, bannerWidth, bannerHeight);

		bannerView.setAdListener(new BannerAdListener() {
			@Override
			public void onSwitched(BannerAdView adView) {
				Toast.makeText(getApplicationContext(), "banner切换了", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onShowSuccess(BannerAdView adView) {
				Toast.makeText(getApplicationContext(), "banner显示成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onShowFailed(BannerAdView adView, int errorCode) {
				Util.log("Show Banner onShowFailed " + errorCode);
				Toast.makeText(getApplicationContext(), "banner显示失败", Toast.LENGTH_SHORT).show();
			}
		});

		// Each call adds a new BannerAdView on top of the content view.
		addContentView(bannerView, params);

	}

	private void saveID() {
		SharedPreferences pref = getSharedPreferences("id", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("place", place);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	private void showSplashAd() {
		int placementId = 49;
		SplashManager.getIns().loadAd(AD_UNIT_PREFIX + placementId, new SplashAdLoadedListener() {
			@Override
			public void onReceiveAd(SplashAd ad) {
				// The splash is shown as soon as it loads, with no further check.
				ad.showAd(new AdDisplayListener() {
					@Override
					public void onAdDisplayed(Ad ad) {
						Toast.makeText(getApplicationContext(), "开屏显示了", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onAdDisplayFail(Ad ad, String reason) {
						Toast.makeText(getApplicationContext(), "显示开屏失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onAdClosed(Ad ad) {
						Toast.makeText(getApplicationContext(), "开屏关闭", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onAdClicked(Ad ad) {
						Toast.makeText(getApplicationContext(), "开屏被点击", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onFailedToReceiveAd(String adUnitId, int errorCode) {
				Toast.makeText(getApplicationContext(), "显示开屏失败", Toast.LENGTH_SHORT).show();
			}
		});

	}

	private void showInterstitialAd() {
		// Plain string concatenation, so place 12 gives "2-38-12".
		InterstitialAd ad = new InterstitialAd(AD_UNIT_PREFIX + place);
		ad.loadAd(new InterstitialAdLoadedListener() {
			public void onReceiveAd(final InterstitialAd ad) {
				ad.showAd(new AdDisplayListener() {
					public void onAdClosed(final Ad ad) {
					}

					public void onAdDisplayed(final Ad ad) {
					}

					public void onAdClicked(final Ad ad) {
					}
				});
			}

			public void onFailedToReceiveAd(final String adUnitId, final int errorCode) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (R.id.button == v.getId()) {
			try {
				// If parsing throws, place keeps its old value and neither the ad request nor the
				// save runs.
				place = Integer.parseInt(placeEditText.getText().toString());
				showInterstitialAd();
				// Runs only after showInterstitialAd returns without throwing, so only a parsed
				// number is stored.
				saveID();
			} catch (Exception e) {
				Toast.makeText(DemoActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		} else if (R.id.splash == v.getId()) {
			showSplashAd();
		} else if (R.id.banner == v.getId()) {
			// Width and height are parsed separately, so a bad width still lets a valid height
			// apply; a field that fails keeps its previous value.
			try {
				bannerWidth=Integer.parseInt(bannerW.getText().toString());
			}catch (Exception e){
				e.printStackTrace();
				Util.log(e.toString());
			}
			try {
				bannerHeight=Integer.parseInt(bannerH.getText().toString());
			}catch (Exception e){
				e.printStackTrace();
				Util.log(e.toString());
			}
			showBanner();
		}
	}

}
