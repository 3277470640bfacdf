package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform's class of this name: one in-memory cache per name, whose
 * entries expire after the seconds given to put.
 */
public class AppCache {

    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    public static IAppCache get(String name) {
        return CACHES.computeIfAbsent(name, k -> new MemoryCache());
    }

    private static class MemoryCache implements IAppCache {

        private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

        @Override
        public <T> T get(String key, Class<T> type) {
            Object[] entry = entries.get(key);
            if (entry == null || (Long) entry[1] < System.currentTimeMillis()) {
                return null;
            }
            return type.cast(entry[0]);
        }

        @Override
        public void put(String key, Object value, int timeoutSeconds) {
            entries.put(key, new Object[]{value, System.currentTimeMillis() + timeoutSeconds * 1000L});
        }
    }
}
