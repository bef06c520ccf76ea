/*
 * Tests the compare engine that pairs target rows with source rows by property values.
 * CompareUnit.fromPropValList turns each rule into a unit holding the source and target values of
 * that rule's properties; a unit compares once and then drops those values.
 * StandardCompareStrategy runs a rule group over source and target columns; with several rules it
 * keeps, for each target, only the sources that every rule matched. The helpers build columns from
 * id/value pairs and render results as sorted "targets<-sources" text, so the assertions do not
 * depend on order.
 */
package kd.fi.cas.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.fi.cas.compare.data.CompareData;
import kd.fi.cas.compare.data.ComparePropValue;
import kd.fi.cas.compare.data.CompareRule;
import kd.fi.cas.compare.data.CompareRule.Symbol;
import kd.fi.cas.compare.data.CompareRuleGroup;
import kd.fi.cas.compare.result.CompareResult;
import kd.fi.cas.compare.strategy.StandardCompareStrategy;

public class CompareTest {

    /** A column from id, value pairs. */
    private static CompareData data(String propName, Object... idValues) {
        List<ComparePropValue> values = new ArrayList<>();
        for (int i = 0; i < idValues.length; i += 2) {
            values.add(new ComparePropValue(idValues[i], idValues[i + 1]));
        }
        return new CompareData(propName, values);
    }

    /**
     * Uses the same property name on both sides. The flags are nullMatch, then allNullMatch.
     */
    private static CompareRule rule(String prop, Symbol symbol, boolean nullMatch, boolean allNullMatch) {
        return new CompareRule(prop, prop, symbol, nullMatch, allNullMatch);
    }

    /** Results as sorted "targets<-sources" strings. */
    private static String render(List<CompareResult> results) {
        return results.stream().map(r -> show(r.getTarIdSet(), r.getSrcIdSet())).sorted().collect(Collectors.toList()).toString();
    }

    /**
     * TreeSets sort the ids, so the text is the same whatever order the result sets have.
     */
    private static String show(Set<Object> tarIdSet, Set<Object> srcIdSet) {
        return new TreeSet<>(tarIdSet) + "<-" + new TreeSet<>(srcIdSet);
    }

