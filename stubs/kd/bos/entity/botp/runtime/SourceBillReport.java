/*
 * Stand-in for the host platform's report on one source bill that could not be converted.
 */
package kd.bos.entity.botp.runtime;

public class SourceBillReport extends ConvertReport {

    public SourceBillReport(Object billId, String message) {
        super(billId + ": " + message);
    }
}
