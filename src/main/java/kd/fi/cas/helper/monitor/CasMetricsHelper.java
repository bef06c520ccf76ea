/*
 * Reports one CasMonitorMetrics record to the business metrics service. It stamps the current
 * request's trace id onto the record, builds a label map, logs the record, and forwards number,
 * business date, labels and cost. Collection never throws to the caller, so instrumented code
 * keeps running when reporting fails.
 */
package kd.fi.cas.helper.monitor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.ext.bd.metrics.BizMetricsServiceHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 资金云埋点工具类
 *
 * 插桩方式：在关键方法代码中直接调用 collect() 收集埋点数据
 * 收集内容：TraceID、表单ID、操作、业务日期、单据编码、数据条数、耗时
 */
public class CasMetricsHelper {

    private static final Log logger = LogFactory.getLog(CasMetricsHelper.class);

    private static final String CLOUD_ID = "fi";
    private static final String APP_ID = "cas";

    private CasMetricsHelper() {
    }

    public static void collect(CasMonitorMetrics metrics) {
        // A null record is only logged, because the labels and log lines below all dereference it.
        if (metrics == null) {
            logger.error("CasMetricsCollect_failed, metrics is null");
            return;
        }

        try {
            // When metrics are disabled, nothing is logged and the record's trace id stays as the
            // caller left it.
            if (!BizMetricsServiceHelper.isEnable()) {
                return;
            }

            // Overwrites any trace id the caller set.
            metrics.setTraceId(RequestContext.get().getTraceId());

            Map<String, String> labels = new HashMap<>();
            labels.put("cloud", CLOUD_ID);
            labels.put("app", APP_ID);
            // A null form id or operation becomes an empty-string label. Count and cost are always
            // present as decimal strings.
            labels.put("formId", metrics.getFormId() != null ? metrics.getFormId() : "");
            labels.put("operation", metrics.getOperation() != null ? metrics.getOperation() : "");
            labels.put("dataCount", String.valueOf(metrics.getDataCount()));
            labels.put("cost", String.valueOf(metrics.getCostTime()));

            List<String> dataIds = metrics.getDataIds();
            logger.info("CasMetrics_collect, traceId=" + metrics.getTraceId()
                    + ", number=" + metrics.getNumber()
                    + ", formId=" + metrics.getFormId()
                    + ", operation=" + metrics.getOperation()
                    + ", dataCount=" + metrics.getDataCount()
                    + ", costTime=" + metrics.getCostTime() + "ms"
                    + ", dataIds=" + (dataIds != null ? dataIds : "[]"));

            BizMetricsServiceHelper.bizMetrics(metrics.getNumber(), metrics.getBizDate(), labels, metrics.getCostTime());
        } catch (Exception e) {
            logger.error("CasMetrics_collect_exception, formId=" + metrics.getFormId()
                    + ", operation=" + metrics.getOperation()
                    + ", error=" + e.getMessage(), e);
        }
    }

}
