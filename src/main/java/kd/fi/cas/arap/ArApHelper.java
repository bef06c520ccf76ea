/*
 * Helpers shared with the AR/AP side: narrowing settlement-record filters to the orgs of the
 * bills they are about, and checking that AR/AP bills have conversion rules to push with.
 */
package kd.fi.cas.arap;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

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

    /**
     * Throws a KDBizException for the first target entity that has no enabled conversion rule
     * from the source bill's entity.
     */
    public static void checkPushRule(String srcBill, String[] targetEntities) {
        for (String targetEntity : targetEntities) {
            if (ConvertMetaServiceHelper.loadRules(srcBill, targetEntity).stream().noneMatch(ConvertRuleElement::isEnabled)) {
                throw new KDBizException(ResManager.loadKDString("%1$s下推%2$s没有可用的转换规则。", "ArApHelper_0",
                        "fi-cas-common", srcBill, targetEntity));
            }
        }
    }
}
