/*
 * The failure of one business bill whose booking is blocked, with the reason.
 */
package kd.fi.cas.pojo.book;

public class BookCheckResult {
    private Object bizId;
    private String bizBillNo;
    private String info;

    public Object getBizId() {
        return bizId;
    }

    public void setBizId(Object bizId) {
        this.bizId = bizId;
    }

    public String getBizBillNo() {
        return bizBillNo;
    }

    public void setBizBillNo(String bizBillNo) {
        this.bizBillNo = bizBillNo;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
