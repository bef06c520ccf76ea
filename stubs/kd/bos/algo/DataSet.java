/*
 * Stand-in for the host platform's data set: rows read once, in order.
 */
package kd.bos.algo;

public interface DataSet extends AutoCloseable, Iterable<Row> {

    @Override
    void close();

    RowMeta getRowMeta();

    boolean hasNext();

    Row next();

    boolean isEmpty();

    /** A new data set with the rows not yet read; this one can still be read. */
    DataSet copy();

    GroupbyDataSet groupBy(String[] groupFields);

    /** Inner join with another data set, on the columns named by JoinDataSet.on. */
    JoinDataSet join(DataSet other);

    /**
     * One data set per filter expression with the rows it accepts, and with includeOthers one
     * more with the rows that none accepts.
     */
    DataSet[] splitByFilter(String[] filters, boolean includeOthers);

    CachedDataSet cache(CacheHint cacheHint);
}
