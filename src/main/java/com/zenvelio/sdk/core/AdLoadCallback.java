/*
 * The contract between an ad request and its owner: supply the request config, then receive either
 * an error code or the parsed response.
 */
package com.zenvelio.sdk.core;

import com.zenvelio.sdk.download.AdRequestTask;
import com.zenvelio.sdk.download.AdResponse;
import com.zenvelio.sdk.download.DownloadConfig;

public interface AdLoadCallback {
	public DownloadConfig createRequestConfig();
	public void onAdLoadFailed(AdRequestTask task, int error);
	public void onAdLoaded(AdResponse response);
}
