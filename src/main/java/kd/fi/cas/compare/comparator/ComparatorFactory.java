/*
 * Gives the comparator for a rule's operator: STR_MATCH compares by text containment, EQUAL by
 * equal values. The comparators hold no state, so one instance of each serves every rule.
 */
package kd.fi.cas.compare.comparator;

import kd.fi.cas.compare.data.CompareRule;

public class ComparatorFactory {

    private static final IComparator EQUAL = new EqualComparator();
    private static final IComparator STR_MATCH = new StrMatchComparator();

    private ComparatorFactory() {
    }

    public static IComparator getComparator(CompareRule rule) {
        return rule.getSymbol() == CompareRule.Symbol.STR_MATCH ? STR_MATCH : EQUAL;
    }
}
