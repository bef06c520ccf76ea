/*
 * Select lists used by refund handling: the payment bill with its source and entry source ids,
 * and the payment application with its payment-info entries.
 */
package kd.fi.cas.consts;

public class RefundConstants {

    private RefundConstants() { }

    public static final String[] PAY_BILL_SELECT_FIELDS = {"id", "sourcebillid", "entry", "entry.e_sourcebillentryid"};

    public static final String[] PAY_APPLY_BILL_SELECT_FIELDS = {"id", "cas_payinfo"};
}
