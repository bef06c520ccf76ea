/*
 * Stand-in for the host platform's entity type: a dynamic type read from the declared entity
 * files, for the bill header and its entry rows alike.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {

    public EntityType(String name) {
        super(name);
    }
}
