/*
 * Lazily created process-wide hub. Observers are kept per int ID in a `SparseArray`, and
 * `postNotification` delivers to them on the main thread through a `Handler`. `init` registers a
 * receiver on `Util.context` that keeps the public `screenOff` flag up to date.
 */
package com.zenvelio.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.zenvelio.sdk.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 按id向已注册的观察者分发通知，并监听屏幕开关状态
 */
public class NotificationCenter {

	public static final int NOTIFY_INSTALL_APK = 1;

	class ScreenReceiver extends BroadcastReceiver {

		private String lastAction = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			lastAction = intent.getAction();
			// SCREEN_ON clears the flag only if `Util.isScreenOn` confirms it. SCREEN_OFF sets the
			// flag, and USER_PRESENT clears it.
			if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
				Util.log("ACTION_SCREEN_ON");
				// 开屏
				if (Util.isScreenOn(context)) {
					screenOff = false;
				}

			} else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
				Util.log("ACTION_SCREEN_OFF");
				// 锁屏
				screenOff = true;
			} else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {
				// 解锁
				Util.log("ACTION_USER_PRESENT");
				screenOff = false;
			}
		}
	}

	private void registerScreenReceiver(Context context) {
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(screenReceiver, screenFilter);
	}

	private SparseArray<List<NotifyObserver>> observers = new SparseArray<List<NotifyObserver>>();
	private ScreenReceiver screenReceiver = new ScreenReceiver();
	
	private static NotificationCenter instance = null;
	
	public static NotificationCenter getInstance() {
		if (instance == null) {
			instance = new NotificationCenter();
		}
		return instance;
	}
	
	public void init() {
		// Requires `Util.context` to be set before this call.
		registerScreenReceiver(Util.context);
	}

	//初始值为false
	public boolean screenOff = false;

	/**
	 * Duplicates are detected by identity, so adding the same observer twice under one ID keeps a
	 * single entry. One observer may still be registered under several IDs.
	 */
	public void addObserver(NotifyObserver observer, int id) {
		List<NotifyObserver> observerList = observers.get(id);
		if (observerList == null) {
			observerList = new ArrayList<NotifyObserver>();
			observerList.add(observer);
			observers.put(id, observerList);
		} else {
			for (NotifyObserver notifyObserver : observerList) {
				if (notifyObserver != null && notifyObserver == observer) {
					return;
				}
			}
			observerList.add(observer);
		}
	}

	/**
	 * Removes every identity match. An unknown ID is a no-op.
	 */
	public void removeObserver(NotifyObserver observer, int id) {
		List<NotifyObserver> observerList = observers.get(id);
		if (observerList == null) {
			return;
		}
		Iterator<NotifyObserver> it = observerList.iterator();
		while (it.hasNext()) {
			NotifyObserver notifyObserver = it.next();
			if (notifyObserver != null && notifyObserver == observer) {
				it.remove();
				Util.log("unRegist NotificationCenter.NotifyObserver id:" + id);
			}
		}
	}

	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Delivery is asynchronous. The list is read when the runnable runs, so observers added after
	 * posting but before delivery still receive it.
	 */
	public void postNotification(final int id, final Object obj) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<NotifyObserver> observerList = observers.get(id);
				if (observerList != null) {
					// a copy: an observer may unregister itself in onNotify
					for (NotifyObserver observer : new ArrayList<NotifyObserver>(observerList)) {
						if (observer != null) {
							observer.onNotify(id, obj);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Clears observers for every ID. The screen receiver stays registered.
	 */
	public void clearObservers() {
		observers.clear();
	}

	public interface NotifyObserver {
		public void onNotify(int id, Object obj);
	}



}
