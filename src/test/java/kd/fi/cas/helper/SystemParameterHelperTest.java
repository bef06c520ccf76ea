/*
 * Checks how the system parameter helper saves per-org parameters and reads them back as booleans,
 * integers, strings, sets and rates, with defaults for keys an org never saved. Each test takes
 * fresh org ids, so values saved in one test or for one org never reach another's reads. The batch
 * readers are checked for their keys: some maps use the org id as a string and others use the Long
 * id. The journal and lock modes are read from the stored codes of tm018 and cs105.
 */
package kd.fi.cas.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.stub.Store;

public class SystemParameterHelperTest {

    /**
     * Hands out a new id on each call from the stub store, so every org starts with no saved
     * parameters.
     */
    private static long org() {
        return Store.nextId();
    }

    /**
     * Turns alternating key and value arguments into a map; keys must be strings, and an odd count
     * fails on the last key with an ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void savedParametersReadBackTyped() {
        long org = org();
        SystemParameterHelper.setParameter(org, "cs001", true);
        SystemParameterHelper.setParameter(org, "cs002", "3");
        // The empty part between the two commas is dropped, so the set read back is {a, b}.
        SystemParameterHelper.setParameter(org, "cs088", "a,,b");
        // Saved as text and read back by getTuningRate as the BigDecimal 2.5.
        SystemParameterHelper.setParameter(org, "changereate", "2.5");
        assertTrue(SystemParameterHelper.getParameterBoolean(org, "cs001"));
        assertEquals(3, SystemParameterHelper.getParameterInteger(org, "cs002"));
        assertEquals("3", SystemParameterHelper.getParameterString(org, "cs002"));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), SystemParameterHelper.getParameterComboxs(org, "cs088"));
        assertEquals(new BigDecimal("2.5"), SystemParameterHelper.getTuningRate(org));
        // An org with nothing saved reads false, 0, an empty string, an empty set and a rate of 5.
        long other = org();
        assertFalse(SystemParameterHelper.getParameterBoolean(other, "cs001"));
        assertEquals(0, SystemParameterHelper.getParameterInteger(other, "cs002"));
        assertEquals("", SystemParameterHelper.getParameterString(other, "cs002"));
        assertTrue(SystemParameterHelper.getParameterComboxs(other, "cs088").isEmpty());
        assertEquals(new BigDecimal("5"), SystemParameterHelper.getTuningRate(other));
    }

    @Test
    public void storedValueConversions() {
        // The conversions accept text or a Boolean, and a null value or a null map reads as false
        // or 0 instead of throwing.
        assertTrue(SystemParameterHelper.getBoolean("true") && SystemParameterHelper.getBoolean(Boolean.TRUE));
        assertFalse(SystemParameterHelper.getBoolean((Object) null));
        assertTrue(SystemParameterHelper.getBoolean(map("k", true), "k"));
        assertFalse(SystemParameterHelper.getBoolean(null, "k"));
        assertEquals(7, SystemParameterHelper.getInteger("7"));
        assertEquals(0, SystemParameterHelper.getInteger(null));
        assertTrue(SystemParameterHelper.getComboxs(null).isEmpty());
    }

    @Test
    public void lockAfterCommitAndJournalModes() {
        long bank = org();
        long biz = org();
        SystemParameterHelper.setParameter(bank, "tm018", "1");
        SystemParameterHelper.setParameter(bank, "cs105", "1");
        // biz never saves tm018, so its reads show the default lock mode.
        SystemParameterHelper.setParameter(biz, "cs105", "3");
        assertFalse(SystemParameterHelper.isBizBillCommitBe(bank));
        assertTrue(SystemParameterHelper.isBizBillCommitBe(biz));
        // A null map or a blank tm018 also counts as lock after commit, the same as the org with
        // no tm018.
        assertTrue(SystemParameterHelper.isBizBillCommitBe((Map<String, Object>) null));
        assertTrue(SystemParameterHelper.isBizBillCommitBe(map("tm018", " ")));
        assertEquals(SystemParameterHelper.TM018_BANK, SystemParameterHelper.getTm018(bank));
        // Keyed by the org id as a string; biz, with no tm018 saved, comes back as TM018_BIZ.
        Map<String, Integer> batch = SystemParameterHelper.getBatchTm018(Arrays.asList(bank, biz));
        assertEquals(Integer.valueOf(SystemParameterHelper.TM018_BANK), batch.get(String.valueOf(bank)));
        assertEquals(Integer.valueOf(SystemParameterHelper.TM018_BIZ), batch.get(String.valueOf(biz)));
        // cs105 "1" reads as voucher book journal and "3" as voucher mix; the Val variants judge a
        // raw code given as text or as an int.
        assertTrue(SystemParameterHelper.isVoucherBookJournal(bank) && !SystemParameterHelper.isBillBookJournal(bank));
        assertTrue(SystemParameterHelper.isVoucherMixBookJournal(biz) && !SystemParameterHelper.isManualJournal(biz));
        assertTrue(SystemParameterHelper.isTradeMixHandJournalVal("4") && SystemParameterHelper.isBillBookJournalVal("0"));
        assertFalse(SystemParameterHelper.isManualJournalVal(2));
    }

    @Test
    public void parametersOfManyOrgs() {
        long a = org();
        long b = org();
        SystemParameterHelper.setParameter(a, "cs099", false);
        SystemParameterHelper.setParameter(b, "cs099", true);
        SystemParameterHelper.setParameter(a, "cs1051", "cas_paybill,cas_recbill");
        List<Long> orgs = Arrays.asList(a, b);
        // These results are keyed by the org id as a string, and a key that no org saved maps to
        // null.
        assertEquals(false, SystemParameterHelper.getSystemParamsByOrgIds(orgs, "cs099").get(String.valueOf(a)));
        assertEquals(true, SystemParameterHelper.getSystemParamsByOrgIds(orgs).get(String.valueOf(b)).get("cs099"));
        assertNull(SystemParameterHelper.getSystemParamsByOrgIds(orgs, "nokey").get(String.valueOf(a)));
        assertEquals("cas_paybill,cas_recbill", SystemParameterHelper.getBatchParameterString(orgs, "cs1051").get(String.valueOf(a)));
        // b never saved cs1051, so the batch string read gives "" for it instead of null.
        assertEquals("", SystemParameterHelper.getBatchParameterString(orgs, "cs1051").get(String.valueOf(b)));
        // Combo sets are keyed by the Long id and split on commas; b's set is empty.
        Map<Long, java.util.Set<String>> combos = SystemParameterHelper.batchGetParameterComboxs(new HashSet<>(orgs), "cs1051");
        assertEquals(new HashSet<>(Arrays.asList("cas_paybill", "cas_recbill")), combos.get(a));
        assertTrue(combos.get(b).isEmpty());
        assertEquals(false, SystemParameterHelper.getCASParamByOrgIds(a, "cs099"));
        // Only a, whose cs099 is false, is returned; a null org list gives an empty set.
        assertEquals(Collections.singleton(a), SystemParameterHelper.loadBatchAppCS099ParameterByOrgIds(orgs));
        assertTrue(SystemParameterHelper.loadBatchAppCS099ParameterByOrgIds(null).isEmpty());
        Map<Long, List<String>> cs1051 = SystemParameterHelper.getSysParamCS1051(orgs);
        assertTrue(SystemParameterHelper.containBill(cs1051.get(a), "cas_recbill"));
        assertFalse(SystemParameterHelper.containBill(cs1051.get(b), "cas_recbill"));
    }

    @Test
    public void otherAppsBillAndCustomParameters() {
        long org = org();
        // Saved straight through the platform service under the AM, CDM and base data app ids, so
        // the test checks the helper's readers for those apps.
        SystemParamServiceHelper.saveAppParameter(SystemParameterHelper.AM_APP_ID, "08", org, 0L, map("isshowinternalaccount", true, "x", true));
        SystemParamServiceHelper.saveAppParameter(SystemParameterHelper.CDM_APP_ID, "08", org, 0L, map("isdraft", true));
        SystemParamServiceHelper.saveAppParameter(SystemParameterHelper.BD_BASE_DATA_APP_ID, "15", org, 0L, map("bd1", 12));
        assertTrue(SystemParameterHelper.getAmParameterBoolean(org, "x") && SystemParameterHelper.isShowInternalAccount(org));
        assertTrue(SystemParameterHelper.getCdmParameterBoolean(org, "isdraft"));
        assertEquals(true, SystemParameterHelper.getSystemParamsCdmByOrgIds(Arrays.asList(org)).get(String.valueOf(org)).get("isdraft"));
        assertEquals(true, SystemParameterHelper.loadBatchAppParameterByOrg(Arrays.asList(org)).get(String.valueOf(org)).get("x"));
        // The base data value reads back both as the stored 12 and as the string "12".
        assertEquals(12, SystemParameterHelper.getBaseDataParameter(org, "bd1"));
        assertEquals("12", SystemParameterHelper.getBaseDataParameterStringValue(org, "bd1"));
        assertFalse(SystemParameterHelper.getCdmParameterBoolean(org, "none"));
        // Bill parameters are keyed by bill form, so another form gives null for the same key.
        SystemParamServiceHelper.saveBillParameter("test_bill", map("autosubmit", "1"));
        assertEquals("1", SystemParameterHelper.getBillParam("test_bill", "autosubmit"));
        assertNull(SystemParameterHelper.getBillParam("other_bill", "autosubmit"));
        Map<String, String> custom = new HashMap<>();
        custom.put("mode", "fast");
        SystemParamServiceHelper.saveAppCustomParameter(SystemParameterHelper.CAS_APP_ID, custom);
        // A custom key that was never saved reads as "" instead of null.
        assertEquals("fast", SystemParameterHelper.getAppCustomParameter("mode"));
        assertEquals("", SystemParameterHelper.getAppCustomParameter("absent"));
    }
}
