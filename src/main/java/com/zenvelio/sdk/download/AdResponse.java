/*
 * Wraps the JSON reply to an ad request. It reads the top-level id and result and turns each entry
 * of the "ads" array into an AdInfo kept in a list. Callers then read the first ad, or that ad's
 * tracking URL lists with placeholders filled in by replaceMacros. An instance can instead just
 * mark an HTTP failure, carrying no ads. Equality and hash use only the request id.
 */
package com.zenvelio.sdk.download;

import android.text.TextUtils;

import com.zenvelio.sdk.util.RawResponse;
import com.zenvelio.sdk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A class representing a response to an ad request.
 * 
 */
public class AdResponse {

	/**
	 * Response type indicating that only one ad is present
	 */
	public static final int TYPE_SINGLE = 1;

	/**
	 * Response type indicating multiple ads.
	 */
	public static final int TYPE_MULTI = 2;

	/**
	 * The response body as a String
	 */
	private String responseBody;

	/**
	 * The HTTP response code
	 */
	private int httpStatus;

	/**
	 * Status code
	 */
	private int statusCode;

	/**
	 * An error message, if applicable
	 */
	private String errorMessage;

	/**
	 * 标示服务器返回的 requestId
	 */
	private String requestId = "";

	/**
	 * Extra info for custom tasks
	 */
	private HashMap<String, Object> extras = new HashMap<String, Object>();

	/**
	 * Indicates if the response came from the cache, defaults to false
	 */
	private boolean fromCache = false;

	/**
	 * Set only by the boolean constructor; every other constructor leaves it false.
	 */
	private boolean httpError = false;

	private int result;

	private List<AdInfo> adItems = new ArrayList<AdInfo>();

	/**
	 * Holds whatever setAdIndex stores; AdRequestTask stores the ad block key here.
	 */
	private int adIndex = 0;

	/**
	 * The raw "ads" array from the last parse, or null when the key is missing or nothing has been
	 * parsed.
	 */
	private JSONArray adsJson = null;

	public long timestamp;

	/**
	 * An empty or null body returns at once, leaving no ads, request id "" and a null body. Parsed
	 * AdInfo items copy the timestamp field, which is still 0 here.
	 */
	public AdResponse(String responseBody, Map<String, List<String>> headers) {
		if (TextUtils.isEmpty(responseBody)) {
			return;
		}
		this.responseBody = responseBody;
		Util.log("respense  " + responseBody);
		logHeaders(headers);
		parseResponse(responseBody);
	}

	/**
	 * Sets timestamp before parsing, so every parsed AdInfo carries it. A null or malformed body
	 * is caught inside parseJson and leaves no ads.
	 */
	public AdResponse(String responseBody, long timestamp) {
		this.responseBody = responseBody;
		this.timestamp = timestamp;
		Util.log("respense  " + responseBody);
		parseResponse(responseBody);
	}

	/**
	 * Parses the header text, then the body. Each pass overwrites id, result and adsJson, while
	 * ads from both passes accumulate in adItems.
	 */
	public AdResponse(RawResponse rawResponse) {
		parseResponse(rawResponse.getHeader());
		parseResponse(rawResponse.getBody());
	}

	public AdResponse(boolean isError) {
		httpError = isError;
	}

	/**
	 * Stores the codes without parsing, so adItems stays empty.
	 */
	protected AdResponse(String responseBody, int statusCode, int httpStatus) {
		this.responseBody = responseBody;
		this.statusCode = statusCode;
		this.httpStatus = httpStatus;
	}

	private void logHeaders(Map<String, List<String>> headers) {
		if (headers != null) {
			Util.log("服务器返回Headers:  " + headers.toString());
		}
	}

	/**
	 * A null or empty array gives an empty list, never null.
	 */
	private List<String> toStringList(JSONArray array) {
		List<String> values = new ArrayList<String>();
		if (array != null && array.length() > 0) {
			for(int i = 0; i < array.length(); ++i) {
				values.add(array.optString(i));
			}
		}
		return values;
	}

	public void parseResponse(String jsonStr) {
		parseJson(jsonStr);
	}

