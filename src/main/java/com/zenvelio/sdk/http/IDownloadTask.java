/*
 * Contract DownloadCenter relies on to start, identify and report one download.
 */
package com.zenvelio.sdk.http;

public interface IDownloadTask {

	public String getUrl();
	
	public Boolean isSuccess();
	
	public void doExecute();
	
	String getFileName();
}
