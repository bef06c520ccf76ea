/*
 * Helpers shared with the AR/AP side: narrowing settlement-record filters to the orgs of the
 * bills they are about.
 */
package kd.fi.cas.arap;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ArApHelper {

    private ArApHelper() {
    }

    /**
     * ANDs "org in (orgs of the bills)" into the filter when the bills carry orgs (multi-org);
     * otherwise the filter is left as it is.
     */
    public static void addOrgFilter(String entityKey, Object[] ids, QFilter filter) {
        Set<Long> orgIds = QueryServiceHelper.query(entityKey, "org.id", new QFilter[]{new QFilter("id", "in", ids)})
                .stream().map(row -> row.getLong("org.id")).filter(id -> id != 0L).collect(Collectors.toSet());
        if (!orgIds.isEmpty()) {
            filter.and(new QFilter("org", "in", orgIds));
        }
    }
}
