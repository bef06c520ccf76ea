/*
 * The rules of one comparison scheme, applied together, and the id of the scheme that every
 * result of the group is tagged with.
 */
package kd.fi.cas.compare.data;

import java.util.List;

public class CompareRuleGroup {

    private final Long ruleId;
    private final List<CompareRule> compareRuleList;

    public CompareRuleGroup(List<CompareRule> compareRuleList) {
        this(null, compareRuleList);
    }

    public CompareRuleGroup(Long ruleId, List<CompareRule> compareRuleList) {
        this.ruleId = ruleId;
        this.compareRuleList = compareRuleList;
    }

    public Long getRuleId() {
        return ruleId;
    }

    public List<CompareRule> getCompareRuleList() {
        return compareRuleList;
    }
}
