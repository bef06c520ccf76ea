/*
 * Shared fixtures for the helper tests: a generic saver that takes alternating field names and
 * values, a date builder, a fresh period type with its periods, plain orgs, and cash-management
 * init records. Every builder saves before returning, so the object's key can be used as a
 * reference right away.
 */
package kd.fi.cas.helper;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Test data: orgs, a period calendar and cash-management init records. */
final class InitData {

    private InitData() {
    }

    /**
     * pairs must alternate names and values; an odd count makes pairs[i + 1] throw, and a
     * non-String name fails the cast.
     */
    static DynamicObject save(String entity, Object... pairs) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            object.set((String) pairs[i], pairs[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day, so the date falls at midnight with every other
        // field unset.
        calendar.clear();
        // Calendar months are zero-based, so month 2 becomes 1, and date(2024, 2, 29) is February
        // 29.
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    /** Periods of 2024: January, February, an adjustment period, March; returned in that order. */
    static DynamicObject[] periods() {
        // The nanoTime suffix gives each call its own period type, so periods from different tests
        // never share a type.
        DynamicObject type = save("bd_periodtype", "number", "T" + System.nanoTime());
        return new DynamicObject[]{
            save("bd_period", "periodtype", type, "begindate", date(2024, 1, 1), "enddate", date(2024, 1, 31), "number", "202401"),
            save("bd_period", "periodtype", type, "begindate", date(2024, 2, 1), "enddate", date(2024, 2, 29), "number", "202402"),
            save("bd_period", "periodtype", type, "begindate", date(2024, 2, 15), "enddate", date(2024, 2, 29), "isadjustperiod", true),
            save("bd_period", "periodtype", type, "begindate", date(2024, 3, 1), "enddate", date(2024, 3, 31), "number", "202403")};
    }

    static DynamicObject org(String name) {
        return save("bos_org", "name", name);
    }

    static DynamicObject init(DynamicObject org, boolean finished, DynamicObject start, DynamicObject current) {
        // The period type is read from the start period, and it is null when no start period is
        // given.
        return save("cas_cashmgtinit", "org", org, "isfinishinit", finished, "startperiod", start, "currentperiod", current,
                "periodtype", start == null ? null : start.get("periodtype"));
    }
}
