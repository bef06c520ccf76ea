/*
 * One unit's result prepared for folding several units together: each target id maps to the
 * source ids the unit paired with it, and the weight is the number of those pairs.
 * StandardCompareStrategy sorts the models by weight, initialises the heaviest and intersects
 * each lighter model with the one above it, so the lightest ends with the pairs that every unit
 * kept. Its own groups whose pairs all survived are the entire-match groups, reported whole;
 * getFinalResult gives the surviving pairs outside them, per target.
 */
package kd.fi.cas.compare.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.fi.cas.compare.CompareUnit;

public class CompareUnitResultCalcModel {

    private final List<CompareUnitResult> unitResultList;
    private final Map<Object, Set<Object>> resultMap = new HashMap<>();
    private int weight;
    // target id -> source ids paired by this model and every heavier one
    private Map<Object, Set<Object>> intersectMap;

    private CompareUnitResultCalcModel(List<CompareUnitResult> unitResultList) {
        this.unitResultList = unitResultList;
        for (CompareUnitResult unitResult : unitResultList) {
            for (Object tarId : unitResult.getTarIdSet()) {
                resultMap.computeIfAbsent(tarId, t -> new HashSet<>()).addAll(unitResult.getSrcIdSet());
            }
        }
        for (Set<Object> srcIdSet : resultMap.values()) {
            weight += srcIdSet.size();
        }
    }

    public static List<CompareUnitResultCalcModel> fromUnitList(List<CompareUnit> compareUnitList) {
        List<CompareUnitResultCalcModel> modelList = new ArrayList<>(compareUnitList.size());
        for (CompareUnit unit : compareUnitList) {
            modelList.add(new CompareUnitResultCalcModel(unit.getResult()));
        }
        return modelList;
    }

    public int getWeight() {
        return weight;
    }

    public void initFirstModel() {
        intersectMap = resultMap;
    }

    public void intersection(CompareUnitResultCalcModel prevModel) {
        intersectMap = new HashMap<>();
        for (Map.Entry<Object, Set<Object>> entry : resultMap.entrySet()) {
            Set<Object> prevSrcIdSet = prevModel.intersectMap.get(entry.getKey());
            if (prevSrcIdSet != null) {
                Set<Object> srcIdSet = new HashSet<>(entry.getValue());
                srcIdSet.retainAll(prevSrcIdSet);
                intersectMap.put(entry.getKey(), srcIdSet);
            }
        }
    }

    public Set<CompareUnitResult> getEntireMatchedList() {
        Set<CompareUnitResult> entireMatchedSet = new HashSet<>();
        for (CompareUnitResult unitResult : unitResultList) {
            // A group that pairs nothing is no match.
            if (unitResult.getSrcIdSet().isEmpty() || unitResult.getTarIdSet().isEmpty()) {
                continue;
            }
            boolean entire = unitResult.getTarIdSet().stream().allMatch(tarId -> intersectMap.containsKey(tarId)
                    && intersectMap.get(tarId).containsAll(unitResult.getSrcIdSet()));
            if (entire) {
                entireMatchedSet.add(unitResult);
            }
        }
        return entireMatchedSet;
    }

    public Map<Object, Set<Object>> getFinalResult() {
        Map<Object, Set<Object>> finalResult = new HashMap<>();
        intersectMap.forEach((tarId, srcIdSet) -> finalResult.put(tarId, new HashSet<>(srcIdSet)));
        for (CompareUnitResult entireMatched : getEntireMatchedList()) {
            for (Object tarId : entireMatched.getTarIdSet()) {
                finalResult.get(tarId).removeAll(entireMatched.getSrcIdSet());
            }
        }
        return finalResult;
    }
}
