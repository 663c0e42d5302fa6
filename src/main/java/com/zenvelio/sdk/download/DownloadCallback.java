package com.zenvelio.sdk.download;

/**
 * Result of an APK download.
 */
public interface DownloadCallback {

	void onDownloadDone(String path);

	void onDownloadFailed(String url);
}
