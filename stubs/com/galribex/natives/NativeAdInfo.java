/*
 * Stand-in for the mediation host's native ad record (the host itself is not available here).
 */
package com.galribex.natives;

import com.galribex.util.obj.b;

public class NativeAdInfo {

	public b ration;
	public Object origin;
	public String title;
	public String iconUrl;
	public String description;
	public String imageUrl;
	public String adLogoFlag;

	public void setRation(b ration) {
		this.ration = ration;
	}

	public void setOrigin(Object origin) {
		this.origin = origin;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setAdLogoFlag(String adLogoFlag) {
		this.adLogoFlag = adLogoFlag;
	}
}
