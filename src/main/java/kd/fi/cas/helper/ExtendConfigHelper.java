/*
 * Extension switches of the cash-management app, read from cas_extend_config records (number,
 * value). A switch without a record is off.
 */
package kd.fi.cas.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.consts.EntityConst;

public class ExtendConfigHelper {

    /**
     * Record number of the switch under which an org counts as initialised once its start period
     * is set, rather than when initialisation is finished.
     */
    public static final String INIT_ONLY_SET = "isinitonlyset";

    private ExtendConfigHelper() {
    }

    public static boolean isInitOnlySet() {
        DynamicObject config = QueryServiceHelper.queryOne(EntityConst.CAS_EXTEND_CONFIG, "value",
                new QFilter[]{new QFilter("number", "=", INIT_ONLY_SET)});
        return config != null && "true".equalsIgnoreCase(config.getString("value"));
    }
}
