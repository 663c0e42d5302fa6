package com.zenvelio.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.zenvelio.sdk.util.Util;

import java.util.HashSet;
import java.util.Set;

/**
 * Set of report URLs whose sending failed. It is kept under one SharedPreferences key so it can be
 * restored on the next start.
 */
public class FailedReportStore {
    private Set<String> failedReports = new HashSet<String>();

    private static FailedReportStore instance = new FailedReportStore();

    public static FailedReportStore getInstance() {
        return instance;
    }
    private final String prefsName = "sunteng_video_file";
    private final String reportKey = "report";

    public void add(String url) {
        synchronized (failedReports) {
            failedReports.add(url);
        }
        scheduleFlush();
    }

    private Handler handler = null;

    /**
     * Each call restarts a 3000 ms delay on the main looper, so a burst of adds ends in a single
     * write 3 s after the last one.
     */
    public void scheduleFlush() {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        handler.removeCallbacks(flushTask);
        handler.postDelayed(flushTask, 3000);
    }

    private Runnable flushTask = new Runnable() {
        @Override
        public void run() { flush(); }
    };

    /**
     * Returns the live set, not a copy.
     */
    public Set<String> getFailedReports(){
        return failedReports;
    }

    private void flush() {
        // An empty set is written too, so reports that were resent and removed stay unsaved.
        Context ctx = Util.context;
        synchronized (failedReports){
            SharedPreferences shared = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            // store a copy so later changes to the live set are written on the next flush
            editor.putStringSet(reportKey, new HashSet<String>(failedReports));
            editor.commit();
            Util.log("保存发送失败的数据");
        }
    }

    public void restore() {
        synchronized (failedReports) {
            SharedPreferences shared = Util.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // The stored value is removed once read, so each saved set is restored once and stays
            // only in memory until the next flush.
            Set<String> reads = shared.getStringSet(reportKey, null);
            if (reads != null) {
                // the set returned by SharedPreferences must not be modified; the live set is
                // refilled, not replaced, as it is also the lock
                failedReports.clear();
                failedReports.addAll(reads);
                SharedPreferences.Editor editor = shared.edit();
                editor.remove(reportKey);
                editor.commit();
            }
            Util.log("读取上次发送失败的数据 " + failedReports);
        }
    }

    public void remove(String report) {
        synchronized (failedReports) {
            if (failedReports.contains(report)) {
                failedReports.remove(report);
                scheduleFlush();
            }
        }
    }
}
