/*
 * Part of the stand-in for the host platform: the one plain data model, over a DynamicObject.
 * Setting a value outside beginInit/endInit marks the model changed; a row index addresses the
 * row of the entry that declares the field.
 * A pushed bill's values replace the model's.
 */
package kd.bos.stub;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IBillModel;

public class Model implements IBillModel {

    private final DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean changed;
    private int initDepth;

    public Model(DynamicObject data) {
        this.data = data;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) data.getDataEntityType();
    }

    @Override
    public Object getValue(String name) {
        return data.get(name);
    }

    @Override
    public Object getValue(String name, int rowIndex) {
        return row(name, rowIndex).get(name);
    }

    /**
     * In this stub setValue only stores the value and marks the model changed. The host platform's
     * data model also raises a property-changed event to the form's listeners when a value is set,
     * and this stub never does.
     */
    @Override
    public void setValue(String name, Object value) {
        data.set(name, value);
        changed |= initDepth == 0;
    }

    @Override
    public void setValue(String name, Object value, int rowIndex) {
        row(name, rowIndex).set(name, value);
        changed |= initDepth == 0;
    }

    private DynamicObject row(String name, int rowIndex) {
        for (IDataEntityProperty p : data.getDataEntityType().getProperties()) {
            if (p instanceof DynamicCollectionProperty
                    && ((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType().getProperty(name) != null) {
                return data.getDynamicObjectCollection(p.getName()).get(rowIndex);
            }
        }
        throw new IllegalArgumentException("No entry declares " + name);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public boolean getDataChanged() {
        return changed;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth--;
    }

    @Override
    public void push(DynamicObject dataEntity) {
        data.values().clear();
        data.values().putAll(dataEntity.values());
    }
}
