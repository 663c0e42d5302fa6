/*
 * Sends an ad's tracking reports by requesting a list of URLs on a background task. Each public
 * report method fills urls from the AdResponse for one event type, passing the app id, the current
 * time in seconds and the elapsed times from the static timing fields, then starts the task.
 * doInBackground tries each URL up to three times. URLs that never got an HTTP response are saved
 * to FailedReportStore; resendFailedReports later resends them and removes each one that now gets
 * a response. Because urls is a single field, the click and third-party methods start a second
 * instance for their extra list.
 */
package com.zenvelio.sdk.download;

import android.text.TextUtils;

import com.zenvelio.sdk.storage.FailedReportStore;
import com.zenvelio.sdk.util.AppInfo;
import com.zenvelio.sdk.util.BaseTask;
import com.zenvelio.sdk.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ReportTask extends BaseTask<Void, Integer, Void> {
	
	private AdResponse adResponse = null;
	
	/**
	 * Shared by all instances and put into every report URL; it stays 0 until set.
	 */
	public static int appId = 0;

	private List<String> urls = null;
	
	/**
	 * True only on the instance made by resendFailedReports; it makes delivered URLs leave the
	 * store.
	 */
	private boolean lastReportFailed = false;
	
	public ReportTask(AdResponse adResponse) {
		this.adResponse = adResponse;
	}
		
	@Override
	protected Void doInBackground(Void... params) {
		if (null != urls) {
			for (String url : urls) {
				if (TextUtils.isEmpty(url)) {
					continue;
				}
				// Retries on any result but 200, so a server error is also tried three times; only
				// the last status decides what follows.
				int status = STATUS_FAILED;
				int tries = 0;
				while (tries < 3) {
					status = sendReport(url);
					if (status == STATUS_OK) {
						break;
					}
					tries++;
				}
				// Only URL or network failures are saved for resending; a URL that the server
				// answered with a non-200 status is not saved.
				if (status == STATUS_FAILED) {
					FailedReportStore.getInstance().add(url);
					Util.log("发送失败保存本条发送数据" + url);
				} else if (status == STATUS_SERVER_ERROR) {
					Util.log("发送失败，因为是服务器错误，所以不保存");
				}
				
				// During a resend, a URL that got any server answer, even an error, leaves the
				// store, while one that failed again stays.
				if (lastReportFailed && status != STATUS_FAILED) {
					// 清除本条记录
					FailedReportStore.getInstance().remove(url);
					Util.log("report last record success");
				}
			}
		}
		return null;
	}
	
	private long getTimestamp() {
		return System.currentTimeMillis() / 1000;
	}
	
	/**
	 * Timing marks read by getElapsedTime; the difference is sent as is, with negative values
	 * clamped to 0, e.g. start 1000 and end 4500 give 3500.
	 */
	public static long startTime = 0;
	public static long endTime = 0;
	
	private int getElapsedTime() {		
		long elapsedTime = endTime - startTime;
		if (elapsedTime < 0) {
			elapsedTime = 0;
		}
		return (int) elapsedTime;
	}
	
	public static long clickStart = 0;
	public static long clickEnd = 0;
	
	private int getClickElapsed() {
		long clickTime = clickEnd - clickStart;
		if (clickTime < 0) {
			clickTime = 0;
		}
		return (int) clickTime;
	}

	private List<String> fetchReportUrls(int eventType) {
		return adResponse != null ? adResponse.getActionUrls(eventType + "", appId + "",
				getTimestamp() + "", "", getElapsedTime() + "", getClickElapsed() + "") : null;
	}
	
	private List<String> fetchUrlsWith(int eventType, String device) {
		return adResponse != null ? adResponse.getActionUrls(eventType + device,
				appId + "", getTimestamp() + "", "", getElapsedTime() + "",getClickElapsed() + "") : null;
	}
	
	/**
	 * Takes the event as text so that several events can go in one string, as
	 * reportDownloadAndClick does with "1,6".
	 */
	private List<String> fetchUrlsFor(String eventType) {
		return adResponse != null ? adResponse.getActionUrls(eventType,
				appId + "", getTimestamp() + "", "", getElapsedTime() + "",
				getClickElapsed() + "") : null;
	}
	
	/**
	 * Builds the click URL list without storing it or sending anything.
	 */
	public List<String> fetchUrlsByType(int eventType) {
		return adResponse != null ? adResponse.getClickUrlList(eventType + "", appId
				+ "", getTimestamp() + "", "", getElapsedTime() + "",
				getClickElapsed() + "") : null;
	}
	
	public void reportDownload() {
		urls = fetchReportUrls(1);
    	 Util.log("reportDownload :"+urls);
    	 executeTask();
	}
	
	public void reportDownloadAndClick(){
		urls = fetchUrlsFor("1,6");
		Util.log("reportDownloadAndClick :" + urls);
		executeTask();
	}

	public void reportInstall() {
		urls = fetchReportUrls(2);
		Util.log("reportInstall :"+urls);
		executeTask();
	}

	public void reportStart() {
		urls = fetchReportUrls(3);
		Util.log("reportStart :"+urls);
		executeTask();
	}
	
	/**
	 * Runs two tasks: this one sends the event 6 action URLs and a fresh instance sends the click
	 * tracking URLs, since one task sends only one list.
	 */
	public void reportClick() {
		urls = fetchReportUrls(6);
		Util.log("reportClick :"+urls);
		executeTask();
		
		// 上报第三方点击
		new ReportTask(adResponse).reportClickTrack();
	}
	
	public void reportPlayStop() {
		urls = fetchReportUrls(8);
		executeTask();
	}
	
	public void reportPlayPause() {
		urls = fetchReportUrls(7);
		executeTask();
	}
	
	public void reportThirdParty() {
		urls = fetchReportUrls(5);
		executeTask();
		
		// 上报第三方展现
		new ReportTask(adResponse).reportThirdImpression();
	}
	
	private List<String> fetchClickUrls(int eventType) {
		return adResponse != null ? adResponse.getClickUrls(eventType + "", appId + "",
				getTimestamp() + "", "", getElapsedTime() + "", getClickElapsed() + "") : null;
	}
	
	private List<String> fetchThirdUrls(int eventType) {
		return adResponse != null ? adResponse.getExposureUrls(eventType + "", appId + "",
				getTimestamp() + "", "", getElapsedTime() + "", getClickElapsed() + "") : null;
	}
	
	/**
	 * 上报第三方展现
	 */
	public void reportThirdImpression() {		
		urls = fetchThirdUrls(5);
		executeTask();
		Util.log(" reportThirdImpression " + urls);
	}
	
	public void reportClickTrack() {		
		urls = fetchClickUrls(6);
		executeTask();
	}

	/**
	 * 重新发送以前本地化保存的发送失败的数据
	 */
	public void resendFailedReports() {
		// 重新从本地存储中加载
		FailedReportStore.getInstance().restore();
		// 重新发送
		new ReportTask(null).reportLastReport();
	}
	
	/**
	 * Iterates a copy, so removing delivered entries from the store during the send does not
	 * disturb the loop.
	 */
	private void reportLastReport() {
		Util.log("reportLastReport!");
		lastReportFailed = true;
		Set<String> failedReports = FailedReportStore.getInstance()
				.getFailedReports();
		urls = new ArrayList<String>();
		for (String report : failedReports) {
			urls.add(report);
		}
		executeTask();
	}
	
	/**
	 * Internal outcome codes: STATUS_OK and STATUS_SERVER_ERROR mean the server answered, and
	 * STATUS_FAILED means there was no answer because of a bad URL or an I/O error.
	 */
	private final int STATUS_OK = 200;
	private final int STATUS_FAILED = 100;
	private final int STATUS_SERVER_ERROR = 400;
	
	/**
	 * 发送URL
	 */
	private int sendReport(String url) {
		Util.log("report url " + url
				+ (lastReportFailed ? "(上次发送失败本次重发)" : ""));
		HttpURLConnection conn = null;
		try {
			URL serverUrl = new URL(url);

			conn = (HttpURLConnection) serverUrl.openConnection();
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(30000);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setDoInput(true);
			// There is no explicit connect(); getResponseCode below opens the connection and sends
			// the request.
			conn.setRequestProperty("User-Agent", AppInfo.getInstance().userAgent);

			// 从服务器获取响应信息
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Util.log("errorResponseCode = " + conn.getResponseCode());
				if (conn.getErrorStream() != null) {
					String error = Util.readStream(conn.getErrorStream(), "UTF-8");
					Util.log("errorResponseCode = " + error);
				}
				
				// Any status other than 200 maps to STATUS_SERVER_ERROR, whatever the actual code
				// was.
				return STATUS_SERVER_ERROR;
			} else {
				Util.log("report success!");
				return STATUS_OK;
			}

		} catch (MalformedURLException e) {
			Util.log("String convert to URL exception");
			// Failures before any response map to STATUS_FAILED, which doInBackground saves for
			// resending.
			return STATUS_FAILED;
		} catch (IOException e) {
			Util.log("doGetRequest " + e.toString());
			return STATUS_FAILED;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
