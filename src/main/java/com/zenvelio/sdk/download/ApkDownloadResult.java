package com.zenvelio.sdk.download;

/**
 * Outcome of an APK or image download: code 100 done, 101 failed.
 */
public class ApkDownloadResult {

	private int code;
	private String filePath;
	private String url;
	private boolean complete;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}
}
