/*
 * Stand-in for the host platform's data range of a conversion rule: one condition, or with the
 * advanced range on, a list of conditions, read from a botp_crlist record.
 */
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class FilterPolicy {

    private final DynamicObject rule;

    FilterPolicy(DynamicObject rule) {
        this.rule = rule;
    }

    public boolean getAdvCondition() {
        return rule.getBoolean("advcondition");
    }

    public List<CRCondition> getConditionList() {
        List<CRCondition> conditions = new ArrayList<>();
        for (DynamicObject row : rule.getDynamicObjectCollection("advranges")) {
            conditions.add(condition(row.getString("condition")));
        }
        return conditions;
    }

    /** The simple range's condition, or null when the rule has none. */
    public CRCondition getCondition() {
        return condition(rule.getString("datarange"));
    }

    static CRCondition condition(String expression) {
        if (expression == null || expression.trim().isEmpty()) {
            return null;
        }
        CRCondition condition = new CRCondition();
        condition.setExpression(expression);
        return condition;
    }
}
