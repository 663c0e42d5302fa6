package com.zenvelio.sdk.storage;

import com.zenvelio.sdk.download.AdResponse;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Process-wide queue held only in memory. Each list call is synchronized on the list, and so are
 * peek and addIfAbsent as a whole.
 */
public class MemoryAdQueue {
    private static MemoryAdQueue instance = new MemoryAdQueue();
    private List<AdResponse> list = Collections.synchronizedList(new LinkedList<AdResponse>());

    public static MemoryAdQueue getInstance(){
        return instance;
    }

    /**
     * Returns the head without removing it, or null when empty.
     */
    public AdResponse peek() {
        synchronized (list) {
            if (list.isEmpty()) {
                return null;
            }
            return list.get(0);
        }
    }

    public void remove(AdResponse response) {
        if(response == null) return;
        list.remove(response);
    }

    /**
     * Returns false and adds nothing when an equal response is already queued.
     */
    public boolean addIfAbsent(AdResponse response) {
        synchronized (list) {
            if (!list.contains(response)) {
                list.add(response);
                return true;
            }
            return false;
        }
    }

}
