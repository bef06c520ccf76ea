/*
 * Stand-in for the host platform's row model of a formula: the entity whose fields the formula
 * reads. The stand-in's evaluator reads the fields by name, so it keeps nothing.
 */
package kd.bos.entity.formula;

import kd.bos.entity.MainEntityType;

public class RowDataModel {

    public RowDataModel(String entityName, MainEntityType entityType) {
        // the stand-in's evaluator needs nothing of the entity
    }
}
