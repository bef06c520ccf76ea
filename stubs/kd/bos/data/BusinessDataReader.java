/*
 * Stand-in for the host platform's data reader: loadRefence reads every reference of the given
 * objects (and of their entry rows) from the store now.
 */
package kd.bos.data;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class BusinessDataReader {

    private BusinessDataReader() {
    }

    public static void loadRefence(Object[] objects, DynamicObjectType type) {
        for (Object object : objects) {
            DynamicObject data = (DynamicObject) object;
            for (String name : data.values().keySet().toArray(new String[0])) {
                Object value = data.get(name);
                if (value instanceof DynamicObjectCollection) {
                    loadRefence(((DynamicObjectCollection) value).toArray(), null);
                }
            }
        }
    }

    /** The same for a type given as its interface. */
    public static void loadRefence(Object[] objects, IDataEntityType type) {
        loadRefence(objects, (DynamicObjectType) null);
    }
}
