/*
 * Keeps one shared registry of running download tasks and of the observers waiting on each URL.
 * startDownloadTask starts a task for a URL only when none with that URL is running, and always
 * registers the observer under that URL. When a task ends, overDownloadTask drops it, renames the
 * ".temp" file on success, notifies every observer for that URL and then forgets them. The
 * observer and task lists are guarded by holdObjtect in most methods.
 */
package com.zenvelio.sdk.http;

import android.text.TextUtils;

import com.zenvelio.sdk.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 下载中心，提供下载及通知下载完成服务
 *
 */
public class DownloadCenter {

	/**
	 * Called with the URL as id and the task's Boolean result as object.
	 */
	public interface DownloadObserver{
		void onDownloadNotify(String id, Object object);
	}
	
	
	
	/**
	 * Observers keyed by download URL; each list holds a given observer at most once.
	 */
	private HashMap<String, List<DownloadObserver>>mHashMap = new HashMap<String, List<DownloadObserver>>();
	
	private List<IDownloadTask> mTaskList = new ArrayList<IDownloadTask>();

	
	private Object holdObjtect = new Object();
	
	/**
	 * Created on the first getIns call and reused afterwards.
	 */
	private static DownloadCenter gNotificationCenter = null;
	
	public static DownloadCenter getIns(){
		
		if(gNotificationCenter == null){
			gNotificationCenter = new DownloadCenter();
		}
		return gNotificationCenter;
	}
	
	
	/**
	 * Compares by identity, so the same observer registered twice for one URL is stored once,
	 * while a separate but equal object is added.
	 */
	private void regist(DownloadObserver notifyObserver ,String id){

		synchronized (holdObjtect) {
			
			List<DownloadObserver>aList = mHashMap.get(id);
			
			if(aList!=null){
				
//				检查是否已经注册
				for (DownloadObserver weakReference : aList) {
					DownloadObserver obj = weakReference;
					
					if(obj!=null){
						if(obj == notifyObserver){
							return;
						}
					}
				}
				aList.add(notifyObserver);
			}else{
				aList = new ArrayList<DownloadCenter.DownloadObserver>();
				aList.add(notifyObserver);
				mHashMap.put(id, aList);
			}
		}
	}
	
	@Deprecated
	private void unRegist(DownloadObserver notifyObserver, String id) {

		synchronized (holdObjtect) {

			List<DownloadObserver> aList = mHashMap.get(id);

			if (aList == null) {
				return;
			}

			for (Iterator<DownloadObserver> iterator = aList.iterator(); iterator.hasNext();) {
				DownloadObserver observer = (DownloadObserver) iterator.next();
				if (observer!=null && observer == notifyObserver) {
					iterator.remove();
				}
			}
		}
	}
	
	/**
	 * Drops all observers of the URL at once. It runs after notification, so a later download of
	 * the same URL starts with no listeners.
	 */
	private void unRegist(String id){
		mHashMap.remove(id);
	}
	
	
	/**
	 * 下载指定资源
	 * @param url 资源地址
	 * @param localFile 本地路径
	 */
	public void startDownloadTask(DownloadObserver downloadObserver, String url, String localFile){
		
		if(downloadObserver == null ||  TextUtils.isEmpty(url) || TextUtils.isEmpty(localFile) ){
			
			Util.printInfo("add downloadtask is null");
			return;
		}
		
		// The task writes to name+".temp", and renameTempFile strips the suffix only after
		// success, so a partial file never carries the final name.
		localFile = localFile+".temp";
		IDownloadTask task = new SystemDownloadTask(url, localFile);
		Util.printInfo("start download  "+url+"   file"+localFile);
		// Duplicate detection compares URLs only, so a second request for a running URL with a
		// different file name just waits on the first task.
		if(!getIns().isDownloading(task)){
			mTaskList.add(task);
			
			task.doExecute();
			if(url.endsWith(".apk")){
				Util.toastInfo("开始下载...");
			}
		}else{
			if(url.endsWith(".apk")){
				Util.toastInfo("任务已存在...");
			}
		}

		// Registration happens in both branches, so a caller whose URL was already downloading is
		// still notified when that task ends.
		getIns().regist(downloadObserver, url);
		
	}
	
	
	/**
	 * The task leaves mTaskList before observers hear of it, so an observer that restarts the same
	 * URL is not treated as a duplicate.
	 */
	void overDownloadTask(IDownloadTask downloadTask){
		
		Util.printInfo("download done  "+downloadTask.getUrl());
		removeDownloadTask(downloadTask);
		
		getIns().notifyDownloadTaskOver(downloadTask.getUrl(),downloadTask.getFileName(),  downloadTask.isSuccess());
		unRegist(downloadTask.getUrl());
	}
	
	
	private boolean removeDownloadTask(IDownloadTask downloadTask){
		
		synchronized (holdObjtect) {
			
			for(Iterator<IDownloadTask> iterator  =  mTaskList.iterator();iterator.hasNext();){
				
				IDownloadTask task = (IDownloadTask) iterator.next();
				
				if(task == downloadTask){
					iterator.remove();
					return true;
				}
			}
		}
		return false;
	}
	
	
	public boolean isDownloading(IDownloadTask  downloadTask){
		for (IDownloadTask tash : mTaskList) {
			if(downloadTask.getUrl().equals(tash.getUrl())){
				return true;
			}
		}
		return false;
	}
	
	public boolean isDownloading(String  url){
		
		if(TextUtils.isEmpty(url)){
			return false;
		}
		
		for (IDownloadTask tash : mTaskList) {
			
			if(tash.getUrl().equals(url)){
				return true;
			}
		}
		return false;
	}
	
	
	
	/**
	 * 网络数据下载成功后，需要重命名文件，去掉.temp文件扩展名
	 * @param objFileName
	 */
	private void renameTempFile(String objFileName){
		
		if(TextUtils.isEmpty(objFileName)){
			return;
		}
		// objFileName is resolved under Util.getRootPath(); e.g. "a.mp4.temp" is renamed to
		// "a.mp4" in that directory.
		String filepath = Util.getRootPath()+File.separator+objFileName;
		Util.printInfo("rename "+filepath);
		
		File srcFile = new File(filepath);
		
		if(Util.fileExist(srcFile)){
			srcFile.renameTo(new File(Util.getRootPath()+File.separator+objFileName.replace(".temp", "")));
		}
	}
	
	
	
	
	private void notifyDownloadTaskOver(String id, String fileName, Object object){
		
		synchronized (holdObjtect) {
			
			List<DownloadObserver>list = mHashMap.get(id);
			
			if(list!=null){
				Iterator<DownloadObserver>iterator  = list.iterator();
			
				while (iterator.hasNext()) {
					DownloadObserver downloadObserver = (DownloadObserver) iterator	.next();
					
					if(downloadObserver!=null){
						
//						重命名File，只在下载成功时
						if (Boolean.TRUE.equals(object)) {
							// The rename is tried once per non-null observer, and only when object
							// is Boolean.TRUE. With no observers registered, the temp file keeps
							// its name.
							renameTempFile(fileName);
						}
						downloadObserver.onDownloadNotify(id, object);
					}
				}
			}
		}
	}
	
	
	/**
	 * Forgets observers and tasks without stopping running ones. A task that finishes later still
	 * calls overDownloadTask.
	 */
	public void release(){
		
		mHashMap.clear();
		mTaskList.clear();
	}
}
