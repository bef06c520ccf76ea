/*
 * One bill-tracker link row: the link id, the source bill and table, the target table and bill.
 */
package kd.fi.cas.consts;

public class CasBFRow {
    private final Long id;
    private final Long sBillId;
    private final Long sTableId;
    private final Long tTableId;
    private final Long tBillId;

    public CasBFRow(Long id, Long sBillId, Long sTableId, Long tTableId, Long tBillId) {
        this.id = id;
        this.sBillId = sBillId;
        this.sTableId = sTableId;
        this.tTableId = tTableId;
        this.tBillId = tBillId;
    }

    public Long getId() {
        return id;
    }

    public Long getsBillid() {
        return sBillId;
    }

    public Long getsTableId() {
        return sTableId;
    }

    public Long gettTableId() {
        return tTableId;
    }

    public Long getTbillId() {
        return tBillId;
    }
}