	/**
	 * Returns false when "ads" is missing or parsing throws, for example on a non-object entry;
	 * items parsed before the exception stay in adItems. Missing integer fields default to 0,
	 * except refresh (-1), show_duration (5) and skip (5). An item is skipped when
	 * adItems.contains finds one already present, which depends on AdInfo's equals.
	 */
	private boolean parseJson(String jsonText) {
		try{
			JSONObject root = new JSONObject(jsonText);
			requestId = root.optString("id");
			result = root.optInt("result");
			JSONArray ads = root.optJSONArray("ads");
			adsJson = ads;
			if(ads == null){
				Util.log("[ads] in response body is null !");
				return false;
			}
			for(int i = 0; i < ads.length(); ++i){
				JSONObject ad = ads.optJSONObject(i);

				 AdInfo adInfo = new AdInfo();
				 adInfo.adslotId =  ad.optInt("adslot_id");
				 adInfo.resource = ad.optString("resource");
				 adInfo.control = ad.optInt("control");
				 adInfo.expired = ad.optInt("expired");
				 adInfo.clickType = ad.optInt("click_type");
				 adInfo.deepUrl = ad.optString("deep_url");

				 adInfo.refresh = ad.optInt("refresh", -1);
                 adInfo.showDuration = ad.optInt("show_duration", 5);
                 adInfo.skip =  ad.optInt("skip", 5); // 跳过时间
				 adInfo.actionUrls = toStringList(ad.optJSONArray("action_url"));
                 adInfo.exposureUrls = toStringList(ad.optJSONArray("exposure"));
				 adInfo.clickUrls = toStringList(ad.optJSONArray("click"));
                 adInfo.clickUrlList = toStringList(ad.optJSONArray("click_url"));
				 adInfo.logoPosition =  ad.optInt("logo_position");
				 adInfo.logoUrl =  ad.optString("logo_url");
				 adInfo.title =  ad.optString("title");
				 adInfo.desc =  ad.optString("desc");
				 adInfo.icon =  ad.optString("icon");
				 adInfo.button =  ad.optString("button");
				 adInfo.images = toStringList(ad.optJSONArray("imgs"));
				 adInfo.timestamp = timestamp;
					Util.log("adInfo.refresh " + adInfo.refresh + "   click_url " + adInfo.clickUrlList);
				if(!adItems.contains(adInfo)) {
					adItems.add(adInfo);
				}
			}
			return true;
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Gets the response body as a String
	 * 
	 * @return The response
	 */
	public String getResponseBody() {
		// Returns "" rather than null when no body was stored.
		return responseBody != null ? responseBody : "";
	}

	/**
	 * Gets the HTTP status code
	 * 
	 * @return The HTTP status code
	 */
	public int getHttpStatus() {
		return httpStatus;
	}

	/**
	 * Gets the status code
	 * 
	 * @return The status code
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Gets the error message, if there is one
	 * 
	 * @return The error message
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Returns the fromCache property
	 * 
	 * @return True if the response came from the cache, false otherwise
	 */
	public boolean isFromCache() {
		return fromCache;
	}

	public boolean isHttpError() {
		return httpError;
	}

	public int getResult() {
		return result;
	}

	public HashMap<String, Object> getExtras() {
		return extras;
	}

	public void putExtra(String name, Object value) {
		extras.put(name, value);
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * Replaces each placeholder in every URL. An empty or null process becomes "1", so
	 * "a={action}&p={process}" with action "show" and process "" gives "a=show&p=1". The other
	 * arguments must not be null, since String.replace throws on a null replacement.
	 */
	private List<String> replaceMacros(List<String> urls, String action, String playTime, String time,
									   String process, String requestTime, String prePlayTime) {
		List<String> results = new ArrayList<String>();
        if(TextUtils.isEmpty(process))
            process = "1";
		for (String url : urls) {
			String link = url.replace("{action}", action).replace("{play_time}", playTime).replace("{time}", time)
                    .replace("{process}", process).replace("{req_time}", requestTime).replace("{pre_play_time}", prePlayTime);
			results.add(link);
		}
		return results;
	}


    /**
     * Uses only the first ad's exposure list and returns null, not an empty list, when there are
     * no ads.
     */
    public List<String> getExposureUrls(String action, String playTime, String time, String process, String requestTime, String prePlayTime) {
		if(adItems.isEmpty())
			return null;
		return replaceMacros(adItems.get(0).exposureUrls, action, playTime, time, process, requestTime, prePlayTime);
	}

    /**
     * Same as getExposureUrls, but for the first ad's "click" list.
     */
    public List<String> getClickUrls(String action, String playTime, String time, String process, String requestTime, String prePlayTime) {
		if(adItems.isEmpty())
			return null;
		return replaceMacros(adItems.get(0).clickUrls, action, playTime, time, process, requestTime, prePlayTime);
	}

    /**
     * Same as getExposureUrls, but for the first ad's "action_url" list.
     */
    public List<String> getActionUrls(String action, String playTime, String time, String process, String requestTime, String prePlayTime) {
		if(adItems.isEmpty())
			return null;
		return replaceMacros(adItems.get(0).actionUrls, action, playTime, time, process, requestTime, prePlayTime);
	}

    /**
     * Same as getExposureUrls, but for the first ad's "click_url" list.
     */
    public List<String> getClickUrlList(String action, String playTime, String time, String process, String requestTime, String prePlayTime) {
		if(adItems.isEmpty())
			return null;
		return replaceMacros(adItems.get(0).clickUrlList, action, playTime, time, process, requestTime, prePlayTime);
	}

	public AdInfo getFirstAd(){
		if(adItems == null || adItems.isEmpty())
			return null;
		return adItems.get(0);
	}

	public JSONArray getAdsJson(){
		return adsJson;
	}

	public void setAdItems(List<AdInfo> adItems) {
		this.adItems = adItems;
	}

	public List<AdInfo> getAdItems(){
		return adItems;
	}

	public void setAdIndex(int adIndex) {
		this.adIndex = adIndex;
	}

	public int getAdIndex() {
		return adIndex;
	}

	/**
	 * Responses are equal when their request ids match. Since a missing "id" parses to "", all
	 * responses without one compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		AdResponse that = (AdResponse) o;

		return requestId.equals(that.requestId);
	}

	@Override
	public int hashCode() {
		return requestId.hashCode();
	}
}
