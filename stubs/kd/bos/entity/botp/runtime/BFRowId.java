/*
 * Stand-in for the host platform's id of a linked row: the main table of its bill and the bill's
 * id (the stand-in's links join whole bills).
 */
package kd.bos.entity.botp.runtime;

import java.io.Serializable;
import java.util.Objects;

public class BFRowId implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long mainTableId;
    private final Long billId;

    public BFRowId(Long mainTableId, Long billId) {
        this.mainTableId = mainTableId;
        this.billId = billId;
    }

    public Long getMainTableId() {
        return mainTableId;
    }

    public Long getBillId() {
        return billId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BFRowId && Objects.equals(mainTableId, ((BFRowId) other).mainTableId)
                && Objects.equals(billId, ((BFRowId) other).billId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mainTableId, billId);
    }
}
