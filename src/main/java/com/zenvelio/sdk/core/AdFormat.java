/*
 * Lists the four ad formats: banner, interstitial, splash and native.
 */
package com.zenvelio.sdk.core;

public enum AdFormat {
	BANNER,
	INTERSTITIAL,
	SPLASH,
	NATIVEAD
}
