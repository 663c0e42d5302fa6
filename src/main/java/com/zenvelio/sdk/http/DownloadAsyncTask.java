/*
 * Downloads one URL to a local file on a background thread and reports the outcome to
 * DownloadCenter. doInBackground does the GET and the copy. onPostExecute stores the result in
 * isSuccess and then calls overDownloadTask, which reads isSuccess, so the field must be set
 * first. Equality by URL matches how DownloadCenter recognises a running download.
 */
package com.zenvelio.sdk.http;

import com.zenvelio.sdk.util.SFAsyncTask;
import com.zenvelio.sdk.util.Util;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class DownloadAsyncTask extends SFAsyncTask<Void, Void, Boolean> implements IDownloadTask{

	String url = null;
	String fileName = null;
	boolean isSuccess  = false;
	
	
	public DownloadAsyncTask(String url , String file){
		
		this.url = url;
		fileName = file;
	}
	
	/**
	 * Runs after doInBackground with its return value. isSuccess is assigned before the hand-off
	 * because DownloadCenter reads it while notifying observers.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		isSuccess = result;
		DownloadCenter.getIns().overDownloadTask(this);
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		
		try {
			HttpEntity hEntity = null;
			BasicHttpParams httpParameters = new BasicHttpParams();  
			// Connection timeout is 60 s and read timeout is 30 s.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 60*1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30*1000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			Util.printInfo("DOWNLOAd  "+url);
			HttpGet httpGet = new HttpGet(url);

			Util.printInfo("开始下载！");
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Any status other than 200 ends the task with false and writes no file.
			if(statusCode == HttpStatus.SC_OK){
				hEntity = httpResponse.getEntity();
			}else{
				return false;
			}
			
			if (hEntity != null) {
				byte[] buf = new byte[8192];
				int numread = 0;

				OutputStream fos = Util.getCreatedFOS(fileName);
				InputStream is = hEntity.getContent();

				// Copies in 8192-byte chunks until read returns 0, or -1 at end of stream.
				do {
					numread = is.read(buf);
					if (numread > 0) {
						fos.write(buf, 0, numread);
					}
				} while (numread > 0);

				Util.closeOutputStream(fos);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Util.printInfo("download exception "+e.toString());
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Tasks with the same URL are equal, two null URLs included, which matches hashCode below.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DownloadAsyncTask that = (DownloadAsyncTask) o;
		
		if(url!=null){
			return url.equals(that.url);
		}else{
			return that.url == null;
		}
	}

	@Override
	public int hashCode() {
		return url != null ? url.hashCode() : 0;
	}

	@Override
	public String getUrl() {
	
		return this.url;
	}

	@Override
	public Boolean isSuccess() {
		return isSuccess;
	}

	@Override
	public void doExecute() {
		execute();
	}

	@Override
	public String getFileName() {
		return fileName;
	}
	
}
