/*
 * Stand-in for the host platform's cache hint: how long a cached data set is to be kept (the
 * stand-in keeps it in memory for as long as it is referenced).
 */
package kd.bos.algo;

import java.util.concurrent.TimeUnit;

public class CacheHint {

    private long timeoutMillis;

    public void setTimeout(long timeout, TimeUnit unit) {
        this.timeoutMillis = unit.toMillis(timeout);
    }
}
