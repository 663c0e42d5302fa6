package com.zenvelio.sdk.download;

/**
 * A download that DownloadManager runs and tracks.
 */
public interface DownloadItem {

	String getUrl();

	/** the file name in the download folder */
	String getPath();

	Object getResult();

	void execute();
}
