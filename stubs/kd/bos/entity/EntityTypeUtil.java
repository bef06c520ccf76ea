/*
 * Stand-in for the host platform's entity type helper: the filterable fields of an entity, header
 * and entry fields alike (pks aside); a base-data field is filtered by its number ("org.number").
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public class EntityTypeUtil {

    public List<FilterField> getFilterFields(MainEntityType type) {
        List<FilterField> fields = new ArrayList<>();
        collect(type, "", fields);
        return fields;
    }

    private static void collect(DynamicObjectType type, String prefix, List<FilterField> fields) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                collect(((EntryProp) p).getDynamicCollectionItemPropertyType(), prefix + p.getName() + ".", fields);
            } else if (!(p instanceof DynamicCollectionProperty) && !"id".equals(p.getName())) {
                String name = p instanceof BasedataProp ? p.getName() + ".number" : p.getName();
                fields.add(new FilterField(name, prefix + name));
            }
        }
    }
}
