/*
 * Stand-in for the host platform's local memory cache: an in-process map whose items expire after
 * the configured timeout (seconds, 0 = never) and whose oldest items go once it holds more than
 * the configured number.
 */
package kd.bos.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocalMemoryCache {

    private final CacheConfigInfo config;
    private final LinkedHashMap<String, Object[]> items = new LinkedHashMap<>();

    LocalMemoryCache(CacheConfigInfo config) {
        this.config = config;
    }

    public synchronized Object get(String key) {
        Object[] item = items.get(key);
        if (item == null) {
            return null;
        }
        if (config.getTimeout() > 0 && System.currentTimeMillis() > (Long) item[1]) {
            items.remove(key);
            return null;
        }
        return item[0];
    }

    public synchronized void put(String key, Object value) {
        long expiry = System.currentTimeMillis() + config.getTimeout() * 1000L;
        items.remove(key);
        items.put(key, new Object[]{value, expiry});
        while (config.getMaxItemSize() > 0 && items.size() > config.getMaxItemSize()) {
            Map.Entry<String, Object[]> eldest = items.entrySet().iterator().next();
            items.remove(eldest.getKey());
        }
    }
}
