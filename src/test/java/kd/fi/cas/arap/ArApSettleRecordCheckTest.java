/*
 * Checks ArApSettleRecordCheck's lookups of settlement records against one fixture, built once for
 * the class in the stub store. A record ties a bill to it either as its main bill (mainbillid) or
 * through its entry rows (entry.billid). The tests look records up by each of these roles, add
 * extra filters, expect only records in the bill's own org, and read back record ids, bill ids or
 * record objects. The last test runs the same queries through SettleRecordQueryHelperForCas. No
 * test writes data, so the tests can run in any order.
 */
package kd.fi.cas.arap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.Store;
import kd.fi.cas.helper.SettleRecordQueryHelperForCas;

public class ArApSettleRecordCheckTest {

    static long org1;
    static long org2;
    static long pay1;
    static long pay2;
    static long payOtherOrg;
    static long recordMain;
    static long recordAsst;
    static long recordOtherOrg;

    /**
     * Saves the object and returns the primary key that the save assigned to it.
     */
    static long save(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[]{object});
        return (Long) object.getPkValue();
    }

    static long bill(String entity, long org) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        bill.set("org", org);
        return save(bill);
    }

    /**
     * Every entry row gets the same written-off flag as the header, so a filter on either flag
     * treats the whole record alike.
     */
    static long record(String entity, long org, long main, boolean writtenOff, long... entryBills) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        record.set("org", org);
        record.set("mainbillid", main);
        record.set("iswrittenoff", writtenOff);
        for (long billId : entryBills) {
            DynamicObject row = record.getDynamicObjectCollection("entry").addNew();
            row.set("billid", billId);
            row.set("e_hadwrittenoff", writtenOff);
        }
        return save(record);
    }

    @BeforeClass
    public static void data() {
        // Clears the stub store so that records saved by other test classes cannot add matches
        // here.
        Store.clear();
        org1 = save(BusinessDataServiceHelper.newDynamicObject("bos_org"));
        org2 = save(BusinessDataServiceHelper.newDynamicObject("bos_org"));
        pay1 = bill("cas_paybill", org1);
        pay2 = bill("cas_paybill", org1);
        payOtherOrg = bill("cas_paybill", org2);
        // recordMain has pay1 as its main bill plus an unrelated entry 900. recordAsst has main
        // 901, is written off, and lists 902, pay2 and pay1 as entries. recordOtherOrg sits in
        // org1 but names the org2 bill as its main bill. The receivable record also names pay1.
        recordMain = record("ap_settlerecord", org1, pay1, false, 900L);
        recordAsst = record("ap_settlerecord", org1, 901L, true, 902L, pay2, pay1);
        recordOtherOrg = record("ap_settlerecord", org1, payOtherOrg, false);
        record("ar_settlerecord", org1, pay1, false);
    }

    @Test
    public void viewSettleFindsRecordsAsMainOrSource() {
        // recordMain matches through its main bill and recordAsst through its entries. The
        // receivable record is left out even though its main bill is pay1.
        assertEquals(new HashSet<>(Arrays.asList(recordMain, recordAsst)),
                ArApSettleRecordCheck.getViewSettle(Arrays.asList(pay1, pay2), "cas_paybill"));
        assertEquals(Collections.singleton(recordAsst), ArApSettleRecordCheck.getViewSettle((Object) pay2, "cas_paybill"));
        assertTrue(ArApSettleRecordCheck.getViewSettle(Collections.emptyList(), "cas_paybill").isEmpty());
        // An unknown id (0L) and an unknown source entity (cas_other) both give an empty set
        // rather than an error.
        assertTrue(ArApSettleRecordCheck.getViewSettle((Object) 0L, "cas_paybill").isEmpty());
        assertTrue(ArApSettleRecordCheck.getViewSettle(Arrays.asList(pay1), "cas_other").isEmpty());
    }

    @Test
    public void idsByRoleAndAppointedField() {
        Object[] ids = {pay1, pay2};
        assertEquals(Collections.singleton(recordMain), ArApSettleRecordCheck.getSettleIdsByMain("ap_settlerecord", "cas_paybill", ids));
        assertEquals(Collections.singleton(recordAsst), ArApSettleRecordCheck.getSettleIdsByAsst("ap_settlerecord", "cas_paybill", ids));
        // When a field is named, the values of that field are returned from every matching record,
        // so 902 appears even though it was never asked for.
        assertEquals(new HashSet<>(Arrays.asList(902L, pay2, pay1)), ArApSettleRecordCheck.getSettleIdsByAsst("ap_settlerecord",
                "cas_paybill", ids, null, "entry.billid"));
        assertTrue(ArApSettleRecordCheck.getSettleIdsByMain("ap_settlerecord", "cas_paybill", new Object[]{12345L}).isEmpty());
    }

    @Test
    public void existenceFollowsFiltersAndOrgs() {
        Object[] ids = {pay1};
        assertTrue(ArApSettleRecordCheck.isExistsSettlesByMain("ap_settlerecord", "cas_paybill", ids, null));
        // The extra filter is combined with the bill match, and recordMain is not written off, so
        // nothing is left.
        assertFalse(ArApSettleRecordCheck.isExistsSettlesByMain("ap_settlerecord", "cas_paybill", ids,
                new QFilter("iswrittenoff", "=", "1")));
        assertTrue(ArApSettleRecordCheck.isExistsSettlesByAsst("ap_settlerecord", "cas_paybill", ids, null));
        // recordOtherOrg does name payOtherOrg as its main bill, but it lives in org1 while the
        // bill belongs to org2, so it is not found.
        assertFalse(ArApSettleRecordCheck.existsSettleRecords("ap_settlerecord", "cas_paybill", new Object[]{payOtherOrg},
                new QFilter("mainbillid", "in", new Object[]{payOtherOrg})));
    }

    @Test
    public void recordsAndBillIdsKeepDuplicates() {
        Object[] ids = {pay1, pay2};
        List<Long> asst = ArApSettleRecordCheck.getBillIdsByAsst("ap_settlerecord", "cas_paybill", ids, null);
        // Bill ids come back as a list in the record's entry-row order.
        assertEquals(Arrays.asList(902L, pay2, pay1), asst);
        assertEquals(Arrays.asList(pay1), ArApSettleRecordCheck.getBillIdsByMain("ap_settlerecord", "cas_paybill", ids, null));
        // The filter keeps only recordMain, because recordAsst's main bill is 901.
        assertEquals(1, ArApSettleRecordCheck.getSettleRecords("ap_settlerecord", "id", "cas_paybill", ids,
                new QFilter("mainbillid", "in", ids)).length);
    }

    @Test
    public void deprecatedTwinGivesTheSameAnswers() {
        Object[] ids = {pay1, pay2};
        assertEquals(Collections.singleton(recordMain), SettleRecordQueryHelperForCas.getSettleIdsByMain("ap_settlerecord", "cas_paybill", ids));
        assertEquals(Collections.singleton(recordAsst), SettleRecordQueryHelperForCas.getSettleIdsByAsst("ap_settlerecord", "cas_paybill", ids));
        assertTrue(SettleRecordQueryHelperForCas.isExistsSettlesByAsst("ap_settlerecord", "cas_paybill", ids, null));
        // The only receivable record names pay1, not pay2, as its main bill.
        assertFalse(SettleRecordQueryHelperForCas.isExistsSettlesByMain("ar_settlerecord", "cas_paybill", new Object[]{pay2}, null));
        assertEquals(Arrays.asList(902L, pay2, pay1), SettleRecordQueryHelperForCas.getBillIdsByAsst("ap_settlerecord", "cas_paybill", ids, null));
        assertEquals(Arrays.asList(pay1), SettleRecordQueryHelperForCas.getBillIdsByMain("ap_settlerecord", "cas_paybill", ids, null));
    }
}
