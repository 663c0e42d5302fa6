/*
 * The three ad formats; banners get separate handling in the click and download states.
 */
package com.zenvelio.sdk.core;

public enum  AdType{
	BANNER,

	INTERSTITIAL,

	SPLASH;
}
