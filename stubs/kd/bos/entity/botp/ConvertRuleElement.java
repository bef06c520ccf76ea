/*
 * Stand-in for the host platform's conversion rule, read from a botp_crlist record: its id,
 * whether it is enabled and the default, its run condition and its data range.
 */
package kd.bos.entity.botp;

import kd.bos.dataentity.entity.DynamicObject;

public class ConvertRuleElement {

    private final DynamicObject rule;

    public ConvertRuleElement(DynamicObject rule) {
        this.rule = rule;
    }

    public String getId() {
        return String.valueOf(rule.getPkValue());
    }

    public boolean isEnabled() {
        return rule.getBoolean("enabled");
    }

    public boolean isDefRule() {
        return rule.getBoolean("defrule");
    }

    /** The run condition, or null when the rule has none. */
    public CRCondition getRunCondition() {
        return FilterPolicy.condition(rule.getString("runcondition"));
    }

    public FilterPolicy getFilterPolicy() {
        return new FilterPolicy(rule);
    }
}
