package kd.bos.entity.cache;

/**
 * Stand-in for the host platform's interface of this name.
 */
public interface IAppCache {

    <T> T get(String key, Class<T> type);

    void put(String key, Object value, int timeoutSeconds);
}
