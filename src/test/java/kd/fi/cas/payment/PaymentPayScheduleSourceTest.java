/*
 * Checks when a saved pay bill is accepted as a payment schedule source, based on the org's psd001
 * switch and the enabled rules that cover the org. An org with its own rule is still judged by
 * that rule after a rule with no orgs is added.
 */
package kd.fi.cas.payment;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class PaymentPayScheduleSourceTest {

    /**
     * The rule condition is payee type bd_supplier and actpayamt above 100.
     */
    static final String SUPPLIER_OVER_100 = "{\"filterCondition\":{\"filterRow\":[{\"fieldName\":\"payeetype\",\"compareType\":\"=\","
            + "\"value\":\"bd_supplier\"}]},\"expression\":\"actpayamt > 100\"}";

    static DynamicObject save(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    /**
     * Saves a new org and sets its psd001 switch among the psd app's parameters.
     */
    static long org(boolean scheduleOn) {
        long org = (Long) save(BusinessDataServiceHelper.newDynamicObject("bos_org")).getPkValue();
        SystemParamServiceHelper.saveAppParameter(AppMetadataCache.getAppInfo("psd").getId(), "08", org, 0L,
                Collections.singletonMap("psd001", scheduleOn));
        return org;
    }

    /**
     * Saves an enabled rule; a null org leaves the rule with no org rows.
     */
    static void rule(Long org, String condition) {
        DynamicObject rule = BusinessDataServiceHelper.newDynamicObject("psd_schedule_source");
        rule.set("enable", "1");
        rule.set("e_datafilterdesc_real_TAG", condition);
        if (org != null) {
            rule.getDynamicObjectCollection("entryentity").addNew().set("org", org);
        }
        save(rule);
    }

    /**
     * Saves one pay bill per amount and joins each isAddScheduleSource result with a trailing
     * space, so two bills give, for example, "true false ".
     */
    static String feeds(long org, String payeeType, int... amounts) {
        StringBuilder result = new StringBuilder();
        for (int amount : amounts) {
            DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
            bill.set("org", org);
            bill.set("payeetype", payeeType);
            bill.set("actpayamt", BigDecimal.valueOf(amount));
            result.append(PaymentPayScheduleSource.getInstance().isAddScheduleSource(save(bill))).append(' ');
        }
        return result.toString();
    }

    @Test
    public void payBillFeedsScheduleByOrgRule() {
        long on = org(true);
        long off = org(false);
        long noRule = org(true);
        rule(on, SUPPLIER_OVER_100);
        rule(off, SUPPLIER_OVER_100);
        // 500 passes the over-100 expression and 50 does not.
        assertEquals("true false ", feeds(on, "bd_supplier", 500, 50));
        // The customer payee fails the filter, the off org has psd001 false, and noRule has no
        // rule.
        assertEquals("false false false ", feeds(on, "bd_customer", 500) + feeds(off, "bd_supplier", 500) + feeds(noRule, "bd_supplier", 500));
        // This rule has no org rows and only the expression. After it is added, noRule's customer
        // bill of 500 passes, while the on org's customer bill still fails under its own supplier
        // rule.
        rule(null, "{\"expression\":\"actpayamt > 100\"}");
        assertEquals("true false ", feeds(noRule, "bd_customer", 500) + feeds(on, "bd_customer", 500));
    }
}
