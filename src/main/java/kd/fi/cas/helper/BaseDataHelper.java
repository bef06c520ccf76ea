/*
 * Base-data helpers: the internal org a supplier or customer stands for.
 */
package kd.fi.cas.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataHelper {

    private BaseDataHelper() {
    }

    /**
     * The org recorded as the supplier's or customer's internal company, or null when it has none.
     */
    public static DynamicObject getInternalOrg(DynamicObject org, Long payee, String payeeType) {
        if (payee == null || payee == 0L) {
            return null;
        }
        DynamicObject partner = BusinessDataServiceHelper.loadSingleFromCache(payee, payeeType, "internal_company");
        return partner == null ? null : partner.getDynamicObject("internal_company");
    }
}
