/*
 * Compares the source and target values of one rule and returns the matched groups of source and
 * target ids. The returned list is mutable: the strategy appends its blank-value groups to it.
 */
package kd.fi.cas.compare.comparator;

import java.util.List;
import java.util.Set;

import kd.fi.cas.compare.data.ComparePropValue;
import kd.fi.cas.compare.data.CompareRule;
import kd.fi.cas.compare.result.CompareUnitResult;

public interface IComparator {

    List<CompareUnitResult> compare(Set<ComparePropValue> srcValList, Set<ComparePropValue> tarValList,
                                    CompareRule compareRule);
}
