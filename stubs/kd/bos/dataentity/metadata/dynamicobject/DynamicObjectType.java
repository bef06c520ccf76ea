/*
 * Stand-in for the host platform's dynamic type: a named list of properties. Every type has the
 * primary key "id"; an entry row type knows the type that holds it.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private DynamicObjectType parent;

    public DynamicObjectType(String name) {
        this.name = name;
        registerProperty(new DynamicProperty("id", "long"));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    /** A new data object of this type, its declared fields at their empty values. */
    public Object createInstance() {
        return kd.bos.dataentity.entity.DynamicObject.withDefaults(this);
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    public void registerProperty(DynamicProperty property) {
        IDataEntityProperty old = properties.get(property.getName());
        if (old != null) {
            properties.remove(old);
        }
        property.setParent(this);
        properties.add(property);
        if (property instanceof DynamicCollectionProperty) {
            ((DynamicCollectionProperty) property)._collectionItemPropertyType.parent = this;
        }
    }

    /** The properties written when an object of the type is serialised: all declared ones. */
    public DataEntityPropertyCollection getJsonSerializerProperties() {
        return properties;
    }
}
