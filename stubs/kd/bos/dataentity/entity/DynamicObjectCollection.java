/*
 * Stand-in for the host platform's collection of data objects: a list of rows of one item type;
 * addNew appends a new row of that type.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final transient DynamicObjectType dynamicObjectType;

    public DynamicObjectCollection() {
        this(null);
    }

    public DynamicObjectCollection(DynamicObjectType dynamicObjectType) {
        this.dynamicObjectType = dynamicObjectType;
    }

    public DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType;
    }

    public DynamicObject addNew() {
        DynamicObject row = DynamicObject.withDefaults(dynamicObjectType);
        add(row);
        return row;
    }
}
