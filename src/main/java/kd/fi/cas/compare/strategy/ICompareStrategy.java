/*
 * A way of matching source records to target records: takes the property columns of both sides
 * and returns the matched groups of source and target ids.
 */
package kd.fi.cas.compare.strategy;

import java.util.List;

import kd.fi.cas.compare.data.CompareData;
import kd.fi.cas.compare.result.CompareResult;

public interface ICompareStrategy {

    List<CompareResult> compare(List<CompareData> srcDataList, List<CompareData> tarDataList);
}
