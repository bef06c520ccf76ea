/*
 * Stand-in for the host platform's base-data property: a reference to a record of another
 * entity, held as that record.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {

    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        this(name, "basedata", baseEntityId);
    }

    protected BasedataProp(String name, String kind, String baseEntityId) {
        super(name, kind);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
