/* 平台替身（stand-in）：集合工具。 */
package kd.bos.util;

import java.util.Collection;

/**
 * 集合判空。
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }
}
