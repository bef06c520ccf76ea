/*
 * Metadata helpers of the library.
 */
package kd.fi.cas.util;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityMetadataUtils {

    private EntityMetadataUtils() {
    }

    /**
     * Whether the type declares a property of that name.
     */
    public static boolean containsProperty(DynamicObjectType type, String name) {
        return type != null && type.getProperties().containsKey(name);
    }
}
