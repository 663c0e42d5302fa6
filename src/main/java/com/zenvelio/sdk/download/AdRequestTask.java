/*
 * Builds and sends one ad request for a single ad slot and hands the result back to an
 * AdLoadCallback. The constructor snapshots everything the request needs: slot settings from the
 * callback's DownloadConfig, location, device and carrier data (some of it cached in the shared
 * AppInfo singleton), network type and OS version. doInBackground checks connectivity, serializes
 * those fields into a JSON body, POSTs it to AppInfo.adRequestUrl and wraps the reply in an
 * AdResponse. onPostExecute then turns a null result or an HTTP error into a failure code, or
 * forwards the response to callback.onAdLoaded.
 */
package com.zenvelio.sdk.download;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.zenvelio.sdk.AdService;
import com.zenvelio.sdk.BuildInfo;
import com.zenvelio.sdk.core.AdFormat;
import com.zenvelio.sdk.core.AdLoadCallback;
import com.zenvelio.sdk.core.SDKSettings;
import com.zenvelio.sdk.util.AppInfo;
import com.zenvelio.sdk.util.BaseTask;
import com.zenvelio.sdk.util.HashUtil;
import com.zenvelio.sdk.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestTask extends BaseTask<Void, Integer, AdResponse> {

	/**
	 * Read from Settings.Secure.ANDROID_ID; it is left out of the body when empty.
	 */
	private String androidId;
	private boolean debugMode;

    /**
     * These defaults are kept when the release string does not parse. For example, "8.1.0" gives
     * 8/1/0, and "11" gives 11/0/0.
     */
    private int osMajor = 5;
    private int osMinor = 0;
    private int osMicro = 1;

	private Context context;

	/**
	 * 1 when the Wi-Fi network is connected, 3 when Wi-Fi info exists but is not connected, and 0
	 * when the system returns no Wi-Fi network info.
	 */
	private int wirelessNetworkType;
	private String manufacturer;
	private String model;
	private String brand;
	private String carrierName;

    private String mcc; // Mobile Country Code
    private String mnc; // Mobile Network Code

    private String rawNetwork;
	private String locationAge;
	private String locationAccuracy;
	/**
	 * Latitude and longitude stay 0 unless a location is found and
	 * SDKSettings.getLocationDecimalDigits() returns -1. Both are sent in the body's geo object.
	 */
	private float longitude;
	private float latitude;
	private boolean firstLaunch;
    /**
     * Filled as a side effect of buildRequestBody, so getRequestJson returns null until a body has
     * been built.
     */
    private JSONObject requestJson = null;
	/**
	 * Built as requestIdPrefix + "_" + current millis. Only its emptiness is checked, to decide
	 * whether detected_time goes into the body. It stays null if the constructor returns early.
	 */
	private String requestId;
	private String userAgent;
	private String detectedLanguage; // 请求时附近的语言环境
	private String keywords;
	/**
	 * Slot key copied from the DownloadConfig. It is sent in the adslot entry and stored on the
	 * AdResponse as its ad index.
	 */
	private final int adBlockKey;
	private AdFormat adType= null;  // 广告类型

	private String orientation;
	/**
	 * These screen-size defaults are replaced in the constructor by the config's ad width and
	 * height.
	 */
	private int width = Util.screenWidth; // 宽度
	private int height = Util.screenHeight; // 高度
	private int maxSize = -1; // 最大宽度
	private int minSize = -1;
	private String nativeBrowser;
	/**
	 * Taken from config.getAlpha(). A value at or below 0 lets config.isClickable() decide
	 * psaFlag; any positive value forces psaFlag to "0".
	 */
	private float duration = 0.0F; // 显示时长，默认为0
	private String psaFlag;
	private String extraTag;
	private String extraInfo;
	private ArrayList<Pair<String, String>> customParams;
	private AdLoadCallback callback;
	private boolean splitMode = false; // 控制分屏

	/**
	 * Filled lazily by getRequestParamNames and null until that method is first called.
	 */
	static HashSet<String> requestParamNames = null;

	/**
	 * Builds the name set on the first call and returns that same instance on every later call.
	 */
	private static HashSet<String> getRequestParamNames() {
		if (requestParamNames == null) {
			requestParamNames = new HashSet<>();
			requestParamNames.add("ad_block_key");
			requestParamNames.add("aaid");
			requestParamNames.add("android_id");
			requestParamNames.add("brand");
			requestParamNames.add("model");
			requestParamNames.add("carrier");
			requestParamNames.add("appid");
			requestParamNames.add("firstlaunch");
			requestParamNames.add("latitude");
			requestParamNames.add("longitude");
			requestParamNames.add("is_test");
			requestParamNames.add("user_agent");
			requestParamNames.add("orientation");
			requestParamNames.add("size");
			requestParamNames.add("max_size");
			requestParamNames.add("promo_sizes");
			requestParamNames.add("carrier_id");
			requestParamNames.add("detected_language");
			requestParamNames.add("detected_time");
			requestParamNames.add("wireless_network_type");
			requestParamNames.add("native_browser");
			requestParamNames.add("psa");
			requestParamNames.add("reserve");
			requestParamNames.add("format");
			requestParamNames.add("st");
			requestParamNames.add("sdk_version");
			return requestParamNames;
		}
		return requestParamNames;
	}

	/**
	 * One shared instance with httpError set. doPostRequest returns it for every failure, so
	 * onPostExecute reports CODE_HTTP_ERROR.
	 */
	private static final AdResponse emptyResponse = new AdResponse(true);
	private boolean isTablet;

	/**
	 * The callback must be non-null, because createRequestConfig is called on it at once. Values
	 * captured here are fixed for this request; later changes to SDKSettings reach only what
	 * buildRequestBody reads directly from AppInfo.
	 */
	public AdRequestTask(AdLoadCallback callback) {
		this.callback = callback;
		DownloadConfig config = callback.createRequestConfig();
		this.adBlockKey = config.getAdBlockKey();
		this.adType = config.getAdFormat();
		this.context = config.getContext();
		this.width = config.getAdWidth();
		this.height = config.getAdHeight();

		// 是否需要用到地理位置
		Location lastCached = SDKSettings.getLocation();
		Location toUse = null;
		boolean useLocation = SDKSettings.getLocationEnabled();
		// With location enabled, a cached SDKSettings location wins. Otherwise the newest
		// last-known fix among enabled providers is used, provided coarse or fine location
		// permission is granted.
		if (useLocation) {
			if (lastCached != null) {
				toUse = lastCached;
			} else {
				// Fetch the freshest location from the enabled providers.
				boolean allowCoarseLocation = context
						.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
				boolean allowFineLocation = context
						.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
				if (allowCoarseLocation || allowFineLocation) {
					LocationManager locationManager = (LocationManager) context
							.getSystemService(Context.LOCATION_SERVICE);
					for (String providerName : locationManager.getProviders(true)) {
						Location location = locationManager.getLastKnownLocation(providerName);
						if (location != null) {
							// The first non-null fix is kept. A later fix replaces it only when
							// both times are positive and the later one is newer, so a fix stamped
							// 0 never replaces another and is never replaced.
							if (toUse == null) {
								toUse = location;
							} else if (location.getTime() > 0L && toUse.getTime() > 0L) {
								// We know the modification times of both
								// points, choose the newer one.
								if (location.getTime() > toUse.getTime()) {
									toUse = location;
								}
							}
						}
					}
				} else {
					Util.log("RR.string.permissions_missing_location");
				}
			}
		}
		// Writes back whenever the chosen location differs by reference. This also stores null
		// when location is disabled but a cached value existed.
		if (lastCached != toUse) {
			// cache the location if it has changed:
			SDKSettings.setLocation(toUse);
		}
		if (toUse != null) {
			if (SDKSettings.getLocationDecimalDigits() == -1) {
				latitude = (float) toUse.getLatitude();
				longitude = (float) toUse.getLongitude();
			}
			locationAccuracy = toUse.getAccuracy() + "";
			// Age in milliseconds, clamped at 0, so a fix stamped in the future gives "0".
			locationAge = Math.max(0, System.currentTimeMillis() - toUse.getTime()) + "";
		} else {
			locationAge = "";
			locationAccuracy = "";
		}

		// Without ACCESS_NETWORK_STATE the task reports CODE_BAD_NETWORK and calls cancel(true).
		// Every field set below stays null or 0.
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
			Util.log("RR.string.permissions_missing_network_state)");
			notifyCallbackStatus(AdService.CODE_BAD_NETWORK);
			cancel(true);
			return;
		}

		AppInfo appInfo = AppInfo.getInstance();
		// "h" for landscape and "v" for every other orientation, including undefined.
		this.orientation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "h"
				: "v";

		this.androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		this.manufacturer = appInfo.manufacturer;
		this.model = appInfo.model;
		this.brand = appInfo.brand;
		this.debugMode = appInfo.debugMode;

		// The carrier name is looked up once and cached in AppInfo. A SecurityException caches "",
		// so the lookup is not retried.
		if (appInfo.carrierName == null) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				appInfo.carrierName = tm.getNetworkOperatorName();
			} catch (SecurityException e) {
				appInfo.carrierName = "";
			}
		}
		this.carrierName = appInfo.carrierName;
        this.firstLaunch = appInfo.firstLaunch;
		this.userAgent = appInfo.userAgent;
        //Sdk 层的广告尺寸处理。
        if (splitMode) {
            minSize = config.getHeight();
            maxSize = config.getWidth();
            if (maxSize > 0 && minSize <= 0) {
            }
        } else {
            minSize = config.getHeightValue();
            maxSize = config.getWidthValue();
        }

		// MCC and MNC are cached in AppInfo once split. On CDMA phones with a ready SIM, the SIM
		// operator replaces the network operator. For example, "310260" gives mcc "310" and mnc
		// "260". A string shorter than 6 characters leaves both null, so the lookup repeats on the
		// next request.
		if(appInfo.mcc == null || appInfo.mnc == null){
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tm.getNetworkOperator();
            // Are we a CDMA phone?
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
                    && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                // Use the SimOperator for CDMA.
                networkOperator = tm.getSimOperator();
            }

            if (networkOperator != null && networkOperator.length() >= 6) {
                appInfo.mcc = networkOperator.substring(0, 3); // MCC进行缓存
                appInfo.mnc = networkOperator.substring(3); // MNC进行缓存
            }
        }
        this.mcc = appInfo.mcc;
        this.mnc = appInfo.mnc;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if( networkInfo != null ) {
            wirelessNetworkType = networkInfo.isConnected() ? 1 : 3;
        }

		// For example, prefix "abc" at 5000 ms gives "abc_5000".
		requestId = "" + AppInfo.getInstance().requestIdPrefix + "_" + System.currentTimeMillis();
		this.nativeBrowser = config.isVisible() ? "1" : "0";

		// 判断当前的展位是否为公益广
		duration = config.getAlpha();
		if (duration <= 0.0F) {
			psaFlag = config.isClickable() ? "1" : "0";
		} else {
			psaFlag = "0";
		}

		this.customParams = config.getExtras();
		this.mcc = appInfo.mcc;
		this.mnc = appInfo.mnc;
		this.detectedLanguage = appInfo.language;
		StringBuilder tmp = new StringBuilder();
		// Joins keywords with commas: ["sports", "news"] becomes "sports,news", and an empty list
		// gives "".
		for(String word : appInfo.keywords){
			if(tmp.length() > 0){
				tmp.append(",");
			}
			tmp.append(word);
		}
		this.keywords = tmp.toString();
		this.isTablet = Util.isTablet(context);

		// With two parts, osMicro keeps its default, so "9.0" gives 9/0/1. A non-numeric part
		// throws and is caught, keeping the parts already parsed: "7.1.beta" gives 7/1/1.
		try{
			String[] levels = Build.VERSION.RELEASE.split("\\.");
			if(levels.length >= 3){
				osMajor = Integer.valueOf(levels[0]);
				osMinor = Integer.valueOf(levels[1]);
				osMicro = Integer.valueOf(levels[2]);
			}else if(levels.length >= 2){
				osMajor = Integer.valueOf(levels[0]);
				osMinor = Integer.valueOf(levels[1]);
			}else{
				osMajor = Integer.valueOf(levels[0]);
				osMinor = 0;
				osMicro = 0;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reports a failure code to the callback and does nothing when the callback is null.
	 */
	private void notifyCallbackStatus(int status) {
		if (callback != null) {
			callback.onAdLoadFailed(this, status);
		}
	}

	String getUrl() {
		return buildUrl();
	}

	private String buildUrl() {
		StringBuilder uri = new StringBuilder(AppInfo.adRequestUrl);
		return uri.toString();
	}

	String getAdBlockUrl() {
		StringBuilder uri = new StringBuilder(AppInfo.adBlockUrl);
		return uri.toString();
	}

	@Override
	protected AdResponse doInBackground(Void... voids) {
		if (!isNetworkAvailable()) {
			Util.log("getString(RR.string.no_connectivity)");
			return null;
		}
		return doRequest();
	}

	/**
	 * Maps the ad format to the numeric slot type sent as adslot_type. Any other format, or null,
	 * gives 0.
	 */
	private int getAdslotType() {
		int adSlotType = 0;
		if (adType == AdFormat.INTERSTITIAL) {
			adSlotType = 14;
		} else if (adType == AdFormat.SPLASH) {
			adSlotType = 15;
		} else if (adType == AdFormat.BANNER) {
			adSlotType = 16;
		} else if (adType == AdFormat.NATIVEAD) {
			adSlotType = 17;
		}
		return adSlotType;
	}

	/**
	 * Assembles the body from several parts: top-level SDK, test, user-agent and language fields;
	 * a geo object; a one-element adslot array; and a mobile object with device, OS, carrier and
	 * app data nested inside.
	 */
	private String buildRequestBody() throws JSONException {
		JSONObject root = new JSONObject();
		root.put("sdk_version", BuildInfo.VERSION_NAME);       //sdk版本号

		// 添加是否是测试数据
		if(AppInfo.getInstance().isTest) {
			root.put("is_test", true);
		}

		// user_agent , detected_language  , detected_time
		if(!TextUtils.isEmpty(userAgent)) {
			root.put("user_agent", userAgent);
		}

		if(!TextUtils.isEmpty(detectedLanguage)){
			root.put("detected_language", detectedLanguage);
		}

		if(!TextUtils.isEmpty(requestId)){
			// Whole seconds since the epoch, so 5,999 ms becomes 5.
			root.put("detected_time", System.currentTimeMillis() / 1000);
		}

		// 地理位置
		JSONObject geoJson = new JSONObject();
		root.put("geo", geoJson);
		geoJson.put("latitude", latitude);
		geoJson.put("longitude", longitude);

		// 广告位信息
		JSONArray ads = new JSONArray();
		JSONObject ad = new JSONObject();
		ad.put("ad_block_key", adBlockKey);
		ad.put("adslot_type", getAdslotType());
		ad.put("width", width);
		ad.put("height", height);
		ads.put(ad);
		root.put("adslot", ads);

		// 手机信息
		JSONObject mobileJson = new JSONObject();
		if(!TextUtils.isEmpty(androidId))
			mobileJson.put("android_id", androidId);
		// 2 for tablets and 1 otherwise, as decided by Util.isTablet.
		mobileJson.put("device_type",isTablet ? 2 : 1);
		mobileJson.put("platform",2);
		JSONObject osVersion = new JSONObject();
		osVersion.put("os_version_major", osMajor);
        osVersion.put("os_version_minor", osMinor);
        osVersion.put("os_version_micro", osMicro);
        mobileJson.put("os_version", osVersion);
		mobileJson.put("brand", brand);
		mobileJson.put("model", model);
		mobileJson.put("screen_width", Util.screenWidth);
		mobileJson.put("screen_height", Util.screenHeight);

		//尝试将String转成单一Int, 失败赋值为0
        int id = 0;
        if(!TextUtils.isEmpty(this.mcc) && !TextUtils.isEmpty(this.mnc)) {
			String mccMnc = this.mcc + this.mnc;
			try {
				id = Integer.parseInt(mccMnc);
			} catch (Exception e) {
				Util.log("parseInt " + e.toString());
			}
		}
        mobileJson.put("carrier_id", id);
        mobileJson.put("wireless_network_type", wirelessNetworkType);
        mobileJson.put("for_advertising_id", Util.advertisingId);

		//移动APP
		JSONObject mobileApp = new JSONObject();
		mobileApp.put("app_bundle_id", AppInfo.getInstance().packageName);
		mobileApp.put("first_launch", firstLaunch);
		// The signature hashes signKey + appKey + the current second, so bodies built in different
		// seconds carry different signs.
		mobileApp.put("sign", buildSign());
		if(TextUtils.isEmpty(AppInfo.getInstance().appId)) {
			Util.log("app_id is null !");
		}
		// Integer.valueOf throws NumberFormatException when appId is empty or non-numeric. The log
		// line above does not stop this, and doPostRequest's catch turns it into the shared error
		// response.
		mobileApp.put("app_id",Integer.valueOf(AppInfo.getInstance().appId));

		mobileJson.put("mobile_app", mobileApp);

		root.put("mobile", mobileJson);

        requestJson = root;

        return root.toString();
	}

	public JSONObject getRequestJson() {
	    return requestJson;
    }

    /**
	 * 验签信息
	 */
	private String buildSign() {

		StringBuffer signStr = new StringBuffer();
		signStr.append(AppInfo.getInstance().signKey)
				.append(AppInfo.getInstance().appKey)
				.append(System.currentTimeMillis() / 1000);
		return HashUtil.hash(signStr.toString());
	}

	/**
	 * A malformed URL, a non-200 status or any exception yields the shared emptyResponse. The
	 * finally block disconnects any connection that was opened.
	 */
	private AdResponse doPostRequest() {
		URL url = null;
		try {
			url = new URL(AppInfo.adRequestUrl);
		} catch (MalformedURLException e) {
			Util.log("String convert to URL exception");
			return emptyResponse;
		}

		HttpURLConnection urlConnection = null;

		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setUseCaches(false);
			urlConnection.setInstanceFollowRedirects(true);
			// 设置连接超时为60秒
			urlConnection.setConnectTimeout(60000);
			//设置读取超时为30秒
			urlConnection.setReadTimeout(30000);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
			urlConnection.setRequestProperty("Charset", "UTF-8");
			String postContent = buildRequestBody();

			Util.log("PostContent " + postContent);

			// Content-Length counts UTF-8 bytes rather than characters, so non-ASCII text in the
			// body is measured by its encoded size.
			urlConnection.setRequestProperty("Content-Length",
					String.valueOf(postContent.getBytes("UTF-8").length));
			urlConnection.setRequestProperty("Content-Type","application/json;charset=UTF-8");
			urlConnection.setRequestProperty("User-Agent", AppInfo.getInstance().userAgent);
			// All request headers must be set before connect(), since HttpURLConnection rejects
			// header changes once connected.
			urlConnection.connect();

			OutputStream outputStream = urlConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
			writer.write(postContent);
			writer.flush();
			writer.close();// 关闭流
			outputStream.close();

			// A non-200 reply is logged together with the error stream body, when there is one,
			// and ends as the shared error response.
			if (HttpURLConnection.HTTP_OK != urlConnection.getResponseCode()) {
				Util.log("errorResponseCode = " + urlConnection.getResponseCode());
				// 不为200 的返回码
				if (urlConnection.getErrorStream() != null) {
					String string = Util.readStream(urlConnection.getErrorStream(), "UTF-8");
					Util.log("errorResponseCode = " + string);
				}
				return emptyResponse;
			}
			Map<String,List<String>> headerMap = urlConnection.getHeaderFields();
			InputStream inputStream = urlConnection.getInputStream();
			// readLine drops line breaks, so a multi-line reply is joined into one string before
			// JSON parsing.
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
			String temp = null;
			StringBuffer responseBuffer = new StringBuffer();
			while (null != (temp = bufferReader.readLine())) {
				responseBuffer.append(temp);
			}
			inputStream.close();
			bufferReader.close();

			String responseContent = responseBuffer.toString();
			// adIndex and timestamp are set after construction, so parsing inside the constructor
			// still sees timestamp 0.
			AdResponse result = new AdResponse(responseContent,headerMap);
			result.setAdIndex(adBlockKey);
			result.timestamp = System.currentTimeMillis();
			return result;
		} catch (IOException e) {
			Util.log("doPostRequest " + e.toString());
			return emptyResponse;
		} catch (Exception e) {
			Util.log("doPostRequest " + e.toString());
			return emptyResponse;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	private AdResponse doRequest() {
		return doPostRequest();
	}

	/**
	 * True when the active network is connected or connecting. It returns false when there is no
	 * context or no active network.
	 */
	private boolean isNetworkAvailable() {
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			return networkInfo != null && networkInfo.isConnectedOrConnecting();
		} else {
			return false;
		}
	}

	@Override
	protected void onPostExecute(AdResponse response) {
		if (response == null) {
			Util.log("check for invalid responses");
			notifyCallbackStatus(AdService.CODE_UNKNOWN_ERROR);
			return;
		}

		if (response.isHttpError()) {
			Util.log("result.isHttpError()");
			notifyCallbackStatus(AdService.CODE_HTTP_ERROR);
			return;
		}

		if (callback != null) {
			callback.onAdLoaded(response);
		}
	}
}
