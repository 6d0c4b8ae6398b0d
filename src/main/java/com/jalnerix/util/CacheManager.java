/*
 * Keeps one lazily created instance over a static map. Creating the instance replaces the map, and
 * remove drops an entry by key.
 */
package com.jalnerix.util;

import java.util.HashMap;

public class CacheManager {
	
	private static HashMap cache;
    
    private static CacheManager instance = null;
    
    private CacheManager() {
        cache = new HashMap();
    }
    
    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }
    
    public void remove(String id) {
        cache.remove(id);
    }
}
