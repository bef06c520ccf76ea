/*
 * Stand-in for the host platform's property of a dynamic type: a name, the type that owns it and
 * the kind of value it holds (text, amount, date, bool, ...) as declared in the entity files.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final String kind;
    private DynamicObjectType parent;

    public DynamicProperty(String name, String kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }
}
