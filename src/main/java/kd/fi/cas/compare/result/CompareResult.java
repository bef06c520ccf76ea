/*
 * One final match of a comparison: the target ids, the source ids that belong with them, and the
 * id of the rule group that produced it.
 */
package kd.fi.cas.compare.result;

import java.util.Set;

public class CompareResult {

    private Long ruleId;
    private Set<Object> srcIdSet;
    private Set<Object> tarIdSet;

    public CompareResult() {
    }

    public Long getRuleId() {
        return ruleId;
    }

    public void setRuleId(Long ruleId) {
        this.ruleId = ruleId;
    }

    public Set<Object> getSrcIdSet() {
        return srcIdSet;
    }

    public void setSrcIdSet(Set<Object> srcIdSet) {
        this.srcIdSet = srcIdSet;
    }

    public Set<Object> getTarIdSet() {
        return tarIdSet;
    }

    public void setTarIdSet(Set<Object> tarIdSet) {
        this.tarIdSet = tarIdSet;
    }
}
