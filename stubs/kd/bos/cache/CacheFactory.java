/*
 * Stand-in for the host platform's cache factory: one process-wide factory keeping a local memory
 * cache per (account, name); the settings of the first call for a pair stay in force.
 */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final Map<String, LocalMemoryCache> localCaches = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public LocalMemoryCache $getOrCreateLocalMemoryCache(String accountId, String name, CacheConfigInfo config) {
        return localCaches.computeIfAbsent(accountId + "/" + name, k -> new LocalMemoryCache(config));
    }
}
