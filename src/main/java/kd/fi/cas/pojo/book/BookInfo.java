/*
 * One business bill with the journal objects to be booked (or unbooked) for it.
 */
package kd.fi.cas.pojo.book;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class BookInfo {
    private Object bizId;
    private String bizBillNo;
    private List<DynamicObject> bookObjs;

    public BookInfo(Object bizId, String bizBillNo, List<DynamicObject> bookObjs) {
        this.bizId = bizId;
        this.bizBillNo = bizBillNo;
        this.bookObjs = bookObjs;
    }

    public Object getBizId() {
        return bizId;
    }

    public String getBizBillNo() {
        return bizBillNo;
    }

    public List<DynamicObject> getBookObjs() {
        return bookObjs;
    }
}
