/*
 * Evaluates one formula on a data object: each variable of the formula is read from the object
 * through its property in the given map (or by its name), and a null result gives the default.
 */
package kd.fi.cas.builder;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.formula.FormulaEngine;

public class FormulaGetHandle<T> {

    private final String formula;
    private final T defaultValue;

    public FormulaGetHandle(ISingleTaskContext context, String formula, T defaultValue) {
        this.formula = formula;
        this.defaultValue = defaultValue;
    }

    @SuppressWarnings("unchecked")
    public T GetVchFldValue(Map<String, DynamicProperty> properties, DynamicObject data, Map<String, Object> extraValues) {
        Map<String, Object> values = new HashMap<>();
        for (String variable : FormulaEngine.extractVariables(formula)) {
            DynamicProperty property = properties.get(variable);
            values.put(variable, data.get(property == null ? variable : property.getName()));
        }
        if (extraValues != null) {
            values.putAll(extraValues);
        }
        Object value = FormulaEngine.execExcelFormula(formula, values);
        return value == null ? defaultValue : (T) value;
    }
}
