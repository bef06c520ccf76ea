/*
 * Matches source records to target records under a group of compare rules and reports which source
 * ids belong with each target id. compare walks the per-rule units in order. For each unit it sets
 * blank values aside and turns them into extra match groups as the rule's null options direct,
 * narrows the unit to ids the previous unit already matched, runs or skips it, and appends the
 * null groups to its result. revertResult then folds every unit result into one CompareResult per
 * target id, plus any entire-match groups, all tagged with the group's rule id.
 */
package kd.fi.cas.compare.strategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.cas.compare.CompareUnit;
import kd.fi.cas.compare.data.CompareData;
import kd.fi.cas.compare.data.ComparePropValue;
import kd.fi.cas.compare.data.CompareRule;
import kd.fi.cas.compare.data.CompareRuleGroup;
import kd.fi.cas.compare.result.CompareResult;
import kd.fi.cas.compare.result.CompareUnitResult;
import kd.fi.cas.compare.result.CompareUnitResultCalcModel;
import kd.fi.cas.util.EmptyUtil;

public class StandardCompareStrategy implements ICompareStrategy {

    private static final Log LOGGER = LogFactory.getLog(StandardCompareStrategy.class);

    private List<CompareRule> ruleList;

    private CompareRuleGroup ruleGroup;

    /**
     * Wraps the list in a CompareRuleGroup so both constructors leave ruleGroup set, which compare
     * and revertResult both read.
     */
    public StandardCompareStrategy(List<CompareRule> ruleList) {
        this.ruleList = ruleList;
        this.ruleGroup = new CompareRuleGroup(ruleList);
    }

    public StandardCompareStrategy(CompareRuleGroup ruleGroup) {
        this.ruleGroup = ruleGroup;
    }

