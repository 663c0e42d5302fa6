package com.zenvelio.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's and device's data that go into each ad request, and where the requests go.
 */
public class AppInfo {

	/**
	 * Where ad requests are posted. A setting: an app or a test points it at its ad server.
	 */
	public static String adRequestUrl = "http://localhost:8080/sdk/ad";
	public static String adBlockUrl = "http://localhost:8080/sdk/adblock";

	private static AppInfo instance = null;

	public String appId;
	public String appKey;
	public String signKey;
	public String packageName;
	public String userAgent;
	public String manufacturer;
	public String model;
	public String brand;
	public String carrierName;
	public String mcc;
	public String mnc;
	public String language;
	public List<String> keywords = new ArrayList<String>();
	public boolean firstLaunch;
	public boolean debugMode;
	public boolean isTest;
	public String requestIdPrefix;

	public static synchronized AppInfo getInstance() {
		if (instance == null) {
			instance = new AppInfo();
		}
		return instance;
	}

	public void init(Context context, String appSecret) {
		Context app = context.getApplicationContext();
		Util.context = app;
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		Util.screenWidth = dm.widthPixels;
		Util.screenHeight = dm.heightPixels;

		signKey = appSecret;
		packageName = app.getPackageName();
		requestIdPrefix = packageName;
		manufacturer = Build.MANUFACTURER;
		model = Build.MODEL;
		brand = Build.BRAND;
		language = Locale.getDefault().getLanguage();
		userAgent = System.getProperty("http.agent");

		SharedPreferences prefs = app.getSharedPreferences("zenvelio_app_info", Context.MODE_PRIVATE);
		firstLaunch = prefs.getBoolean("first_launch", true);
		if (firstLaunch) {
			prefs.edit().putBoolean("first_launch", false).commit();
		}
	}

	public void setAppIdAndKey(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}
}
