/*
 * Helpers of the payment bill's plug-ins.
 */
package kd.fi.cas.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class PaymentBillPluginHelper {

    private PaymentBillPluginHelper() {
    }

    /**
     * Whether draft business is on for the bill: the draft parameter of its org that its
     * settlement type names (see DraftHelper.getKey) is set in the draft app.
     */
    public static boolean needSelectedDraft(DynamicObject bill) {
        String key = DraftHelper.getKey(bill.get("settletype"));
        DynamicObject org = bill.getDynamicObject("org");
        return !key.isEmpty() && org != null && SystemParameterHelper.getCdmParameterBoolean(org.getLong("id"), key);
    }
}
