/*
 * Stand-in for the host platform's collection helpers (util package).
 */
package kd.bos.util;

import java.util.Collection;

public class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> items) {
        return items == null || items.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> items) {
        return !isEmpty(items);
    }
}
