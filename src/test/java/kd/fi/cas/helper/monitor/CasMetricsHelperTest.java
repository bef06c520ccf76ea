/*
 * Checks that collect sends one metric record only while the platform metrics switch is on, and
 * what that record holds.
 */
package kd.fi.cas.helper.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Map;

import org.junit.Test;

import kd.bos.ext.bd.metrics.BizMetricsServiceHelper;

public class CasMetricsHelperTest {

    @Test
    @SuppressWarnings("unchecked")
    public void collectSendsLabelsWhenEnabled() {
        CasMonitorMetrics metrics = CasMonitorMetrics.builder().formId("cas_paybill").operation("pay").dataCount(3).costTime(40)
                .number("m1").build();
        // With metrics off, collect records nothing, so before counts only the records made
        // earlier.
        BizMetricsServiceHelper.setEnable(false);
        CasMetricsHelper.collect(metrics);
        int before = BizMetricsServiceHelper.getRecorded().size();
        BizMetricsServiceHelper.setEnable(true);
        CasMetricsHelper.collect(metrics);
        // A null metrics object records nothing, so the two enabled calls add exactly one record.
        CasMetricsHelper.collect(null);
        // Switched off again before the assertions, so later tests start with metrics disabled.
        BizMetricsServiceHelper.setEnable(false);
        assertEquals(before + 1, BizMetricsServiceHelper.getRecorded().size());
        // The record holds the metric number at index 0, the labels map at index 2 and the cost
        // time as a long at index 3; the data count and cost also appear in the labels as text.
        Object[] sent = BizMetricsServiceHelper.getRecorded().get(before);
        assertEquals("m1", sent[0]);
        Map<String, String> labels = (Map<String, String>) sent[2];
        assertEquals("cas", labels.get("app"));
        assertEquals("cas_paybill", labels.get("formId"));
        assertEquals("3", labels.get("dataCount"));
        assertEquals("40", labels.get("cost"));
        assertEquals(40L, sent[3]);
        assertNotNull(metrics.getTraceId());
    }
}
