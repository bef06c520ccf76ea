/*
 * Carries the outcome of a period-close check for one org, books type and period. The outcome is
 * tagged with the request id of the check and linked to a ClosePeriodInfo shared across the batch.
 * Because the class implements Serializable with a fixed serialVersionUID, every field type,
 * ClosePeriodInfo included, must stay serializable.
 */
package kd.fi.cas.consts.closeperiod;

import java.io.Serializable;

public class ClosePeriodResultInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long org;
    private Long booksType;
    private Long period;//正在结账的期间
    private Long reachPeriodId;//可传递到的期间id
    private boolean isSuccess;//是否可以结账
    private boolean hasSuggestion;//true-结账报错的结果不需要标红，false-结账报错的结果需要标红
    private String requestId;//校验id
    private ClosePeriodInfo closePeriodInfo;//该账簿该批期间中组织， 模块， 账簿都一致的信息
    /**
     * The constructor fills only the identifying fields. isSuccess and hasSuggestion start false,
     * and reachPeriodId stays null until their setters are called, so a result counts as failed
     * unless something marks it successful.
     */
    public ClosePeriodResultInfo(Long org, Long booksType, Long period, String requestId, ClosePeriodInfo closePeriodInfo) {
        this.org = org;
        this.booksType = booksType;
        this.period = period;
        this.requestId = requestId;
        this.closePeriodInfo = closePeriodInfo;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Long getBooksType() {
        return booksType;
    }

    public void setBooksType(Long booksType) {
        this.booksType = booksType;
    }

    public Long getPeriod() {
        return period;
    }

    public void setPeriod(Long period) {
        this.period = period;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Under the JavaBeans naming rule the property is named success, exposed through isSuccess()
     * and setSuccess, not a property named isSuccess.
     */
    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public boolean isHasSuggestion() {
        return hasSuggestion;
    }

    public void setHasSuggestion(boolean hasSuggestion) {
        this.hasSuggestion = hasSuggestion;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Long getReachPeriodId() {
        return reachPeriodId;
    }

    public void setReachPeriodId(Long reachPeriodId) {
        this.reachPeriodId = reachPeriodId;
    }

    public ClosePeriodInfo getClosePeriodInfo() {
        return closePeriodInfo;
    }

    public void setClosePeriodInfo(ClosePeriodInfo closePeriodInfo) {
        this.closePeriodInfo = closePeriodInfo;
    }
}
