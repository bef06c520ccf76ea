/*
 * Stand-in for the host platform's multi-base-data property: rows whose "fbasedataid" refers to a
 * record of the base entity.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends DynamicCollectionProperty {

    private final String baseEntityId;

    public MulBasedataProp(String name, DynamicObjectType itemType, String baseEntityId) {
        super(name, "mulbasedata", itemType);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
