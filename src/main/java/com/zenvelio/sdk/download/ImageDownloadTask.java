/*
 * Fetches every image URL for a native ad and reports one combined outcome to the callback.
 * start() sizes a CountDownLatch to the number of URLs. downloadAll then either counts an already
 * cached image at once or asks DownloadManager to fetch it, with this object as the listener. Each
 * successful notification counts down, and reaching zero reports success; a failed download or a
 * malformed URI reports failure at once. URLs and ad info must be set before start(), since the
 * latch is sized from the list at that moment.
 */
package com.zenvelio.sdk.download;

import android.text.TextUtils;

import com.zenvelio.sdk.util.Util;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 图片下载管理
 * 
 */
public class ImageDownloadTask implements DownloadManager.DownloadListener {

	private NativeAdCallback callback = null;

	private AdInfo adInfo = null;

	private ApkDownloadResult progress = null;

	/**
	 * Used only as a counter of finished images, never to wait on.
	 */
	private CountDownLatch latch = null;

	private List<String> urls = new ArrayList<String>();

	public ImageDownloadTask(NativeAdCallback callback) {
		this.callback = callback;
	}

	public void addUrl(String url) {
		if (!TextUtils.isEmpty(url) && !urls.contains(url)) {
			urls.add(url);
		}
	}

	/**
	 * Unlike addUrl, adds the entries without filtering out empty or repeated ones.
	 */
	public void addUrls(List<String> newUrls) {
		if (null == newUrls || newUrls.size() <= 0) {
			return;
		}
		urls.addAll(newUrls);
	}

	public void setAdInfo(AdInfo adInfo) {
		this.adInfo = adInfo;
	}

	@Override
	public void onDownloadNotify(String url, Object value) {
		Util.log("onDownloadNotify:" + url + " " + value);
		if (value instanceof Boolean) {
			boolean result = (Boolean) value;
			if (result) {
				// E.g. with three URLs the count goes 3, 2, 1, 0, and success is reported on the
				// notification that reaches 0.
				latch.countDown();
				Util.log(url + "complete download , " + latch.getCount()
						+ " is running");
				if (latch.getCount() == 0) {
					progress.setCode(100);
					progress.setComplete(true);
					notifyResult(url);
					Util.log("download picture complete download all picture");
				}
			} else {
				progress.setCode(101);
				notifyResult(url);
			}
		}
	}

	private void downloadAll() {
		if (urls.size() <= 0) {
			Util.log("mUrlList为null或者长度为0");
			return;
		}
		for (String uri : urls) {
			try {
				// new never yields null, so this test always passes; the constructor only serves
				// to reject malformed strings by throwing.
				if (new URI(uri) != null) {
					// Matches the final name DownloadManager gives after renaming the temp file,
					// e.g. hash 42 gives "42.png".
					String filePath = Util.getCacheDirPath() + File.separator
							+ uri.hashCode() + ".png";
					if (!Util.fileExists(filePath)) {
						Util.log("download image path = " + filePath);
						DownloadManager.getInstance().startDownload(this, uri,
								uri.hashCode() + ".png");
					} else {
						// A cached image counts as a completed download and is reported with an
						// empty URL.
						onDownloadNotify("", true);
					}
				}
			} catch (URISyntaxException e) {
				Util.log(e.toString());
				if (null != progress) {
					progress.setCode(101);
				}
				notifyResult(uri);
			}
		}
	}

	public void start() {
		progress = new ApkDownloadResult();
		// Without ad info, the request fails at once and no download starts.
		if (adInfo == null) {
			progress.setCode(101);
			notifyResult("");
			return;
		}
		int count = urls.size();
		if (count > 0) {
			latch = new CountDownLatch(count);
			downloadAll();
		} else {
			// With no URLs, the request succeeds at once with an empty URL.
			progress.setCode(100);
			progress.setComplete(true);
			Util.log("no need to download any image!");
			notifyResult("");
		}
	}

	private void notifyResult(String url) {
		if (callback != null) {
			if (progress.getCode() == 100) {
				callback.onResourceLoaded(url);
			} else {
				callback.onResourceLoadFailed(url);
			}
		}
	}
}
