/*
 * Stand-in for the host platform's cached data set: a snapshot of a data set's rows under a new
 * unique cache id.
 */
package kd.bos.algo;

import java.util.List;
import java.util.UUID;

public class CachedDataSet {

    private final String cacheId = UUID.randomUUID().toString();
    private final RowMeta rowMeta;
    private final List<Object[]> rows;

    public CachedDataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public String getCacheId() {
        return cacheId;
    }
}
