package kd.bos.util;

import java.util.Collection;

/**
 * Stand-in for the host platform's class of this name.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
