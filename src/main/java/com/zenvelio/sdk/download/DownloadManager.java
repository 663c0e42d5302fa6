/*
 * Coordinates file downloads so that each URL is fetched once while any number of listeners wait
 * on it. startDownload builds a task (a plain task for image listeners, an install-package task
 * otherwise), runs it unless a task for the same URL is already listed, and registers the listener
 * under the URL. When a task finishes, it calls onDownloadDone, which drops the task, tells every
 * listener for that URL the result, renames the temporary file on success, and then forgets those
 * listeners. The lock guards listener changes and task removal.
 */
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

	/**
	 * Maps each URL to the listeners waiting for it; a listener appears at most once per URL.
	 */
	private HashMap<String, List<DownloadListener>> listenerMap = new HashMap<String, List<DownloadListener>>();

	/**
	 * Tasks that have started and not yet finished; duplicates are found by URL.
	 */
	private List<DownloadItem> tasks = new ArrayList<DownloadItem>();
	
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
	
	/**
	 * Listeners are compared by identity, so adding the same object twice for one URL has no
	 * effect.
	 */
	private void addListener(DownloadListener listener, String key) {
		synchronized (lock) {
			List<DownloadListener> list = listenerMap.get(key);
			if (null != list) {
				for (DownloadListener other : list) {
					if (null != other) {
						if (other == listener) {
							return;
						}
					}
				}
				list.add(listener);
				return;
			} else {
				list = new ArrayList<DownloadListener>();
				list.add(listener);
				listenerMap.put(key, list);
			}
		}
	}
	
	/**
	 * 是否有正在加载任务
	 */
	public boolean hasTasks() {
		return !tasks.isEmpty();
	}

	/**
	 * 移除指定DownloadListener
	 * @param listener 下载监听器
	 * @param key 下载路径
	 */
	@Deprecated
	private void removeListener(DownloadListener listener, String key) {
		synchronized (lock) {
			List<DownloadListener> list = listenerMap.get(key);
			if (null == list) {
				return;
			}
			for (Iterator<DownloadListener> it = list.iterator(); it.hasNext();) {
				DownloadListener other = it.next();
				if (null != other) {
					if (other == listener) {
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
	private void removeListeners(String key) {
		listenerMap.remove(key);
	}

	/**
	 *  开始下载
	 * @param listener 下载监听器
	 * @param url 下载路径（也是key）
	 * @param fileName 文件名
	 */
	public void startDownload(DownloadListener listener, String url,
			String fileName) {
		// A null listener, an empty URL or an empty file name is logged and ignored.
		if (null != listener && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileName)) {
			Util.ensureCacheDir();
			// The task writes to the name plus ".temp", and notifyListeners renames it only on
			// success, e.g. "123.apk.temp" becomes "123.apk", so a partial file never takes the
			// final name.
			final String path = fileName + ".temp";
			DownloadItem task = null;
			if (listener instanceof ImageDownloadTask) {
				task = new DownloadTask(url, path);
			} else {
				task = new ApkDownloadTask(url, path);
			}
			Util.log("start download  " + url + "   file" + path);
			// When a matching task is running, no new task is made, but the listener is still
			// added below so that it hears the running task's outcome.
			if (!getInstance().hasDuplicateTask(task)) {
				tasks.add(task);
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

	/**
	 * Removes the task first so that isDownloading and hasDuplicateTask no longer see it, and
	 * drops the URL's listeners only after all of them have been told.
	 */
	void onDownloadDone(DownloadItem task) {
		Util.log("download done  " + task.getUrl());
		removeTask(task);
		getInstance().notifyListeners(task.getUrl(), task.getPath(), task.getResult());
		removeListeners(task.getUrl());
	}

	private boolean removeTask(DownloadItem task) {
		synchronized (lock) {
			boolean result = false;
			for (Iterator<DownloadItem> it = tasks.iterator(); it.hasNext();) {
				DownloadItem other = it.next();
				if (other == task) {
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
		for (DownloadItem other : tasks) {
			if (task.getUrl().equals(other.getUrl())) {
				result = true;
				if (task instanceof ApkDownloadTask) {
					if (!((ApkDownloadTask) other).isRunning(((ApkDownloadTask) other).getStatus())) {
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
		for (DownloadItem task : tasks) {
			if (task.getUrl().equals(url)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 重命名文件
	 * @param fileName
	 */
	private void renameTempFile(String fileName) {
		// Strips every ".temp" from the name and renames the file in the cache directory; nothing
		// happens if the temp file is absent.
		if (TextUtils.isEmpty(fileName)) {
			return;
		}
		String path = Util.getCacheDirPath() + File.separator + fileName;
		Util.log("rename " + path);
		File tempFile = new File(path);
		if (Util.fileExists(path)) {
			tempFile.renameTo(new File(Util.getCacheDirPath() + File.separator + fileName.replace(".temp", "")));
		}
	}

	/**
	 * 下载回调
	 * @param url key
	 * @param value
	 */
	private void notifyListeners(String url, String path, Object value) {
		synchronized (lock) {
			// On success the rename happens before the first listener is told, so listeners can
			// use the final name; for later listeners the temp file is gone and the rename does
			// nothing.
			List<DownloadListener> list = listenerMap.get(url);
			if (list != null) {
				for (DownloadListener listener : list) {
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
		// Drops all tasks and listeners without stopping running tasks; a task that finishes
		// afterwards finds nothing to remove and no one to notify.
		listenerMap.clear();
		tasks.clear();
	}
}
