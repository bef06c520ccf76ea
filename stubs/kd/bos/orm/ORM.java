/*
 * Stand-in for the host platform's ORM: turns a data set into plain data objects whose type has
 * one property per column.
 */
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
        String[] names = dataSet.getRowMeta().getFieldNames();
        DynamicObjectType type = new DynamicObjectType("plain");
        for (String name : names) {
            type.registerProperty(new DynamicProperty(name, "object"));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(type);
        for (Row row : dataSet) {
            DynamicObject object = new DynamicObject(type);
            for (String name : names) {
                object.set(name, row.get(name));
            }
            rows.add(object);
        }
        return rows;
    }
}