    private static Set<Object> ids(Set<ComparePropValue> values) {
        return values.stream().map(ComparePropValue::getId).collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    public void unitsFromDataPutStringMatchLast() {
        CompareRule memo = rule("memo", Symbol.STR_MATCH, false, false);
        CompareRule amount = new CompareRule("amount", "debit", Symbol.EQUAL, false, false);
        CompareRule name = rule("name", Symbol.STR_MATCH, false, false);
        List<CompareUnit> units = CompareUnit.fromPropValList(
                Arrays.asList(data("memo", "s1", "x"), data("amount", "s1", 5, "s2", 6)),
                Arrays.asList(data("debit", "t1", 5), data("amount", "t9", 5)),
                Arrays.asList(memo, amount, name));

        // The STR_MATCH rules (memo, name) are moved after the EQUAL rule and keep their own
        // relative order.
        assertEquals(3, units.size());
        assertSame(amount, units.get(0).getCompareRule());
        assertSame(memo, units.get(1).getCompareRule());
        assertSame(name, units.get(2).getCompareRule());
        assertEquals("[s1, s2]", ids(units.get(0).getSrcValList()).toString());
        // The target side is read from the rule's target property, debit, so t9 under amount is
        // ignored.
        assertEquals("[t1]", ids(units.get(0).getTarValList()).toString());
        // No column is named "name", so that unit has no value lists at all.
        assertNull(units.get(2).getSrcValList());
    }

    @Test
    public void unitComparesOnceAndReleasesItsValues() {
        List<CompareUnit> units = CompareUnit.fromPropValList(
                Collections.singletonList(data("amount", "s1", 5, "s2", 5, "s3", 7)),
                Collections.singletonList(data("amount", "t1", 5, "t2", 8)),
                Arrays.asList(rule("amount", Symbol.EQUAL, false, false), rule("amount", Symbol.EQUAL, false, false)));
        CompareUnit unit = units.get(0);

        String groups = unit.compare().stream().map(r -> show(r.getTarIdSet(), r.getSrcIdSet())).sorted()
                .collect(Collectors.toList()).toString();
        // A unit also reports values that found no match: s3 with no target and t2 with no source.
        // s1 and s2 both equal t1's 5.
        assertEquals("[[]<-[s3], [t1]<-[s1, s2], [t2]<-[]]", groups);
        assertTrue(unit.isComplete());
        // After comparing, the unit releases its value lists.
        assertNull(unit.getSrcValList());
        assertNull(unit.getTarValList());
        // A second compare throws CompareException, and the first result is kept.
        try {
            unit.compare();
            fail();
        } catch (CompareException e) {
            assertEquals(3, unit.getResult().size());
        }

        CompareUnit skipped = units.get(1);
        // A skipped unit has an empty result and does not count as complete.
        skipped.skip();
        assertTrue(skipped.getResult().isEmpty());
        assertFalse(skipped.isComplete());
    }

    @Test
    public void oneRuleMapsEachTargetToItsSources() {
        List<CompareData> src = Collections.singletonList(data("amount", 1, 100, 2, 100, 3, 50));
        List<CompareData> tar = Collections.singletonList(data("amount", 11, 100, 12, 60));
        List<CompareRule> rules = Collections.singletonList(rule("amount", Symbol.EQUAL, false, false));

        List<CompareResult> results = new StandardCompareStrategy(new CompareRuleGroup(7L, rules)).compare(src, tar);
        // Unlike a unit, the strategy reports only matches: source 3 (50) and target 12 (60) are
        // left out.
        assertEquals("[[11]<-[1, 2]]", render(results));
        // Each result carries the id of the rule group that produced it.
        assertEquals(Long.valueOf(7L), results.get(0).getRuleId());
        // With no rules, nothing matches.
        assertTrue(new StandardCompareStrategy(Collections.emptyList()).compare(src, tar).isEmpty());
    }

    @Test
    public void blankValuesMatchAsTheRuleSays() {
        List<CompareData> src = Collections.singletonList(data("memo", 1, "A", 2, " "));
        List<CompareData> tar = Collections.singletonList(data("memo", 11, "A", 12, null, 13, "B"));

        // With both flags off, the blank " " and null match nothing.
        assertEquals("[[11]<-[1]]", render(new StandardCompareStrategy(
                Collections.singletonList(rule("memo", Symbol.EQUAL, false, false))).compare(src, tar)));
        // allNullMatch pairs a blank with a blank, and " " counts as blank, so 12 gets 2.
        assertEquals("[[11]<-[1], [12]<-[2]]", render(new StandardCompareStrategy(
                Collections.singletonList(rule("memo", Symbol.EQUAL, false, true))).compare(src, tar)));
        // nullMatch lets a blank on one side match any value on the other: source 2 goes to 11 and
        // 13, and target 12 gets 1. Two blanks still do not match, so 12 does not get 2.
        assertEquals("[[11]<-[1, 2], [12]<-[1], [13]<-[2]]", render(new StandardCompareStrategy(
                Collections.singletonList(rule("memo", Symbol.EQUAL, true, false))).compare(src, tar)));
        // With both flags on, the blank-to-blank pair 12<-2 is added to the nullMatch results.
        assertEquals("[[11]<-[1, 2], [12]<-[1, 2], [13]<-[2]]", render(new StandardCompareStrategy(
                Collections.singletonList(rule("memo", Symbol.EQUAL, true, true))).compare(src, tar)));
    }

    @Test
    public void severalRulesKeepOnlyPairsEveryRuleMatches() {
        // By amount, 11 and 12 each match sources 1 and 2. By memo, only the source text that
        // contains the target text matches, as "INV-1" within "paid INV-1". Each target keeps the
        // intersection, so 11 gets only 1 and 12 only 2.
        List<CompareData> src = Arrays.asList(data("amount", 1, 100, 2, 100, 3, 70),
                data("memo", 1, "paid INV-1", 2, "paid INV-2", 3, "paid INV-3"));
        List<CompareData> tar = Arrays.asList(data("amount", 11, 100, 12, 100, 13, 70),
                data("memo", 11, "INV-1", 12, "INV-2", 13, ""));

        // 13 matches 3 by amount, but its memo is blank and blanks do not match here.
        assertEquals("[[11]<-[1], [12]<-[2]]", render(new StandardCompareStrategy(Arrays.asList(
                rule("memo", Symbol.STR_MATCH, false, false), rule("amount", Symbol.EQUAL, false, false)))
                .compare(src, tar)));
        // Here the blank memo of 13 matches every source, and the amount then leaves only 3.
        assertEquals("[[11]<-[1], [12]<-[2], [13]<-[3]]", render(new StandardCompareStrategy(Arrays.asList(
                rule("memo", Symbol.STR_MATCH, true, false), rule("amount", Symbol.EQUAL, false, false)))
                .compare(src, tar)));

        // A group that every rule matches whole is reported whole.
        List<CompareData> same = Arrays.asList(data("amount", 1, 100, 2, 100), data("memo", 1, "X", 2, "X"));
        assertEquals("[[1, 2]<-[1, 2]]", render(new StandardCompareStrategy(Arrays.asList(
                rule("amount", Symbol.EQUAL, false, false), rule("memo", Symbol.EQUAL, false, false))).compare(same, same)));
    }
}
