/*
 * A DynamicObjectCollection whose addNew builds an item through DynamicObjectMocker, gives it
 * exactly the configured keys with each value set to null, and appends it.
 */
package kd.fi.cas.mock;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 模拟DynamicObjectCollection
 * <pre>
 *     DynamicObjectCollectionMocker transEntryKeys = new DynamicObjectCollectionMocker(this.entryKeys);
 *     for (DynamicObject item : billEntry) {
 *          DynamicObject transItem = transEntryKeys.addNew();
 *      }
 * </pre>
 *
 */
public class DynamicObjectCollectionMocker extends DynamicObjectCollection {

    private Set<String> entryKeys;

    /**
     * The key set is kept by reference and read on every addNew, so later changes to it affect
     * items created afterwards.
     */
    public DynamicObjectCollectionMocker(Set<String> entryKeys) {
        this.entryKeys = entryKeys;
    }

    @Override
    public DynamicObject addNew() {
        DynamicObjectMocker dynamicObjectMocker = new DynamicObjectMocker();
        for (String entryKey : entryKeys) {
            dynamicObjectMocker.add(entryKey, null);
        }
        DynamicObject item = dynamicObjectMocker.getObject();
        super.add(item);
        return item;
    }
}
