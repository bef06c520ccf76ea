/*
 * Stand-in for the host platform's data model of a form: the data object behind the form, values
 * of its fields and entry rows, and whether it has changed.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IDataModel {

    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();

    Object getValue(String name);

    Object getValue(String name, int rowIndex);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int rowIndex);

    DynamicObjectCollection getEntryEntity(String entryKey);

    int getEntryCurrentRowIndex(String entryKey);

    boolean getDataChanged();

    void setDataChanged(boolean changed);

    void beginInit();

    void endInit();
}
