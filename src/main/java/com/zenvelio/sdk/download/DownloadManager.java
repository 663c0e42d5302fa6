package com.zenvelio.sdk.download;

import android.text.TextUtils;

import com.zenvelio.sdk.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 下载管理类（主要功能：管理下载任务）
 */
public class DownloadManager {

	private HashMap<String, List<DownloadListener>> taskMap = new HashMap<String, List<DownloadListener>>();

	private List<DownloadItem> listeners = new ArrayList<DownloadItem>();
	
	private Object lock = new Object();
	
	private static DownloadManager instance = null;

	public interface DownloadListener {
		public void onDownloadNotify(String url, Object value);
	}

	/**
	 * 获取下载管理类实例
	 */
	public static DownloadManager getInstance() {
		if (null == instance) {
			instance = new DownloadManager();
		}
		return instance;
	}
	
	private void addListener(DownloadListener listener, String key) {
		synchronized (lock) {
			List<DownloadListener> temp = taskMap.get(key);
			if (null != temp) {
				for (DownloadListener listener1 : temp) {
					if (null != listener1) {
						if (listener1 == listener) {
							return;
						}
					}
				}
				temp.add(listener);
				return;
			} else {
				temp = new ArrayList<DownloadListener>();
				temp.add(listener);
				taskMap.put(key, temp);
			}
		}
	}
	
	/**
	 * 是否有正在加载任务
	 */
	public boolean hasTasks() {
		return !listeners.isEmpty();
	}

	/**
	 * 移除指定DownloadListener
	 * @param listener 下载监听器
	 * @param key 下载路径
	 */
	@Deprecated
	private void removeListener(DownloadListener listener, String key) {
		synchronized (lock) {
			List<DownloadListener> temp = taskMap.get(key);
			if (null == temp) {
				return;
			}
			for (Iterator it = temp.iterator(); it.hasNext();) {
				DownloadListener listener1 = (DownloadListener) it.next();
				if (null != listener1) {
					if (listener1 == listener) {
						it.remove();
					}
				}
			}
		}
	}
	
	/**
	 * 移除指定下载路径对应的下载任务
	 * @param key 下载路径
	 */
	private void removeTaskMap(String key) {
		taskMap.remove(key);
	}

	/**
	 *  开始下载
	 * @param listener 下载监听器
	 * @param url 下载路径（也是key）
	 * @param file_name 文件名
	 */
	public void startDownload(DownloadListener listener, String url,
			String file_name) {
		if (null != listener && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(file_name)) {
			Util.ensureCacheDir();
			final String path = file_name + ".temp";
			DownloadItem task = null;
			if (listener instanceof ImageDownloadTask) {
				task = new DownloadTask(url, path);
			} else {
				task = new ApkDownloadTask(url, path);
			}
			Util.log("start download  " + url + "   file" + path);
			if (!getInstance().hasDuplicateTask(task)) {
				listeners.add(task);
				task.execute();
				if (url.endsWith(".apk")) {
					Util.showToast("开始下载...");
				}
			} else {
				if (url.endsWith(".apk")) {
					Util.showToast("正在下载中...");
				}
			}
			getInstance().addListener(listener, url);
		} else {
			Util.log("add downloadtask is null");
			return;
		}
	}

	void onDownloadDone(DownloadItem task) {
		Util.log("download done  " + task.getUrl());
		removeTask(task);
		getInstance().notifyListeners(task.getUrl(), task.getPath(), task.getResult());
		removeTaskMap(task.getUrl());
	}

	private boolean removeTask(DownloadItem task) {
		synchronized (lock) {
			boolean result = false;
			for (Iterator it = listeners.iterator(); it.hasNext();) {
				DownloadItem task1 = (DownloadItem) it.next();
				if (task1 == task) {
					it.remove();
					result = true;
					break;
				}
			}
			return result;
		}
	}

	/**
	 * 是否有重复的下载任务
	 * @param task
	 * @return true:有重复 false:没有重复
	 */
	public boolean hasDuplicateTask(DownloadItem task) {
		boolean result = false;
		for (DownloadItem task1 : listeners) {
			if (task.getUrl().equals(task1.getUrl())) {
				result = true;
				if (task instanceof ApkDownloadTask) {
					if (!((ApkDownloadTask) task1).isRunning(((ApkDownloadTask) task1).getStatus())) {
						result = false;
					}
				}
				break;
			}
		}
		return result;
	}
	
	/**
	 * 判断某个加载链接是否已经是在加载状态
	 */
	public boolean isDownloading(String url) {
		boolean result = false;
		if (TextUtils.isEmpty(url)) {
			return result;
		}
		for (DownloadItem task : listeners) {
			if (task.getUrl().equals(url)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 重命名文件
	 * @param file_name
	 */
	private void renameTempFile(String file_name) {
		if (TextUtils.isEmpty(file_name)) {
			return;
		}
		String path = Util.getCacheDirPath() + File.separator + file_name;
		Util.log("rename " + path);
		File tempFile = new File(path);
		final boolean result = Util.fileExists(path);
		if (result) {
			tempFile.renameTo(new File(Util.getCacheDirPath() + File.separator + file_name.replace(".temp", "")));
		}
	}

	/**
	 * 下载回调
	 * @param url key
	 * @param value
	 */
	private void notifyListeners(String url, String path, Object value) {
		synchronized (lock) {
			List<DownloadListener> temp = taskMap.get(url);
			if (temp != null) {
				for (DownloadListener listener : temp) {
					if (null != listener) {
						// only a whole download takes the final name
						if (Boolean.TRUE.equals(value)) {
							renameTempFile(path);
						}
						listener.onDownloadNotify(url, value);
					}
				}
			}
		}
	}

	/**
	 * 清理下载任务
	 */
	public void clear() {
		taskMap.clear();
		listeners.clear();
	}
}
