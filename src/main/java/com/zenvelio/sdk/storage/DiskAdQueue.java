/*
 * A process-wide FIFO of ad responses kept in memory and mirrored to SharedPreferences as a JSON
 * array. Each change to the queue rewrites the whole stored array. The stored copy is read back at
 * most once per process, on the first poll that finds the queue empty. add appends a response only
 * if an equal one is not already queued.
 */
package com.zenvelio.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenvelio.sdk.download.AdResponse;
import com.zenvelio.sdk.util.Util;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiskAdQueue {

    private static DiskAdQueue instance = new DiskAdQueue();
    private final String prefsName = "sunteng_model_name";
    private final String adsKey = "sunteng_ad";
    private LinkedList<AdResponse> queue = new LinkedList<AdResponse>();

    public static DiskAdQueue getInstance() {
        return instance;
    }

    /**
     * Static and never reset, so once disk has been read, later empty polls return null without
     * reading it again.
     */
    private static boolean loaded = false;
    /**
     * For example, a fresh process with two saved entries: the first poll loads both, returns the
     * first and saves the one left.
     */
    public AdResponse poll(){
        if(queue.isEmpty() && !loaded){
            load();
        }
        if(queue.isEmpty()) return null;
        AdResponse response = queue.removeFirst();
        save();
        return response;
    }

    public void remove(AdResponse response) {
        if(response == null) return;

        if(queue.remove(response)) {
            save();
        }
    }

    /**
     * Duplicates are judged by AdResponse equality; a duplicate returns false and nothing is
     * written.
     */
    public boolean add(AdResponse response) {
        if(!queue.contains(response)){
            queue.addLast(response);
            save();
            return true;
        }
        return false;
    }

    private synchronized void save() {
        SharedPreferences shared = Util.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        JSONArray array = new JSONArray();
        for(AdResponse response : queue) {
            JSONObject object = new JSONObject();
            try {
                // A failed put leaves a partial object, which is still added to the array.
                object.put("time", response.timestamp);
                object.put("response", response.getResponseBody());
            } catch (Exception e) {
                e.printStackTrace();
                Util.logWarning("save Data error " + e.toString());
            }
            array.put(object);
        }
        String jsonString = array.toString();
        Util.log("saveDataToDisk " + jsonString);
        editor.putString(adsKey, jsonString);
        // commit writes synchronously, on the calling thread.
        editor.commit();
    }

    private synchronized void load() {
        // Set before reading, so a failed read is not retried.
        loaded = true;
        queue.clear();
        SharedPreferences shared = Util.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String keyValue = shared.getString(adsKey, "");
        Util.log("readDataFromDisk " + keyValue);
        if(TextUtils.isEmpty(keyValue)) return;
        try {
            JSONArray array = new JSONArray(keyValue);
            for (int i = 0; i < array.length(); ++i) {
                // Missing fields default to 0 and "". A non-object entry yields null, and the
                // resulting exception ends the loop, keeping the entries read so far.
                JSONObject object = array.optJSONObject(i);
                long time = object.optLong("time");
                String response = object.optString("response");
                AdResponse adResponse = new AdResponse(response, time);
                queue.add(adResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
