/*
 * Builds a DynamicObject whose type has exactly the added keys, each holding the value added with it.
 */
package kd.fi.cas.mock;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObjectMocker {

    /**
     * Insertion order is kept. Adding a key a second time replaces its value but keeps the key's
     * first position.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObjectMocker add(String key, Object value) {
        values.put(key, value);
        return this;
    }

    /**
     * Each call builds a new type and object from the current entries, so later adds do not add
     * properties to objects already returned. Each property is registered as "object" whatever the
     * value's class.
     */
    public DynamicObject getObject() {
        DynamicObjectType type = new DynamicObjectType("mock");
        for (String key : values.keySet()) {
            type.registerProperty(new DynamicProperty(key, "object"));
        }
        DynamicObject object = new DynamicObject(type);
        // Values are set only after every key is registered on the type the object was built from.
        values.forEach(object::set);
        return object;
    }
}
