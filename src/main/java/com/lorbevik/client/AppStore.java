/*
 * Holds one lazily created shared instance whose map is handed out directly, so every caller reads
 * and writes the same cache.
 */
package com.lorbevik.client;

import java.util.HashMap;

public class AppStore {
    private static AppStore instance;
    private HashMap<String, Object> cache = new HashMap<>();

    public static AppStore getInstance() {
        if (instance == null) instance = new AppStore();
        return instance;
    }

    public HashMap<String, Object> getCache() {
        return cache;
    }
}
