/*
 * Stand-in for the host platform's base-data service. The lookup filters give the records an org
 * may use: those it created and those assigned to it for use (table t_<entity>_u: fdataid,
 * fuseorgid); an entity without such a table is not controlled by org, so every record is usable. getBaseAccountingInfo gives a company's
 * base accounting information from its bd_accountingsys record: the record's id and the pks of
 * its references, by field name; an empty map when the company has none.
 */
package kd.bos.servicehelper.basedata;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    public static QFilter getLookUpListFilter(String entityName, Long orgId, String appId) {
        return getBaseDataFilter(entityName, Collections.singletonList(orgId), Boolean.TRUE);
    }

    public static QFilter getBaseDataFilter(String entityName, List<Long> orgIds, Boolean isRemoveDup) {
        String table = "t_" + entityName + "_u";
        boolean controlled = DB.query(DBRoute.basedata, "select count(*) from INFORMATION_SCHEMA.TABLES where upper(TABLE_NAME) = upper(?)",
                new Object[]{table}, rs -> rs.next() && rs.getInt(1) > 0);
        if (!controlled) {
            return QFilter.of("1 = 1");
        }
        String sql = "select fdataid from " + table + " where fuseorgid = ?";
        Set<Long> assigned = new HashSet<>();
        for (Long orgId : orgIds) {
            assigned.addAll(DB.query(DBRoute.basedata, sql, new Object[]{orgId}, rs -> {
                Set<Long> ids = new HashSet<>();
                while (rs.next()) {
                    ids.add(rs.getLong(1));
                }
                return ids;
            }));
        }
        return new QFilter("createorg", "in", orgIds).or(new QFilter("id", "in", assigned));
    }

    /** The records of an entity that the org may use and that meet the filter, by pk. */
    public static Map<Object, DynamicObject> queryBaseDataFromCache(String entityName, long orgId, QFilter filter, String selectFields) {
        return BusinessDataServiceHelper.loadFromCache(entityName, selectFields,
                new QFilter[]{filter, getLookUpListFilter(entityName, orgId, null)});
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
