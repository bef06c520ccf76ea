/*
 * Stand-in for the host platform's data-set environment: a named place that builds data sets.
 */
package kd.bos.algo;

public class Algo {

    private final String name;

    private Algo(String name) {
        this.name = name;
    }

    public static Algo create(String name) {
        return new Algo(name);
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(this, rowMeta);
    }
}
