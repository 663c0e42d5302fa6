/*
 * Resolves the install package for an ad. start() either reports a file that is already cached
 * under a name built from the URL's hash, or hands the URL to the shared DownloadManager, which
 * later calls onDownloadNotify with a Boolean outcome. Both paths fill the result object created
 * in start() and end in notifyResult, which maps code 100 to the done callback and any other code
 * to the failure callback. setAdInfo and setUrl must be called before start(), because missing ad
 * info fails at once.
 */
package com.zenvelio.sdk.download;

import com.zenvelio.sdk.util.Util;

import java.io.File;

public class ApkDownloadRequest implements DownloadManager.DownloadListener {

	private DownloadCallback callback = null;
	private String fileName = "";
	private String filePath = "";
	private String url = "";
	private AdInfo adInfo = null;
	private ApkDownloadResult result = null;

	public ApkDownloadRequest(DownloadCallback callback) {
		this.callback = callback;
	}

	public void setAdInfo(AdInfo adInfo) {
		this.adInfo = adInfo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		Util.log("DownloadRequest decode before " + url);
		this.url = url.replace("download://", "");
		Util.log("DownloadRequest decode after " + url);
	}

	public void start() {
		result = new ApkDownloadResult();

		if (adInfo == null) {
			result.setCode(101);
			notifyResult(result);
		} else {
			if (checkApkExists(url)) {
				result.setCode(100);
				result.setFilePath(filePath);
				result.setUrl(url);
				result.setComplete(true);
				Util.log("exist apk path = " + filePath);
				notifyResult(result);
			} else {
				Util.log("开始下载：" + url);
				DownloadManager.getInstance().startDownload(this, url, fileName);
			}
		}
	}

	protected void notifyResult(ApkDownloadResult result) {// 事件回调
		if (callback != null) {
			if (result.getCode() == 100) {
				callback.onDownloadDone(url);
			} else {
				callback.onDownloadFailed(url);
			}
		}
	}
	
	/**
	 * Sets fileName and filePath as a side effect, so start() must call this before startDownload
	 * reads fileName; e.g. a URL whose hashCode is -42 maps to "-42.apk" in the cache directory.
	 */
	private boolean checkApkExists(String url) {
		int hash = url.hashCode();
		fileName = hash + ".apk";
		filePath = Util.getCacheDirPath() + File.separator + fileName;
		Util.log("apk path = " + filePath);
		return Util.fileExists(filePath);
	}

	@Override
	public void onDownloadNotify(String url, Object value) {
		Util.log("download apk onDownloadNotify :" + url + " " + value);
		if (value instanceof Boolean) {
			boolean result = (Boolean) value;
			if (result) {
				// result is still null if start() was never called, and then the notification is
				// dropped.
				if (null != this.result) {
					Util.log("下载Apk任务完成");
					this.result.setCode(100);
					this.result.setFilePath(Util.getCacheDirPath() + File.separator + fileName);
					this.result.setUrl(url);
					notifyResult(this.result);
				}
			} else {
				if (null != this.result) {
					this.result.setCode(101);
					notifyResult(this.result);
				}
			}
		}
	}
}
