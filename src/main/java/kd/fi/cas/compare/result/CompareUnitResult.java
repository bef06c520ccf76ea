/*
 * One group matched by one comparison unit: the source ids and the target ids that match each
 * other under the unit's rule. Either set may be empty, never null.
 */
package kd.fi.cas.compare.result;

import java.util.HashSet;
import java.util.Set;

public class CompareUnitResult {

    private Set<Object> srcIdSet = new HashSet<>();
    private Set<Object> tarIdSet = new HashSet<>();

    public CompareUnitResult() {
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