    /**
     * Units are handled strictly in the order fromPropValList returns them, because each one is
     * narrowed by the one before it, so reordering changes the matches; with no units the result
     * is an empty list.
     */
    @Override
    public List<CompareResult> compare(List<CompareData> srcDataList, List<CompareData> tarDataList) {
        // 分组比较
        List<CompareUnit> compareUnitList = CompareUnit.fromPropValList(srcDataList, tarDataList, ruleGroup.getCompareRuleList());
        // 依次用前一单元的结果缩小比较范围
        CompareUnit prevUnit = null;
        for (int i = 0; i < compareUnitList.size(); i++) {
            CompareUnit unit = compareUnitList.get(i);
            // A value counts as blank when it is null or a String that is empty after trim, e.g. "
            // "; other types, such as a numeric 0, are never treated as blank.
            List<ComparePropValue> srcNullDataList = unit.getSrcValList().stream()
                    .filter(o -> o.getData() == null ||
                            (o.getData() instanceof String && ((String) o.getData()).trim().length() == 0))
                    .collect(Collectors.toList());

            List<ComparePropValue> tarNullDataList = unit.getTarValList().stream()
                    .filter(o -> o.getData() == null ||
                            (o.getData() instanceof String && ((String) o.getData()).trim().length() == 0))
                    .collect(Collectors.toList());

            // Holds the null-driven match groups for this unit; they never go through unit.compare
            // and are appended to the unit's result only after it runs.
            List<CompareUnitResult> nullMatchResultList = new ArrayList<>();
            // null匹配
            CompareRule rule = unit.getCompareRule();
            if(rule.isNullMatch()){
                if(rule.isAllNullMatch()){
                    // All-null mode pairs every source value, blanks included, with the blank
                    // targets, and the blank sources with every target, so blank-to-blank ids
                    // appear in both groups.
                    addNullMatchData(unit.getSrcValList(), tarNullDataList, nullMatchResultList, srcNullDataList, unit.getTarValList());
                } else{
                    //分组前先移除
                    Set<ComparePropValue> srcValList = new HashSet<ComparePropValue>(unit.getSrcValList());
                    Set<ComparePropValue> tarValList = new HashSet<ComparePropValue>(unit.getTarValList());
                    srcNullDataList.forEach(srcValList::remove);
                    tarNullDataList.forEach(tarValList::remove);
                    addNullMatchData(srcValList, tarNullDataList, nullMatchResultList, srcNullDataList, tarValList);
                }
            }else{
                //当没有设置null匹配，并且设置项数据全部为null时，作为全匹配处理（否则会漏匹）
                if(rule.isAllNullMatch() && !srcNullDataList.isEmpty() && !tarNullDataList.isEmpty()){
                    CompareUnitResult nullMatchResult = new CompareUnitResult();
                    nullMatchResult.setSrcIdSet(srcNullDataList.stream().map(ComparePropValue::getId)
                            .collect(Collectors.toSet()));
                    nullMatchResult.setTarIdSet(tarNullDataList.stream().map(ComparePropValue::getId)
                            .collect(Collectors.toSet()));
                    nullMatchResultList.add(nullMatchResult);
                }
            }

            // Blanks leave the unit for good, so unit.compare sees only real values and their
            // matches exist only in nullMatchResultList.
            unit.getSrcValList().removeAll(srcNullDataList);
            unit.getTarValList().removeAll(tarNullDataList);
            // 算两个单元间的交集
            if (prevUnit != null) {
                // A source survives only if a previous group paired it with at least one target;
                // groups with an empty target set do not count. Null groups were appended to the
                // previous result, so null-matched ids carry forward too.
                Set<Object> prevMatchedSrcIdSet = prevUnit
                        .getResult()
                        .stream()
                        .filter((r -> !r.getTarIdSet().isEmpty()))
                        .map(CompareUnitResult::getSrcIdSet)
                        .flatMap(Collection::stream)
                        .collect(Collectors.toSet());
                Set<ComparePropValue> remainSrcValList = unit.getSrcValList();
                // Math.max keeps the capacity at least 1, since the sum goes negative when the
                // previous unit matched more ids than this unit holds, and ArrayList rejects a
                // negative capacity.
                List<ComparePropValue> removeSrcList = new ArrayList<>(Math.max((remainSrcValList.size() + srcNullDataList.size() - prevMatchedSrcIdSet.size()), 1));
                // Removal waits until after the loop so the set is not changed while iterated.
                // Example: previous matched sources {1,2}, this unit holds 1 and 3, so 3 is
                // dropped.
                for (ComparePropValue srcVal : remainSrcValList) {
                    if (!prevMatchedSrcIdSet.contains(srcVal.getId())) {
                        removeSrcList.add(srcVal);
                    }
                }
                remainSrcValList.removeAll(removeSrcList);

                // Targets survive if any previous group lists them, without the non-empty check
                // applied to sources.
                Set<Object> prevTarIdSet = prevUnit
                        .getResult()
                        .stream()
                        .map(CompareUnitResult::getTarIdSet)
                        .flatMap(Collection::stream)
                        .collect(Collectors.toSet());
                Set<ComparePropValue> remainTarValList = unit.getTarValList();
                List<ComparePropValue> removeTarList = new ArrayList<>(Math.max((remainTarValList.size() + tarNullDataList.size() - prevTarIdSet.size()), 1));
                for (ComparePropValue tarVal : remainTarValList) {
                    if (!prevTarIdSet.contains(tarVal.getId())) {
                        removeTarList.add(tarVal);
                    }
                }
                remainTarValList.removeAll(removeTarList);
            }

            // If narrowing emptied either side there is nothing to pair, so skip is called instead
            // of compare.
            if (unit.getTarValList().size() > 0 && unit.getSrcValList().size() > 0) {
                unit.compare();
            } else {
                unit.skip();
            }

            // Adding null groups after compare or skip puts them into the result that the next
            // unit narrows against and that revertResult folds.
            unit.getResult().addAll(nullMatchResultList);
            prevUnit = unit;
        }
        return revertResult(compareUnitList);
    }

    /**
     * 增加null数据(单设置方案无法对null进行匹配，需要排除null)
     * 将排除完成的null数据作为一组数据添加到结果中。具体分配在{@link #revertResult}
     */
    private void addNullMatchData(Set<ComparePropValue> srcValList, List<ComparePropValue> tarNullDataList,
                                  List<CompareUnitResult> nullMatchResultList, List<ComparePropValue> srcNullDataList,
                                  Set<ComparePropValue> tarValList) {
        // Each pairing is recorded only when both of its sides are non-empty, so a unit without
        // blanks gets no null groups.
        if(!EmptyUtil.isEmpty(tarNullDataList) && !EmptyUtil.isEmpty(srcValList)){
            CompareUnitResult nullMatchResult = new CompareUnitResult();
            nullMatchResult.setSrcIdSet(srcValList.stream().map(ComparePropValue::getId).collect(Collectors.toSet()));
            nullMatchResult.setTarIdSet(tarNullDataList.stream().map(ComparePropValue::getId)
                    .collect(Collectors.toSet()));
            nullMatchResultList.add(nullMatchResult);
        }

        if(!EmptyUtil.isEmpty(srcNullDataList) && !EmptyUtil.isEmpty(tarValList)){
            CompareUnitResult nullMatchResult2 = new CompareUnitResult();
            nullMatchResult2.setSrcIdSet(srcNullDataList.stream().map(ComparePropValue::getId)
                    .collect(Collectors.toSet()));
            nullMatchResult2.setTarIdSet(tarValList.stream().map(ComparePropValue::getId).collect(Collectors.toSet()));
            nullMatchResultList.add(nullMatchResult2);
        }
    }

