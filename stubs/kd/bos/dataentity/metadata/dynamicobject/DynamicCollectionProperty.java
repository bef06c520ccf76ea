/*
 * Stand-in for the host platform's collection property: a property whose value is a
 * DynamicObjectCollection of rows of the item type (entries, sub-entries, multi-basedata items).
 */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicCollectionProperty extends DynamicProperty {

    public DynamicObjectType _collectionItemPropertyType;

    public DynamicCollectionProperty(String name, String kind, DynamicObjectType itemType) {
        super(name, kind);
        this._collectionItemPropertyType = itemType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return _collectionItemPropertyType;
    }
}
