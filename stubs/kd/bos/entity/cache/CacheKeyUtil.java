package kd.bos.entity.cache;

/**
 * Stand-in for the host platform's class of this name. The stand-in serves a single account.
 */
public class CacheKeyUtil {

    public static String getAcctId() {
        return "default";
    }
}
