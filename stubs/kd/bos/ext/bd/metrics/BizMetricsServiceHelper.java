/*
 * Stand-in for the host platform's business metrics service: when enabled it records each metric
 * it is given. The host has no call to switch metrics on, so the stand-in offers setEnable, and
 * getRecorded to read back what was recorded.
 */
package kd.bos.ext.bd.metrics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BizMetricsServiceHelper {

    private static volatile boolean enable;
    private static final List<Object[]> RECORDED = new ArrayList<>();

    private BizMetricsServiceHelper() {
    }

    public static boolean isEnable() {
        return enable;
    }

    public static void setEnable(boolean on) {
        enable = on;
    }

    public static synchronized void bizMetrics(String number, Date bizDate, Map<String, String> labels, long cost) {
        RECORDED.add(new Object[]{number, bizDate, labels, cost});
    }

    public static synchronized List<Object[]> getRecorded() {
        return new ArrayList<>(RECORDED);
    }
}
