/*
 * Checks how the status control helper decides whether an org has finished cash initialisation,
 * and how it reads the org's periods, currency and rate table. Setup builds three orgs once. done
 * has a finished record with start period periods[0] and current period periods[1]. started has an
 * unfinished record with only a start period, and bare has no record. The init-only-set config row
 * normally holds "false" and is switched on only inside initOnlySet; while on, an org with just a
 * start period counts as initialised. Period moves run on orgs made inside that test, so done's
 * current period stays what the other tests expect.
 */
package kd.fi.cas.helper;

import static kd.fi.cas.helper.InitData.init;
import static kd.fi.cas.helper.InitData.org;
import static kd.fi.cas.helper.InitData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SystemStatusCtrolHelperTest {

    /**
     * Filled once in data and read by every test.
     */
    static DynamicObject[] periods;
    static DynamicObject done;
    static DynamicObject started;
    static DynamicObject bare;
    static long doneId;
    static long startedId;
    static long bareId;
    static DynamicObject config;

    @BeforeClass
    public static void data() {
        periods = InitData.periods();
        done = org("done org");
        started = org("started org");
        bare = org("bare org");
        DynamicObject currency = save("bd_currency", "number", "CNY");
        DynamicObject rates = save("bd_exratetable", "number", "R1");
        // done gets a finished record that also carries a standard currency and a rate table; the
        // record is saved again after those two fields are set.
        DynamicObject record = init(done, true, periods[0], periods[1]);
        record.set("standardcurrency", currency);
        record.set("exratetable", rates);
        SaveServiceHelper.save(new DynamicObject[]{record});
        init(started, false, periods[0], null);
        doneId = (Long) done.getPkValue();
        startedId = (Long) started.getPkValue();
        bareId = (Long) bare.getPkValue();
        // Only started gets a cas_rec_edc row, and getExistRecEdcOrgIds must find it.
        save("cas_rec_edc", "org", started);
        config = save("cas_extend_config", "number", ExtendConfigHelper.INIT_ONLY_SET, "value", "false");
    }

    private static Set<Long> all() {
        return new HashSet<>(Arrays.asList(doneId, startedId, bareId));
    }

    /**
     * Turns the init-only-set config on or off for one check and writes it back to "false" in
     * finally, so a failed assertion cannot leave it on for other tests.
     */
    private static void initOnlySet(boolean on, Runnable check) {
        config.set("value", on ? "true" : "false");
        SaveServiceHelper.save(new DynamicObject[]{config});
        try {
            check.run();
        } finally {
            config.set("value", "false");
            SaveServiceHelper.save(new DynamicObject[]{config});
        }
    }

    @Test
    public void initialisedByFinishOrByStartPeriod() {
        assertTrue(SystemStatusCtrolHelper.isInitEnable(doneId));
        assertFalse(SystemStatusCtrolHelper.isInitEnable(startedId) || SystemStatusCtrolHelper.isInitEnable(bareId));
        // The batch form gives false for started and leaves out bare, which has no record at all.
        Map<Long, Boolean> byOrg = SystemStatusCtrolHelper.isInitEnable(all());
        assertEquals(Boolean.FALSE, byOrg.get(startedId));
        assertFalse(byOrg.containsKey(bareId));
        assertTrue(SystemStatusCtrolHelper.isInitEnable(Collections.emptySet()).isEmpty());
        assertFalse(SystemStatusCtrolHelper.isInitEnable((DynamicObject) null));
        // With the config on, started counts as initialised and its current period is its start
        // period.
        initOnlySet(true, () -> {
            assertTrue(SystemStatusCtrolHelper.isInitEnable(startedId));
            assertEquals(Boolean.TRUE, SystemStatusCtrolHelper.isInitEnable(all()).get(startedId));
            assertTrue(SystemStatusCtrolHelper.isInitEnable(SystemStatusCtrolHelper.loadCashMgtInit(startedId)));
            assertEquals(periods[0].getPkValue(), SystemStatusCtrolHelper.getCurrentPeriod(startedId).getPkValue());
        });
    }

    @Test
    public void notInitialisedText() {
        // The message is the org's name, or the given text, followed by a fixed not-initialised
        // text.
        assertEquals("bare org未初始化，请先完成出纳/资金结算初始化。", SystemStatusCtrolHelper.getNotInitMsg(bareId));
        assertEquals("X未初始化，请先完成出纳/资金结算初始化。", SystemStatusCtrolHelper.getNotInitMsg("X"));
    }

    @Test
    public void orgsWithRecords() {
        assertEquals(new HashSet<>(Arrays.asList(doneId, startedId)), SystemStatusCtrolHelper.getSystemStatusControlSet(all(), 10));
        // The second argument caps the result: with 1, only one of the two orgs that have records
        // comes back.
        assertEquals(1, SystemStatusCtrolHelper.getSystemStatusControlSet(all(), 1).size());
        assertEquals(Collections.singleton(startedId), SystemStatusCtrolHelper.getExistRecEdcOrgIds(all()));
    }

    @Test
    public void periodCurrencyAndRates() {
        assertEquals(periods[1].getPkValue(), SystemStatusCtrolHelper.getCurrentPeriod(doneId).getPkValue());
        assertNull(SystemStatusCtrolHelper.getCurrentPeriod(startedId));
        assertNull(SystemStatusCtrolHelper.getCurrentPeriod(bareId));
        assertEquals(2, SystemStatusCtrolHelper.getCurrentPeriod(all()).size());
        assertEquals(periods[0].get("periodtype.id"), SystemStatusCtrolHelper.getPeriodType(doneId).getPkValue());
        assertNull(SystemStatusCtrolHelper.getPeriodType(bareId));
        assertEquals(periods[0].getPkValue(), SystemStatusCtrolHelper.getStartPeriod(doneId).getPkValue());
        assertEquals("CNY", SystemStatusCtrolHelper.getStandardCurrency(doneId).getString("number"));
        assertEquals("R1", SystemStatusCtrolHelper.getExrateTable(doneId).getString("number"));
        assertEquals("CNY", SystemStatusCtrolHelper.getStandardCurrencyByOrgIds(all()).get(doneId).getString("number"));
        assertEquals(Collections.singleton(doneId), SystemStatusCtrolHelper.getExrateTable(all()).keySet());
        // An org without a finished record has no currency, so the read throws a KDBizException
        // that carries the same message as getNotInitMsg.
        try {
            SystemStatusCtrolHelper.getStandardCurrency(startedId);
            fail();
        } catch (KDBizException e) {
            assertEquals(SystemStatusCtrolHelper.getNotInitMsg(startedId), e.getMessage());
        }
    }

    @Test
    public void initRecordsLoaded() {
        assertEquals(doneId, SystemStatusCtrolHelper.getSystemStatusCtrol(doneId).getLong("org.id"));
        assertEquals(2, SystemStatusCtrolHelper.getSystemStatusCtrol(all()).size());
        assertEquals(startedId, SystemStatusCtrolHelper.loadCashMgtInit(startedId).getLong("org.id"));
        assertEquals(2, SystemStatusCtrolHelper.loadCashMgtInit(all()).size());
        // Both record readers find done and started, but only done has a finished record.
        assertEquals(Collections.singleton(doneId), SystemStatusCtrolHelper.loadFinishInits(all()).keySet());
    }

    @Test
    public void currentPeriodMovesPastAdjustmentPeriods() {
        // A fresh org is used because each period move is saved and would otherwise change the
        // current period that other tests read.
        DynamicObject org = org("mover");
        init(org, true, periods[0], periods[0]);
        long orgId = (Long) org.getPkValue();
        assertEquals(periods[1].getPkValue(), SystemStatusCtrolHelper.moveToNextPeriod(orgId).getPkValue());
        // From periods[1] the next move lands on periods[3], skipping periods[2]; the following
        // read shows the move was saved, and moving back from periods[3] returns periods[1].
        assertEquals(periods[3].getPkValue(), SystemStatusCtrolHelper.moveToNextPeriod(orgId).getPkValue());
        assertEquals(periods[3].getPkValue(), SystemStatusCtrolHelper.getCurrentPeriod(orgId).getPkValue());
        assertEquals(periods[1].getPkValue(), SystemStatusCtrolHelper.moveToPrevPeriod(orgId).getPkValue());
        assertEquals(periods[0].get("periodtype.id"), SystemStatusCtrolHelper.getPeriodType(orgId).getPkValue());
        // An org with no record cannot move, so the result is null.
        assertNull(SystemStatusCtrolHelper.moveToNextPeriod(bareId));
        DynamicObject startedOnly = org("start only");
        init(startedOnly, false, periods[0], null);
        // With the config on, an unfinished org moves from its start period periods[0] to
        // periods[1].
        initOnlySet(true, () -> assertEquals(periods[1].getPkValue(),
                SystemStatusCtrolHelper.moveToNextPeriod((Long) startedOnly.getPkValue()).getPkValue()));
    }
}
