/*
 * Stand-in for the host platform's data model of a bill form: a data model that can take a
 * pushed or drawn bill as its data.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IBillModel extends IDataModel {

    void push(DynamicObject dataEntity);
}
