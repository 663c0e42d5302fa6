package com.zenvelio.sdk.download;

import java.util.List;

/**
 * One ad of a server answer, as AdResponse parses it.
 */
public class AdInfo {
	public int adslotId;
	/** banner and interstitial HTML, or the splash image URL */
	public String resource;
	/** 1 when the splash may be skipped */
	public int control;
	/** minutes until the ad expires, 0 for never */
	public int expired;
	/** 1 downloads an app, 2 opens a landing page */
	public int clickType;
	/** the package of the advertised app */
	public String deepUrl;
	/** banner refresh, in seconds */
	public int refresh;
	/** splash countdown, in seconds */
	public int showDuration;
	/** seconds before the splash may be skipped */
	public int skip;
	public List<String> actionUrls;
	public List<String> exposureUrls;
	/** third-party click trackers */
	public List<String> clickUrls;
	/** the ad's own click target: landing page or APK */
	public List<String> clickUrlList;
	public int logoPosition;
	public String logoUrl;
	public String title;
	public String desc;
	public String icon;
	public String button;
	public List<String> images;
	public long timestamp;
}
