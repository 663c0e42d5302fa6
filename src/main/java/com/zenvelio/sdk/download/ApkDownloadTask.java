package com.zenvelio.sdk.download;

/**
 * Downloads an APK. While it runs, a second download of its URL is refused.
 */
public class ApkDownloadTask extends DownloadTask {

	public ApkDownloadTask(String url, String path) {
		super(url, path);
	}

	public boolean isRunning(Status status) {
		return status == Status.RUNNING;
	}
}
