/*
 * Stand-in for the host platform's save service: saving writes the objects to the store, giving
 * new ids to headers and rows that have none; update writes only the properties the objects hold
 * onto the stored records.
 */
package kd.bos.servicehelper.operation;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            Store.save(object);
        }
        return objects;
    }

    public static void update(DynamicObject... objects) {
        for (DynamicObject object : objects) {
            DynamicObject stored = Store.find(object.getDynamicObjectType().getName(), object.getPkValue());
            if (stored == null) {
                Store.save(object);
                continue;
            }
            DynamicObject merged = Store.copy(stored, null, false);
            for (Map.Entry<String, Object> e : object.values().entrySet()) {
                merged.values().put(e.getKey(), e.getValue());
            }
            Store.save(merged);
        }
    }
}
