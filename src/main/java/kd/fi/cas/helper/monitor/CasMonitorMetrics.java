/*
 * Carries one metrics record handed to CasMetricsHelper.collect. Form id, operation, business
 * date, cost, counts, ids and number come from the caller, directly or through Builder, while
 * traceId is filled in by collect. The object is mutable and has no synchronization. toString
 * prints every field, including nulls.
 */
package kd.fi.cas.helper.monitor;

import java.util.Date;
import java.util.List;

/**
 * 资金云KPI监控埋点对象
 */
public class CasMonitorMetrics {
    private String traceId;
    private String formId;
    private String operation;
    private Date bizDate;
    /**
     * Cost in milliseconds, as collect logs it. It is also sent as the cost label and as the last
     * argument to bizMetrics.
     */
    private long costTime;
    /**
     * Set independently of dataIds; nothing keeps it equal to the size of dataIds.
     */
    private long dataCount;
    /**
     * Only logged by collect, printed as [] when null, and never sent as a label.
     */
    private List<String> dataIds;
    /**
     * Passed as the first argument to bizMetrics and logged. A null value is not replaced.
     */
    private String number;

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public long getDataCount() {
        return dataCount;
    }

    public void setDataCount(long dataCount) {
        this.dataCount = dataCount;
    }

    public List<String> getDataIds() {
        return dataIds;
    }

    public void setDataIds(List<String> dataIds) {
        this.dataIds = dataIds;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return "CasMonitorMetrics{" +
                "traceId='" + traceId + '\'' +
                ", formId='" + formId + '\'' +
                ", operation='" + operation + '\'' +
                ", bizDate=" + bizDate +
                ", costTime=" + costTime +
                ", dataCount=" + dataCount +
                ", dataIds=" + dataIds +
                ", number='" + number + '\'' +
                '}';
    }

    /**
     * Returns a fresh Builder on each call, each wrapping its own record.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Created once per Builder, and every builder method writes straight into it.
         */
        private final CasMonitorMetrics metrics = new CasMonitorMetrics();

        public Builder formId(String formId) {
            metrics.setFormId(formId);
            return this;
        }

        public Builder operation(String operation) {
            metrics.setOperation(operation);
            return this;
        }

        public Builder bizDate(Date bizDate) {
            metrics.setBizDate(bizDate);
            return this;
        }

        public Builder costTime(long costTime) {
            metrics.setCostTime(costTime);
            return this;
        }

        public Builder dataCount(long dataCount) {
            metrics.setDataCount(dataCount);
            return this;
        }

        public Builder dataIds(List<String> dataIds) {
            metrics.setDataIds(dataIds);
            return this;
        }

        public Builder number(String number) {
            metrics.setNumber(number);
            return this;
        }

        /**
         * Returns the same instance every time, so builder calls made after build still change a
         * record already handed out. Use a new builder for each record.
         */
        public CasMonitorMetrics build() {
            return metrics;
        }
    }
}