    /**
     * With one unit, each target id maps to the union of sources from every group naming it:
     * groups src {1,2}/tar {a,b} and src {3}/tar {a} give a→{1,2,3} and b→{1,2}.
     */
    private List<CompareResult> revertResult(List<CompareUnit> compareUnitList) {
        Map<Object, Set<Object>> remainResultMap;
        //存储全匹配的数据，不参与计算，但是，需要加入所有结果
        Set<CompareUnitResult> allMatchedResultList = null;

        if (compareUnitList.size() == 1) {
            remainResultMap = new HashMap<>();
            List<CompareUnitResult> unitResultList = compareUnitList.get(0).getResult();
            for (CompareUnitResult unitResult : unitResultList) {
                for (Object tarId : unitResult.getTarIdSet()) {
                    Set<Object> srcIdSet = remainResultMap.computeIfAbsent(tarId, t -> new HashSet<>());
                    srcIdSet.addAll(unitResult.getSrcIdSet());
                }
            }
        } else if (compareUnitList.size() > 1) {
            List<CompareUnitResultCalcModel> calcModelList = CompareUnitResultCalcModel.fromUnitList(compareUnitList);
            // The map starts empty and takes only the lightest model's final result; the weight
            // sort only fixes the intersection order.
            remainResultMap = new HashMap<>();

            calcModelList.sort(Comparator.comparingInt(CompareUnitResultCalcModel::getWeight));
            // Walks from highest weight to lowest: the heaviest model is initialised, each lighter
            // one intersects with the one just above it, and the lightest supplies the final map
            // and the entire-match groups.
            for (int i = calcModelList.size() - 1; i >= 0; i--) {
                CompareUnitResultCalcModel currModel = calcModelList.get(i);
                if (i == calcModelList.size() - 1) {
                    currModel.initFirstModel();
                } else {
                    CompareUnitResultCalcModel prevModel = calcModelList.get(i + 1);
                    currModel.intersection(prevModel);
                }
                if (i == 0) {
                    allMatchedResultList = currModel.getEntireMatchedList();
                    remainResultMap.putAll(currModel.getFinalResult());
                }
            }
        } else {
            remainResultMap = new HashMap<>();
        }
        List<CompareResult> finalResult = new ArrayList<>(remainResultMap.size());
        for (Map.Entry<Object, Set<Object>> entry : remainResultMap.entrySet()) {
            // Targets left with no sources are dropped; every other target yields its own
            // CompareResult holding that single target id.
            if (entry.getValue().size() == 0) {
                continue;
            }
            CompareResult result = new CompareResult();
            Set<Object> tarIdSet = new HashSet<>();
            tarIdSet.add(entry.getKey());
            result.setRuleId(ruleGroup.getRuleId());
            result.setTarIdSet(tarIdSet);
            result.setSrcIdSet(entry.getValue());
            finalResult.add(result);
        }
        //add 全匹配数据
        if(allMatchedResultList != null){
            for (CompareUnitResult allMatchResult : allMatchedResultList) {
                // Entire-match groups are emitted whole, possibly with several targets, and only
                // when both id sets are non-empty.
                if (allMatchResult.getSrcIdSet().size() != 0 && allMatchResult.getTarIdSet().size() != 0) {
                    CompareResult result = new CompareResult();
                    result.setTarIdSet(allMatchResult.getTarIdSet());
                    result.setSrcIdSet(allMatchResult.getSrcIdSet());
                    result.setRuleId(ruleGroup.getRuleId());
                    finalResult.add(result);
                }

            }
        }

        return finalResult;
    }
}
