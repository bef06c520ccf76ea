/*
 * Matches equal values: one group per distinct value of either side, holding the source and
 * target ids that carry it, so a value found on one side only gives a group with one empty set.
 */
package kd.fi.cas.compare.comparator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.fi.cas.compare.data.ComparePropValue;
import kd.fi.cas.compare.data.CompareRule;
import kd.fi.cas.compare.result.CompareUnitResult;

public class EqualComparator implements IComparator {

    @Override
    public List<CompareUnitResult> compare(Set<ComparePropValue> srcValList, Set<ComparePropValue> tarValList,
                                           CompareRule compareRule) {
        Map<Object, CompareUnitResult> groupMap = new LinkedHashMap<>();
        for (ComparePropValue srcVal : srcValList) {
            groupMap.computeIfAbsent(srcVal.getData(), d -> new CompareUnitResult()).getSrcIdSet().add(srcVal.getId());
        }
        for (ComparePropValue tarVal : tarValList) {
            groupMap.computeIfAbsent(tarVal.getData(), d -> new CompareUnitResult()).getTarIdSet().add(tarVal.getId());
        }
        return new ArrayList<>(groupMap.values());
    }
}
