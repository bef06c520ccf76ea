/*
 * Small DataSet utilities: splitting by filter expressions, making several copies of one DataSet,
 * building empty DataSets from row metadata, caching a DataSet to get its cache id, and a
 * null-tolerant emptiness check and close.
 */
package kd.fi.cas.helper;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.Algo;
import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.AbstractDataSet;
import kd.fi.cas.dataset.SplitByFilterExtDataSetBuilder;

public class DataSetHelper {

    /**
     * 拷贝2份
     */
    private static final int DEFAULT_COPIES = 2;

    /**
     * For an AbstractDataSet, checkClosed runs before the split is built, so a closed source fails
     * here. The split itself is delegated to SplitByFilterExtDataSetBuilder.
     */
    public static DataSet[] splitByFilter(DataSet dataSet, String[] filterExprs, Map<String, Object> params, boolean includeOthers) {
        if(dataSet instanceof AbstractDataSet)
            ((AbstractDataSet)dataSet).checkClosed();
        return new SplitByFilterExtDataSetBuilder(dataSet, filterExprs, params, includeOthers).split();
    }

    /**
     * dataSet拷贝为 DEFAULT_COPIES 份
     *
     * @param srcDs 原 dataSet
     * @return 拷贝后多个 dataSet
     */
    public static DataSet[] copy(final DataSet srcDs) {
        return copy(srcDs, DEFAULT_COPIES);
    }

    /**
     * Every filter expression is "true", so each output receives all rows. For example, copies = 3
     * gives three DataSets with the same rows. includeOthers is false because no row can be left
     * over. Counts below 2 are rejected.
     */
    public static DataSet[] copy(final DataSet srcDs, int copies) {
        if (copies < DEFAULT_COPIES) {
            throw new IllegalArgumentException("copies must be greater than " + DEFAULT_COPIES);
        }

        final String[] express = new String[copies];
        Arrays.fill(express, "true");
        return srcDs.splitByFilter(express, false);
    }


    /**
     * The builder is given no rows, so the result has only the columns from rowMeta.
     */
    public static DataSet createEmptyDataSet(RowMeta rowMeta) {
        return Algo.create("EmptyDataSet").createDataSetBuilder(rowMeta).build();
    }

    public static DataSet createEmptyDataSet(String[] fieldNames, DataType[] dataTypes) {
        return createEmptyDataSet(new RowMeta(fieldNames, dataTypes));
    }

    // dataSet API

    public static String getDataSetCacheId(DataSet dataSet, long timeout) {
        if (dataSet == null) {
            return null;
        }

        final CacheHint cacheHint = new CacheHint();
        cacheHint.setTimeout(timeout, TimeUnit.SECONDS);
        final CachedDataSet cache = dataSet.cache(cacheHint);
        return cache.getCacheId();
    }

    public static boolean isEmpty(DataSet dataSet) {
        return dataSet == null || dataSet.isEmpty();
    }

    public static void close(DataSet dataSet) {
        if (dataSet != null) {
            dataSet.close();
        }
    }


}
