/*
 * Sends ad tracking URLs as GET requests in the background. Each public report method fills url
 * from the response's templates, using an action code and the shared timing statics, then calls
 * execute. doInBackground tries each URL up to three times. URLs that failed with an exception are
 * stored in ReportModel for a later resend, and URLs the server rejected are dropped.
 * dealLastFailedReport reloads the stored URLs, sends them again and removes each one that
 * succeeds.
 */
package com.zenvelio.sdk.http;

import android.text.TextUtils;

import com.zenvelio.sdk.model.ReportModel;
import com.zenvelio.sdk.util.SFAsyncTask;
import com.zenvelio.sdk.util.Settings;
import com.zenvelio.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class ReportRequest extends SFAsyncTask<Void, Integer, Void>{
	

	private AdResponse adResponse = null;
	/**
	 * Shared by all instances and read when building URLs, filling {play_time}.
	 */
	public static int gPlayTime =0;
	/**
	 * Set by a report method just before execute. It is null when the response has no ads, in
	 * which case nothing is sent.
	 */
	private List<String>url = null;
	
	private boolean isLastReport = false;  //这次是否发送上次没发送成功的数据
	
	public ReportRequest(AdResponse  response){
		this.adResponse = response;
	}


	
	@Override
	protected Void doInBackground(Void... params) {
		if(url != null){
			for(String s : url){
				
				if(TextUtils.isEmpty(s)){
					continue;
				}
				
				int status = STATUS_EXCEPTION;
				
				// status keeps the result of the last attempt; e.g. a server error followed by two
				// exceptions ends as STATUS_EXCEPTION and is saved.
				for(int i=0;i<3;i++){//重试3次
					status = doGetRequest(s);
					if(status == STATUS_SUCCESS){
						break;
					}
				}
				
				if(status == STATUS_EXCEPTION){
					//保存起来，下次再发送
					ReportModel.getIns().addFaildReport(s);
					Util.printInfo("发送失败保存本条发送数据"+s);
				}else if(status == STATUS_SERVER_RETURN_ERROR){
					//重试多次也是失败，服务器返回错误信息，不保存
					Util.printInfo("发送失败，因为是服务器错误，所以不保存");
				}
				
				// When resending stored reports, a success removes the URL from ReportModel. A
				// resend that fails again with an exception goes back through addFaildReport
				// above.
				if(isLastReport && status == STATUS_SUCCESS){
					ReportModel.getIns().removeReport(s);
					Util.printInfo("report last record success");
				}
				
			}
		}
		return null;
	}
	
	
	
	/**
	 * Seconds since the epoch, filled into {time}.
	 */
	private long getUnixTime(){
		return System.currentTimeMillis()/1000;
	}
	
	public static  long reqStartTime = 0;
	public static  long reqEndTime = 0;
	
	
	/**
	 * Difference of two statics set elsewhere, clamped at zero; e.g. start 1000 and end 1250 give
	 * 250, and an end before the start gives 0. The int cast drops the high bits of very large
	 * differences.
	 */
	private int getRequestTime(){
		
		long time = 0;
		
		time = reqEndTime-reqStartTime;
		
		if(time<0){
			time = 0;
		}
		
		return (int) time;
	}
	
	
	
	public static  long preloadStartTime = 0;
	public static  long preloadEndTime = 0;
	
	
	private int getPreloadTime(){
		
		long time = 0;
		
		time = preloadEndTime-preloadStartTime;
		
		if(time<0){
			time = 0;
		}
		
		return (int) time;
	}
	
	
	private List<String> getMonitorUrlList(int type){
		
		if(adResponse!=null){
			// process is passed empty, so replaceUrl puts "1" into {process}.
			return adResponse.getMonitor_url(type+"", gPlayTime+"", getUnixTime()+"","",getRequestTime()+"",getPreloadTime()+"");
		}else{
			return null;
		}
	}
	
	
	

	/**
	 * The action is the code followed by the string; e.g. 1 and ",6" give "1,6".
	 */
	private List<String> getMonitorUrlList(int type, String string){
		
		if(adResponse!=null){
			return adResponse.getMonitor_url(type+string, gPlayTime+"", getUnixTime()+"","",getRequestTime()+"",getPreloadTime()+"");
		}else{
			return null;
		}
	}
	
	
	private List<String> getMonitorUrlList(String type){
		
		if(adResponse!=null){
			return adResponse.getMonitor_url(type, gPlayTime+"", getUnixTime()+"","",getRequestTime()+"",getPreloadTime()+"");
		}else{
			return null;
		}
	}

	public List<String>getClickUrl(int type){
		
		if(adResponse!=null){
			return adResponse.getClick_url(type+"", gPlayTime+"", getUnixTime()+"","",getRequestTime()+"",getPreloadTime()+"");
		}
		return null;
	}
	
	public void reportDownload(){
		
		url = getMonitorUrlList(1);
		
		Util.printInfo("reportDownload :"+url);
		execute();
	}
	public void reportDownloadAndClick(){
		
		// {action} receives both codes, download and click, as one comma-separated value.
		url = getMonitorUrlList("1,6");
		
		Util.printInfo("reportDownloadAndClick :"+url);
		execute();
	}
	
	public void reportInstall(){
		
		url = getMonitorUrlList(2);
		Util.printInfo("reportInstall :"+url);
		execute();
	}
	
	
	public void reportStart(){
		
		url = getMonitorUrlList(3);
		Util.printInfo("reportStart :"+url);
		execute();
	}

	public void reportClick(){
		
		url = getMonitorUrlList(6);
		Util.printInfo("reportClick :"+url);
		execute();
		
//		处理第三方点击监测
		ReportRequest reportRequest = new ReportRequest(adResponse);
		// A separate instance carries the third-party list because this instance's url has already
		// been handed to execute.
		reportRequest.reportThirdClick();
	}
	
	public void reportClose(){
		
		url = getMonitorUrlList(8);
		execute();
	}
	
	
	public void reportSkip(){
		
		url = getMonitorUrlList(7);
		execute();
	}
	
	
	public void reportImage(){
		
		url = getMonitorUrlList(5);
		execute();
		
//		处理第三方曝光监测
		ReportRequest reportRequest = new ReportRequest(adResponse);
		reportRequest.reportThirdImpression();
	}
	
	
	
	private List<String> getThirdClickUrl(int type){
		
		if(adResponse!=null){
			return adResponse.getThirdpartyClickUrl(type+"", gPlayTime+"", getUnixTime()+"","",getRequestTime()+"",getPreloadTime()+"");
		}
		return null;
	}
	private List<String> getThirdImpressionUrl(int type){
		
		if(adResponse!=null){
			return adResponse.getThirdpartyImpressionUrl(type+"", gPlayTime+"", getUnixTime()+"","",getRequestTime()+"",getPreloadTime()+"");
		}
		return null;
	}
	
	
	public void reportThirdImpression(){
		
		
		url = getThirdImpressionUrl(5);
		execute();
		Util.printInfo(" reportThirdImpression "+url);
		
	}
	
	
	public void reportThirdClick(){
		
		 url = getThirdClickUrl(6);
		 execute();
	}
	
	/**
	 * 处理上次遗留下的失败的上报任务
	 */
	public void dealLastFailedReport(){
		
//		先从本地读取
		ReportModel.getIns().readData();
//		重发，处理失败任务
		ReportRequest reportRequest = new ReportRequest(null);
		// adResponse can be null here because reportLastReport takes its URLs from ReportModel,
		// not from a response.
		reportRequest.reportLastReport();
	}


	private void reportLastReport() {
		
		Util.printInfo("reportLastReport!");
		
		// Set before execute so doInBackground knows to remove each URL that succeeds.
		isLastReport  = true;
		Set<String> set = ReportModel.getIns().getList();
		url = new ArrayList<String>();
		for (String string : set) {
			url.add(string);
		}
		execute();
	}
	
	/**
	 * Internal result markers for doGetRequest, not HTTP codes passed through.
	 */
	private final int STATUS_SUCCESS = 200;
	private final int STATUS_EXCEPTION = 100;
	private final int STATUS_SERVER_RETURN_ERROR = 400;
	
	private int doGetRequest(String query_string){
		
		Util.printInfo("report url "+query_string+(isLastReport?"(上次发送失败本次重发)":""));
		
		try{
    		HttpParams p = new BasicHttpParams();  
        	HttpConnectionParams.setConnectionTimeout(p, 60*1000);    
        	HttpConnectionParams.setSoTimeout(p, 30*1000);
        	// Redirects are followed, so the final target's status decides the outcome.
        	p.setParameter(ClientPNames.HANDLE_REDIRECTS, true);  
          	HttpConnectionParams.setSocketBufferSize(p, 8192); 
        	DefaultHttpClient h = new DefaultHttpClient(p);
        	
            HttpGet req = new HttpGet(query_string);  
            
            // The user agent comes from Settings.
            req.setHeader(HTTP.USER_AGENT, Settings.getSettings().ua);

            // The response body is never read; only the status line decides the outcome.
            HttpResponse r = h.execute(req); 
            
            if (!httpShouldContinue(r.getStatusLine())){
            	Util.printInfo("doGetRequest httperror"+r.getStatusLine());
            	return STATUS_SERVER_RETURN_ERROR;
            }
            
            Util.printInfo("report success!");

          	return STATUS_SUCCESS;
    	}
    	catch(Exception e){
    		
    		Util.printInfo("doGetRequest "+e.toString());
    		return STATUS_EXCEPTION;
    	}
	}
	
	/**
	 * Only 200 counts as success; every other code, listed or not, returns false.
	 */
	private boolean httpShouldContinue(StatusLine statusLine) {
		if (statusLine == null)
			return false;
		int http_error_code = statusLine.getStatusCode();
		switch (http_error_code) {
		case HttpStatus.SC_OK:
			return true;

		case HttpStatus.SC_BAD_REQUEST:
		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
		case HttpStatus.SC_NOT_FOUND:
		default:
			return false;
		}
	}




}
