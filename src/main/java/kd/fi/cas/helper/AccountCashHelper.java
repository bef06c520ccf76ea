/*
 * Cash accounts (cas_accountcash).
 */
package kd.fi.cas.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AccountCashHelper {

    private AccountCashHelper() {
    }

    public static DynamicObject getAccountCashById(long id) {
        // Reads the cas_accountcash record by primary key through the platform's cached load
        // rather than a direct database query.
        return BusinessDataServiceHelper.loadSingleFromCache(id, "cas_accountcash");
    }
}
