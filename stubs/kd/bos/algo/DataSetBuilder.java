/*
 * Stand-in for the host platform's data-set builder: collects rows of one row meta, then builds
 * a data set of them.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.dataset.AbstractDataSet;

public class DataSetBuilder {

    private final Algo environment;
    private final RowMeta rowMeta;
    private final List<Object[]> rows = new ArrayList<>();

    DataSetBuilder(Algo environment, RowMeta rowMeta) {
        this.environment = environment;
        this.rowMeta = rowMeta;
    }

    /** Adds a copy of the row's values, in column order. */
    public DataSetBuilder append(Row row) {
        rows.add(row.values().clone());
        return this;
    }

    public DataSet build() {
        return new AbstractDataSet(environment, rowMeta, new ArrayList<>(rows)) {
        };
    }
}
