/*
 * Stand-in for the host platform's collection helpers (ORM package).
 */
package kd.bos.orm.util;

import java.util.Collection;

public class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> items) {
        return items == null || items.isEmpty();
    }
}
