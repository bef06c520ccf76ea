/*
 * Accounting periods: the period after or before a given one in its period type, skipping
 * adjustment periods.
 */
package kd.fi.cas.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PeriodHelper {

    private static final String PERIOD = "bd_period";

    private PeriodHelper() {
    }

    /**
     * The non-adjustment period of the same period type with the earliest begin date after this
     * one's. Null when the id loads no period or no later period exists.
     */
    public static DynamicObject getNextPeriodNotAdjustPeriod(long periodId) {
        return getNeighbour(periodId, ">", "begindate asc");
    }

    /**
     * The mirror of getNextPeriodNotAdjustPeriod: the latest-beginning non-adjustment period
     * before this one. Null when there is none.
     */
    public static DynamicObject getPrevPeriodNotAdjustPeriod(long periodId) {
        return getNeighbour(periodId, "<", "begindate desc");
    }

    /**
     * The comparison and the order must point the same way ("&gt;" with ascending, "&lt;" with
     * descending), so that row 0 is the nearest neighbour. Example: with periods beginning Jan 1,
     * Feb 1 and Mar 1, the Mar 1 period with "&lt;" and "begindate desc" loads Feb 1 and then Jan
     * 1, and returns Feb 1.
     */
    private static DynamicObject getNeighbour(long periodId, String compare, String orderBy) {
        DynamicObject period = BusinessDataServiceHelper.loadSingle(periodId, PERIOD);
        if (period == null) {
            return null;
        }
        // The strict comparison leaves out the given period itself. Filtering on isadjustperiod is
        // what steps over adjustment periods that fall between two regular ones.
        QFilter filter = new QFilter("periodtype", "=", period.getDynamicObject("periodtype"))
                .and("begindate", compare, period.getDate("begindate"))
                .and("isadjustperiod", "=", Boolean.FALSE);
        DynamicObject[] periods = BusinessDataServiceHelper.load(PERIOD, null, filter.toArray(), orderBy);
        // Every matching period is loaded and only the first is kept.
        return periods.length == 0 ? null : periods[0];
    }
}
