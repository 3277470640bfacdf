/*
 * Treats null, empty collections and empty maps as empty; anything else, including an empty string
 * or array, counts as non-empty.
 */
package kd.mpscmm.msbd.common.utils;

import java.util.Collection;
import java.util.Map;

/**
 * 通用工具
 */
public class CommonUtils {

    /**
     * 方法描述：判断对象是否为空：null、空集合或空Map均视为空。
     */
    public static boolean isNull(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        return obj instanceof Map && ((Map<?, ?>) obj).isEmpty();
    }
}
