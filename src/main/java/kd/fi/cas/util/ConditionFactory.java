/*
 * Tests a conversion-rule condition on a bill, the way CasHelper.isMatchCondition does: the
 * condition's filter rows (FilterBuilder) and its formula make one expression, which the formula
 * engine evaluates on the bill flattened to the fields the expression names. An empty condition
 * matches every bill. Evaluation errors are thrown to the caller.
 */
package kd.fi.cas.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.formula.ExpressionParameter;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.formula.FormulaEngine;

public class ConditionFactory {

    private MainEntityType entityType;
    private String expression = "";

    /** Prepares the condition for bills of the source entity. */
    public void init(CRCondition condition, String srcEntityNumber) {
        entityType = EntityMetadataCache.getDataEntityType(srcEntityNumber);
        expression = condition.buildFullFormula(entityType);
    }

    /** The field names the condition reads. */
    public Set<String> getAllFields(CRCondition condition) {
        return vars(condition.buildFullFormula(entityType));
    }

    private Set<String> vars(String formula) {
        return new ExpressionParameter(formula, new RowDataModel(entityType.getName(), entityType)).getBOSExpression().getVars();
    }

    /** An object holding only the given fields of the bill, multilingual values as their local text. */
    public DynamicObject convertToPlainObject(DynamicObject bill, Set<String> fields) {
        DynamicObject plain = new DynamicObject(new DynamicObjectType(entityType.getName()));
        for (String field : fields) {
            Object value = bill.get(field);
            plain.set(field, value instanceof OrmLocaleValue ? ((OrmLocaleValue) value).getLocaleValue() : value);
        }
        return plain;
    }

    /** Whether the flattened bill meets the condition given to init. */
    public boolean isMatchCondition(DynamicObject plainObject) {
        if (expression.trim().isEmpty()) {
            return true;
        }
        Map<String, Object> params = new HashMap<>(16);
        for (String field : vars(expression)) {
            params.put(field, plainObject.get(field));
        }
        return (Boolean) FormulaEngine.execExcelFormula(expression, params);
    }
}
