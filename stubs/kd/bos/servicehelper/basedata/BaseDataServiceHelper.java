/*
 * Stand-in for the host platform's base-data service. getBaseAccountingInfo gives a company's
 * base accounting information from its bd_accountingsys record: the record's id and the pks of
 * its references, by field name; an empty map when the company has none.
 */
package kd.bos.servicehelper.basedata;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    public static Map<String, Long> getBaseAccountingInfo(Long companyId) {
        Map<String, Long> info = new HashMap<>();
        DynamicObject system = BusinessDataServiceHelper.loadSingle("bd_accountingsys", null,
                new QFilter[]{new QFilter("org", "=", companyId)});
        if (system != null) {
            info.put("id", system.getLong("id"));
            for (IDataEntityProperty p : system.getDataEntityType().getProperties()) {
                if (p instanceof BasedataProp) {
                    info.put(p.getName(), system.getLong(p.getName()));
                }
            }
        }
        return info;
    }
}
