/*
 * Matches texts that contain one another, e.g. a memo "paid INV-1" and a bill number "INV-1": one
 * group per target holding that target id and every source whose text contains the target's text
 * or is contained in it. A target that no source matches gives a group with no source ids.
 */
package kd.fi.cas.compare.comparator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.fi.cas.compare.data.ComparePropValue;
import kd.fi.cas.compare.data.CompareRule;
import kd.fi.cas.compare.result.CompareUnitResult;

public class StrMatchComparator implements IComparator {

    @Override
    public List<CompareUnitResult> compare(Set<ComparePropValue> srcValList, Set<ComparePropValue> tarValList,
                                           CompareRule compareRule) {
        List<CompareUnitResult> result = new ArrayList<>(tarValList.size());
        for (ComparePropValue tarVal : tarValList) {
            String tarText = String.valueOf(tarVal.getData());
            CompareUnitResult group = new CompareUnitResult();
            group.getTarIdSet().add(tarVal.getId());
            for (ComparePropValue srcVal : srcValList) {
                String srcText = String.valueOf(srcVal.getData());
                if (srcText.contains(tarText) || tarText.contains(srcText)) {
                    group.getSrcIdSet().add(srcVal.getId());
                }
            }
            result.add(group);
        }
        return result;
    }
}
