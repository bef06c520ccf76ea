/*
 * Base of the bill field-key classes (PaymentBillModel, CloseRecordModel). It declares no keys of
 * its own, so a subclass's constants are all its own.
 */
package kd.fi.cas.consts;

public class BillDataModel {

    protected BillDataModel() { }
}
