/*
 * Parses an ad-server JSON body into a list of AdBean records and fills the tracking URL templates
 * of the first ad with runtime values. Constructors either parse a body at once or build an empty
 * or error-flagged response. Parsing runs through parseResponse, handleStdAds and
 * strArrayToListAndReplace, and sets id, adsArrayBody, lAds and containsAds. The four URL getters
 * all read lAds.get(0) and pass one of its lists through replaceUrl, so only the first ad's
 * trackers are ever filled, and they return null while lAds is empty. Equality and hashing use id
 * alone.
 */
package com.zenvelio.sdk.http;

import android.text.TextUtils;

import com.zenvelio.sdk.util.HTTPResponse;
import com.zenvelio.sdk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdResponse {
	
	
	
	private String content;
	
	private int height;
	
	private int width;
	
	private String type;
	
	private String id = "";
	
	/**
	 * Free key-value store for callers. getExtras hands out this same map, so changes made through
	 * it are seen here.
	 */
	private HashMap<String, Object> extras = new HashMap<String, Object>();
	
	
	private boolean containsAds = false;
	
	private boolean isHttpError = false;
	
	/**
	 * Holds parsed ads in response order, with no two sharing an ad_id. Index 0 is the ad every
	 * getter works on.
	 */
	private List<AdBean>lAds = new ArrayList<AdResponse.AdBean>();
	
	private int placementId = 0;

	public static final int CLICK_TYPE_DOWNLOAD = 1;
	public static final int CLICK_TYPE_WEBURL = 2;
	/**
	 * Raw "ads" array from the last parse, kept so callers can read fields that AdBean does not
	 * copy.
	 */
	private JSONArray adsArrayBody = null;
	
	public long createTime;
	
	/**
	 * One entry of the "ads" array. Equality and hash depend only on ad_id, so two entries with
	 * the same ad_id count as duplicates whatever their other fields hold.
	 */
	public static class AdBean{
		
		public int ad_id;  //广告id
		public String resource;  //视频或者图片的地址
		public int control;
		public int expired;
		
		public int refresh;  //刷新周期
		public int show_duration;  //图片展示时长
		
		public  List<String> click_url = new ArrayList<String>();  //点击URL
		public int click_type;     //点击事件
		public String deep_url;    //目标URL
		public int skip;    //跳过事件
		
		public List<String> exposure = new ArrayList<String>();  //第三方曝光监测URL
		public List<String> click = new ArrayList<String>();   //第三方点击监测URL
		public List<String> action_url = new ArrayList<String>();  //广告播放过程监测URL
		
		
		public long createTime;   //创建时间
		
		
		
		/**
		 * Built from ad_id alone to match equals; e.g. ad_id 7 gives 31*1+7 = 38.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ad_id;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			AdBean other = (AdBean) obj;
			if (ad_id != other.ad_id)
				return false;
			return true;
		}
	}
	
	
	/**
	 * Empty or null content returns before anything is set. That leaves no ads and a null content,
	 * which getContent reports as an empty string.
	 */
	public AdResponse(String content, Header[] headers) {
        if (TextUtils.isEmpty(content))
            return;
        this.content = content;
        Util.printInfo("respense  "+content);
        printHeaders(headers);
        parseResponse(content);
    }

    /**
     * createTime is stored before parseResponse because handleStdAds copies it into every AdBean.
     * The header-based constructor never sets it, so its ads carry 0.
     */
    public AdResponse(String content, long createTime) {
        this.content=content;
        this.createTime = createTime;
        
        Util.printInfo("respense  "+content);
        parseResponse(content);
    }

    /**
     * content is not set here, so getContent returns an empty string even though the body was
     * parsed.
     */
    public AdResponse(HTTPResponse httpResponse) {
        printHeaders(httpResponse.getHeaders());
        parseResponse(httpResponse.getResponseBody());
    }
    
    /**
     * Builds a response that only carries the HTTP error flag; nothing is parsed and lAds stays
     * empty.
     */
    public AdResponse(boolean errorState){
    	this.isHttpError = errorState;
    }
    
    
    /**
     * Keeps raw content with a size and parses nothing, so lAds stays empty.
     */
    protected AdResponse(String content, int width, int height){
    	
    	this.content = content;
    	this.width = width;
    	this.height = height;
    }
	
	private void printHeaders(Header[] headers) {
    }
	
	
	/**
	 * Copies each element as a string. A null array, as optJSONArray gives for a missing key,
	 * yields an empty list, so the AdBean lists are never null after parsing.
	 */
	private List<String> strArrayToListAndReplace(JSONArray nArray){

		List<String>llist = new ArrayList<String>();
		for(int i=0;nArray != null && i<nArray.length();i++){

			String arrayValue = nArray.optString(i);
			llist.add(arrayValue);
		}
		return llist;
	}
 
	public void parseResponse(String response){
		
		handleStdAds(response);
		
	}
	
	/**
	 * Returns whether at least one ad was added. Any exception during parsing, including malformed
	 * JSON, is printed and turns into false, and lAds keeps whatever was added before the failure.
	 */
	private boolean handleStdAds(String response) {
		
		try {
			JSONObject jo = new JSONObject(response);
			
			this.id = jo.optString("id");
			
			JSONArray adsArray = jo.optJSONArray("ads");
			
			adsArrayBody = adsArray;
			
			// adsArrayBody is assigned before this loop, so it holds the array even if a later
			// entry fails.
			for(int i=0;i<adsArray.length();i++){
				JSONObject mediaJsonObject = adsArray.optJSONObject(i);
				
				AdBean adbean = new AdBean();
				
				// ad_id is filled from the "adslot_id" key, and this value alone decides
				// duplicates below.
				adbean.ad_id = mediaJsonObject.optInt("adslot_id");
				adbean.resource = mediaJsonObject.optString("resource");
				adbean.control = mediaJsonObject.optInt("control");
				adbean.expired = mediaJsonObject.optInt("expired");
				adbean.click_type = mediaJsonObject.optInt("click_type");
				adbean.deep_url = mediaJsonObject.optString("deep_url");
				
				// Missing keys fall back to refresh 10, show_duration 5 and skip 5. Other missing
				// ints read as 0.
				adbean.refresh = mediaJsonObject.optInt("refresh",10);
				adbean.show_duration = mediaJsonObject.optInt("show_duration",5);
				adbean.skip = mediaJsonObject.optInt("skip", 5);
				
				adbean.action_url = strArrayToListAndReplace(mediaJsonObject.optJSONArray("action_url"));
				adbean.exposure = strArrayToListAndReplace(mediaJsonObject.optJSONArray("exposure"));
				adbean.click = strArrayToListAndReplace(mediaJsonObject.optJSONArray("click"));
				adbean.click_url = strArrayToListAndReplace(mediaJsonObject.optJSONArray("click_url"));
				adbean.createTime = createTime;
				
				Util.printInfo("adbean.refresh "+adbean.refresh+"   click_url "+adbean.click_url);
				
				// contains uses AdBean.equals, so a later entry with the same adslot_id is skipped
				// and the first one wins; e.g. slots 3, 3, 4 give two ads. containsAds stays true
				// once any ad is added.
				if(!lAds.contains(adbean)){
					lAds.add(adbean);
					containsAds = true;
				}else{
					continue;
				}
			}
			return containsAds;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	
	
	public String getContent(){
		
		return content != null ? content : "";
		
	}
	
	public int getHeight(){
		
		return height;
		
	}
	
	public int getWidth(){
		
		return width;
	}


	public String getType() {
		return type;
	}


	public boolean containsAds() {
		return containsAds;
	}

	
	public boolean isHttpError(){
		return isHttpError; 
	}


	public HashMap<String, Object> getExtras() {
		return this.extras;
	}


	public void addToExtras(String key, Object obj){
		
		this.extras.put(key, obj);
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}
	

//	{action}:  1代表下载，2代表安装，3代表启动，5代表曝光，6代表点击，7代表跳过，8代表关闭
	
	private List<String> replaceUrl(List<String> list, String type,String playtime,String time, String process,String req_time,String pre_play_time){
		
		// Builds a new list and leaves the template list unchanged. Each template gets every
		// placeholder replaced; e.g. "a={action}&p={process}" with type "6" and an empty process
		// becomes "a=6&p=1".
		List<String> relList = new ArrayList<String>();

		// An empty or null process becomes "1" before substitution.
		if(TextUtils.isEmpty(process)){
			process = "1";
		}
		
		for(String string : list){
			
			string = string.replace("{action}", type);
			string = string.replace("{play_time}",playtime);
			string = string.replace("{time}", time);
			string = string.replace("{process}", process);
			string = string.replace("{req_time}", req_time);
			string = string.replace("{pre_play_time}", pre_play_time);
			relList.add(string);
		}
		return relList;
	}
	
	
	public List<String> getThirdpartyImpressionUrl(String type,
			String gPlayTime,String time,String process,String req_time,String pre_play_time) {
		// Returns null, not an empty list, when nothing was parsed, so callers must check for it.
		if(lAds.isEmpty()){
			return null; 
		}
		return replaceUrl(lAds.get(0).exposure, type, gPlayTime, time, process,req_time,pre_play_time);
	}


	public List<String> getThirdpartyClickUrl(String type,
			String gPlayTime,String time,String process,String req_time,String pre_play_time) {
		if(lAds.isEmpty()){
			return null; 
		}
		return replaceUrl(lAds.get(0).click, type, gPlayTime, time, process,req_time,pre_play_time);
	}
	
	
	public List<String> getMonitor_url(String type,String play_time,String time,String process,String req_time,String pre_play_time) {
		
		if(lAds.isEmpty()){
			return null; 
		}
		return replaceUrl(lAds.get(0).action_url, type, play_time,time,process,req_time,pre_play_time);
	}
	
	public List<String> getClick_url(String type,String gPlayTime,String time,String process,String req_time,String pre_play_time) {
		if(lAds.isEmpty()){
			return null; 
		}
		return replaceUrl(lAds.get(0).click_url, type, gPlayTime, time, process,req_time,pre_play_time);
	}
	
	/**
	 * Returns the first parsed ad, or null when there is none. The null check on lAds also covers
	 * setlAds(null).
	 */
	public AdBean getAd(){
		if(lAds!=null && !lAds.isEmpty()){
			return lAds.get(0);
		}
		return null;
	}


	public JSONArray getAdsArrayBody() {
		return adsArrayBody;
	}


	/**
	 * Replaces the list outright; containsAds and adsArrayBody are not updated to match.
	 */
	public void setlAds(List<AdBean> lAds) {
		this.lAds = lAds;
	}


	public void setPlacementId(int placementId) {
		this.placementId = placementId;
	}


	public int getPlacementId() {
		return placementId;
	}


	/**
	 * Two responses are equal when their id strings match, whatever their ads and content.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AdResponse that = (AdResponse) o;

		return id.equals(that.id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
