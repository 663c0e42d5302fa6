/*
 * Downloads one URL to a local file and reports back to the shared DownloadManager. doInBackground
 * opens an HTTP connection, treats any status other than 200 as failure, and streams the body in 8
 * KB chunks to the save path. onPostExecute stores the Boolean outcome and calls
 * DownloadManager.onDownloadDone, which reads it through getResult. Equality and hashCode use only
 * the URL.
 */
package com.zenvelio.sdk.download;

import com.zenvelio.sdk.util.BaseTask;
import com.zenvelio.sdk.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends BaseTask<Void, Void, Boolean> implements
		DownloadItem {

	String url = null;
	String savePath = null;
	/**
	 * Set only in onPostExecute, so getResult returns false until the task completes.
	 */
	boolean finished = false;

	public DownloadTask(String url, String path) {
		this.url = url;
		this.savePath = path;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		finished = success;

		DownloadManager.getInstance().onDownloadDone(this);
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		Util.log("download：" + url);

		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;

		try {
			URL serverUrl = new URL(url);

			conn = (HttpURLConnection) serverUrl.openConnection();
			conn.setInstanceFollowRedirects(true);
			// Allows up to 60 s to connect and up to 30 s between reads.
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(false);
			conn.setDoInput(true);

			conn.connect();

			Util.log("开始下载！");

			// Any status other than 200, including other 2xx codes, counts as failure; the error
			// body is only logged.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Util.logError("errorResponseCode = " + conn.getResponseCode());

				if (conn.getErrorStream() != null) {
					String error = Util.readStream(conn.getErrorStream(), "UTF-8");
					Util.logError("errorResponseCode = " + error);
				}

				return false;
			}

			// 保存资源到本地
			in = conn.getInputStream();
			byte[] buf = new byte[8 * 1024];
			int count = 0;
			out = Util.openOutputStream(savePath);
			// Stops at end of stream, when read returns -1; read on a non-empty buffer blocks
			// instead of returning 0, so 0 never ends the copy early.
			do {
				count = in.read(buf);
				if (count > 0) {
					out.write(buf, 0, count);
				}

			} while (count > 0);
			// Closing here flushes the file before success is reported; the finally block closes
			// it again.
			Util.closeStream(out);
			
			return true;

		} catch (MalformedURLException e) {
			Util.log(" String convert to URL exception");

		} catch (IOException e) {
			Util.log("download exception: " + e.toString());

		} finally {
			Util.closeStream(out);
			Util.closeStream(in);
			if (conn != null) {
				conn.disconnect();
			}

		}
		
		// Reached only after a caught exception, which is logged and reported as failure.
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		DownloadTask task = (DownloadTask) o;

		if (url != null ? !url.equals(task.url) : task.url != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return url != null ? url.hashCode() : 0;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public Boolean getResult() {
		return finished;
	}

	@Override
	public void execute() {
		executeTask();
	}

	@Override
	public String getPath() {
		return savePath;
	}

}
