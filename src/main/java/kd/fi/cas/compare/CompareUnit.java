/*
 * Pairs one comparison rule with its source and target value sets and the comparator chosen for
 * that rule. fromPropValList builds one unit per rule from the property data, placing string-match
 * units after all others. compare runs the comparator once, drops both value sets and marks the
 * unit complete. After that, only getResult gives the outcome, and a second compare call throws.
 */
package kd.fi.cas.compare;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.cas.compare.comparator.ComparatorFactory;
import kd.fi.cas.compare.comparator.IComparator;
import kd.fi.cas.compare.data.CompareData;
import kd.fi.cas.compare.data.ComparePropValue;
import kd.fi.cas.compare.data.CompareRule;
import kd.fi.cas.compare.result.CompareUnitResult;

public class CompareUnit {

    private IComparator comparator;
    private CompareRule compareRule;
    private Set<ComparePropValue> srcValList;// src值list
    private Set<ComparePropValue> tarValList;// tar值list
    private boolean isComplete;
    private List<CompareUnitResult> result;

    public CompareUnit() {
    }

    public CompareUnit(IComparator comparator, CompareRule compareRule, Set<ComparePropValue> srcValList,
                       Set<ComparePropValue> tarValList) {
        this.comparator = comparator;
        this.compareRule = compareRule;
        this.srcValList = srcValList;
        this.tarValList = tarValList;
    }

    /**
     * 执行比较, 在比较完成后将直接释放tarValList和srcValList, 只保留result结果
     *
     * @return
     */
    public List<CompareUnitResult> compare() {
        // A repeat call throws because the value sets were already set to null by the first run.
        if (isComplete) {
            throw new CompareException(ResManager.loadKDString("已完成匹配并释放资源, 请直接调用getResult方法返回结果",
                    "CompareUnit_0", "fi-cas-common",
                    new Object[0]));
        }
        result = this.comparator.compare(this.srcValList, this.tarValList, this.compareRule);
        // Clearing the sets frees the input data once the result is kept. After this,
        // getSrcValList and getTarValList return null.
        this.tarValList = null;
        this.srcValList = null;
        this.isComplete = true;
        return result;
    }

    /**
     * 跳过本次匹配, 结果置为空列表
     */
    public void skip() {
        // skip does not set isComplete, so a later compare call would still run and replace this
        // empty result.
        this.result = new ArrayList<>();
    }


    public static List<CompareUnit> fromPropValList(List<CompareData> srcDataList,
                                                    List<CompareData> tarDataList, List<CompareRule> ruleList) {
        List<CompareUnit> result = new ArrayList<>(ruleList.size());
        // String-match units are held apart and appended at the end.
        List<CompareUnit> strMatchCompareUnit = new ArrayList<>(2);
        for (CompareRule rule : ruleList) {
            CompareUnit unit = new CompareUnit();
            // 遍历获得当前比对规则所对应的srcDataList
            for (CompareData srcData : srcDataList) {
                // If several CompareData share the source property name, the last one wins. If
                // none matches, the set stays null and compare passes null to the comparator.
                if (srcData.getPropName().equals(rule.getPropNameSrc())) {
                    // 获得set
                    unit.setSrcValList(new HashSet<>(srcData.getPropValues()));
                }
            }
            // 遍历获得当前比对规则所对应的tarDataList
            for (CompareData tarData : tarDataList) {
                if (tarData.getPropName().equals(rule.getPropNameTgt())) {
                    // 获得set
                    unit.setTarValList(new HashSet<>(tarData.getPropValues()));
                }
            }
            // 设置对应的比对处理器
            unit.setComparator(ComparatorFactory.getComparator(rule));
            unit.setCompareRule(rule);
            // 字符串匹配规则放到最后
            if (rule.getSymbol() == CompareRule.Symbol.STR_MATCH) {
                // Relative order is kept inside each group. For example, rules [STR_MATCH a, other
                // b, STR_MATCH c] give units in the order b, a, c.
                strMatchCompareUnit.add(unit);
            } else {
                result.add(unit);
            }
        }
        result.addAll(strMatchCompareUnit);
        return result;
    }

    public List<CompareUnitResult> getResult() {
        // This is null until compare or skip has run.
        return result;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public IComparator getComparator() {
        return comparator;
    }

    public void setComparator(IComparator comparator) {
        this.comparator = comparator;
    }

    public Set<ComparePropValue> getSrcValList() {
        return srcValList;
    }

    public void setSrcValList(Set<ComparePropValue> srcValList) {
        this.srcValList = srcValList;
    }

    public Set<ComparePropValue> getTarValList() {
        return tarValList;
    }

    public void setTarValList(Set<ComparePropValue> tarValList) {
        this.tarValList = tarValList;
    }

    public CompareRule getCompareRule() {
        return compareRule;
    }

    public void setCompareRule(CompareRule compareRule) {
        this.compareRule = compareRule;
    }
}
