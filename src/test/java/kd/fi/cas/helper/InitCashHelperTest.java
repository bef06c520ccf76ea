/*
 * Tests InitCashHelper: the display text of bank and cash accounts, org keys resolved from import
 * rows by org number, and reading cash-management init records per org. It also finds another
 * receipt-init record in the same org and period. Fixtures come from InitData, so every referenced
 * org, period and rate table is saved and has a key. Numbers suffixed with System.nanoTime keep
 * repeated runs from matching earlier data.
 */
package kd.fi.cas.helper;

import static kd.fi.cas.helper.InitData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class InitCashHelperTest {

    /**
     * Builds an unsaved object carrying only the key of a saved one, so the display helpers have
     * to load the number and name themselves.
     */
    private static DynamicObject onlyId(String entity, DynamicObject saved) {
        DynamicObject ref = BusinessDataServiceHelper.newDynamicObject(entity);
        ref.set("id", saved.getPkValue());
        return ref;
    }

    @Test
    public void accountDisplay() {
        DynamicObject bank = save("bd_accountbanks", "bankaccountnumber", "6222", "name", "Main");
        DynamicObject cash = save("cas_accountcash", "number", "C01", "name", "Petty");
        // The text is the account number, a newline, then the name; the key-only copy gives the
        // same text.
        assertEquals("6222\nMain", InitCashHelper.getAccountBankDisplay(bank));
        assertEquals("6222\nMain", InitCashHelper.getAccountBankDisplay(onlyId("bd_accountbanks", bank)));
        assertEquals("C01\nPetty", InitCashHelper.getAccountCashDisplay(onlyId("cas_accountcash", cash)));
        // A null account gives an empty string from both helpers, so the concatenation is empty.
        assertEquals("", InitCashHelper.getAccountBankDisplay(null) + InitCashHelper.getAccountCashDisplay(null));
    }

    /**
     * Shapes an import row like parsed JSON: the data holds "org" as a nested object that has only
     * a number.
     */
    private static ImportBillData row(String orgNumber) {
        JSONObject org = new JSONObject();
        org.put("number", orgNumber);
        JSONObject data = new JSONObject();
        data.put("org", org);
        return new ImportBillData(data);
    }

    @Test
    public void orgIdsOfImportRows() {
        String number = "I" + System.nanoTime();
        DynamicObject enabled = save("bos_org", "number", number, "enable", true);
        save("bos_org", "number", number + "x", "enable", false);
        // Of the three rows, two name the enabled org and one the disabled org; the result holds
        // only the enabled key, and only once.
        assertEquals(Collections.singletonList(enabled.getPkValue()),
                InitCashHelper.getOrgIds(Arrays.asList(row(number), row(number + "x"), row(number))));
        // An unknown number and an empty row list both give an empty result.
        assertTrue(InitCashHelper.getOrgIds(Collections.singletonList(row("none" + number))).isEmpty());
        assertTrue(InitCashHelper.getOrgIds(Collections.emptyList()).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void initRecordsByOrg() {
        DynamicObject[] periods = InitData.periods();
        DynamicObject org = save("bos_org", "number", "O" + System.nanoTime());
        DynamicObject other = InitData.org("other");
        DynamicObject rates = save("bd_exratetable", "number", "R1");
        DynamicObject init = InitData.init(org, true, periods[0], periods[1]);
        init.set("exratetable", rates);
        SaveServiceHelper.save(new DynamicObject[]{init});
        InitData.init(other, false, periods[0], periods[0]);
        // The result is keyed by org number, and each value maps "type", "current", "start" and
        // "exratetable" to objects.
        Map<String, Object> byNumber = InitCashHelper.getCashInit(Collections.singletonList((Long) org.getPkValue()));
        Map<String, DynamicObject> values = (Map<String, DynamicObject>) byNumber.get(org.getString("number"));
        assertEquals(1, byNumber.size());
        // type is the period type of the start period, current is periods[1], start is periods[0],
        // and exratetable is the table set on the init.
        assertEquals(Arrays.asList(periods[0].get("periodtype_id"), periods[1].getPkValue(), periods[0].getPkValue(), rates.getPkValue()),
                Arrays.asList(values.get("type").getPkValue(), values.get("current").getPkValue(), values.get("start").getPkValue(),
                        values.get("exratetable").getPkValue()));
        // -1L has no init record and gets no key, while "other", whose init is not finished, is
        // still returned.
        Map<Long, DynamicObject> byId = InitCashHelper.getCashInitByOrgs(new HashSet<>(Arrays.asList((Long) org.getPkValue(), (Long) other.getPkValue(), -1L)));
        assertEquals(new HashSet<>(Arrays.asList(org.getPkValue(), other.getPkValue())), byId.keySet());
        assertEquals(periods[0].getPkValue(), byId.get(other.getPkValue()).getDynamicObject("currentperiod").getPkValue());
        assertEquals(init.getPkValue(), InitCashHelper.getCashInitByOrg((Long) org.getPkValue()).getPkValue());
        // A null org key returns null.
        assertNull(InitCashHelper.getCashInitByOrg(null));
    }

    @Test
    public void otherReceiptInit() {
        DynamicObject[] periods = InitData.periods();
        DynamicObject org = InitData.org("o");
        // first and second share the org and period 0; alone is the only record of this org in
        // period 1, and the next record puts period 1 under a different org.
        DynamicObject first = save("cas_rec_init", "org", org, "initperiod", periods[0]);
        DynamicObject second = save("cas_rec_init", "org", org, "initperiod", periods[0]);
        DynamicObject alone = save("cas_rec_init", "org", org, "initperiod", periods[1]);
        save("cas_rec_init", "org", InitData.org("other"), "initperiod", periods[1]);
        long orgId = (Long) org.getPkValue();
        // Given one record, getRecInit returns the other record with the same org and period, so
        // first and second find each other.
        assertEquals(second.getPkValue(), InitCashHelper.getRecInit((Long) first.getPkValue(), orgId, (Long) periods[0].getPkValue()).getPkValue());
        assertEquals(first.getPkValue(), InitCashHelper.getRecInit((Long) second.getPkValue(), orgId, (Long) periods[0].getPkValue()).getPkValue());
        // The only other period-1 record belongs to another org, so alone has no match and null
        // comes back.
        assertNull(InitCashHelper.getRecInit((Long) alone.getPkValue(), orgId, (Long) periods[1].getPkValue()));
    }
}
