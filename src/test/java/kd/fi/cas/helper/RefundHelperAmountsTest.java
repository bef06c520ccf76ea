/*
 * Tests RefundHelper's amount handling on pay and agent bills built with AgentPayBillHelperTest's
 * obj and save. Relation rows are unsaved test_rele objects holding a bill id, an entry id (0L in
 * rows that name no entry) and currentrefundamt. They decide how a refund is spread across
 * entries, and they are also copied and filtered on their own. Other tests derive header and local
 * totals from entries, resolve payment application entries from source ids, persist entrust amount
 * changes, and read org parameters set through SystemParameterHelper.
 */
package kd.fi.cas.helper;

import static kd.fi.cas.helper.AgentPayBillHelperTest.obj;
import static kd.fi.cas.helper.AgentPayBillHelperTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.Store;
import kd.bos.util.Pair;

/** Refund amounts over bill entries, relation rows, payment applications and parameters. */
public class RefundHelperAmountsTest {

    /**
     * Parsed from text so the scale is exact. assertEquals on BigDecimal compares scale, so 60 and
     * 60.00 differ; that is why compareTo is used where a computed scale may vary.
     */
    private static BigDecimal dec(String text) {
        return new BigDecimal(text);
    }

    private static DynamicObject rele(Object billId, Object entryId, String amount) {
        return obj("test_rele", "id", billId, "entryid", entryId, "currentrefundamt", dec(amount));
    }

    /**
     * Adds one entry per remainder, with e_payableamt ten above it (for example 50 gives payable
     * 60), and saves so the entries get keys.
     */
    private static DynamicObject payWithRemainders(String... remainders) {
        DynamicObject pay = obj("cas_paybill");
        for (String r : remainders) {
            DynamicObject row = pay.getDynamicObjectCollection("entry").addNew();
            row.set("e_remainrefundamt", dec(r));
            row.set("e_payableamt", dec(r).add(BigDecimal.TEN));
        }
        return save(pay);
    }

    @Test
    public void refundIsSpreadOverEntries() {
        DynamicObject pay = payWithRemainders("50", "30", "0", "-10");
        DynamicObjectCollection rows = pay.getDynamicObjectCollection("entry");
        Object e1 = rows.get(0).getPkValue(), e2 = rows.get(1).getPkValue(), e4 = rows.get(3).getPkValue();
        // Only the second relation row belongs to pay. Its 60 is spread over the entries in
        // reverse order, skipping the zero-remainder entry: e4 takes -10, e2 takes 30, and e1 gets
        // the 40 that is left, for a total of 60.
        Pair<List<DynamicObject>, Map<Long, BigDecimal>> spread =
                RefundHelper.getRefundEntryAndAmt(pay, Arrays.asList(rele(Store.nextId(), 0L, "1"), rele(pay.getPkValue(), 0L, "60")), false);
        assertEquals(Arrays.asList(e4, e2, e1), RefundHelperTest.ids(spread.getKey(), "id"));
        assertEquals(Arrays.asList(dec("-10"), dec("30"), dec("40")), Arrays.asList(spread.getValue().get(e4), spread.getValue().get(e2), spread.getValue().get(e1)));
        // A relation row for another bill yields no entries.
        assertTrue(RefundHelper.getRefundEntryAndAmt(pay, Arrays.asList(rele(Store.nextId(), 0L, "9")), false).getKey().isEmpty());
        // With the flag true, rows bound to entries give their own amounts directly, and e1's zero
        // row is dropped.
        spread = RefundHelper.getRefundEntryAndAmt(pay, Arrays.asList(rele(pay.getPkValue(), e2, "5"), rele(pay.getPkValue(), e1, "0")), true);
        assertEquals(Collections.singletonMap(e2, dec("5")), spread.getValue());
        // A different-currency bill with no relation rows gives e1 60, the same as its payable
        // amount.
        pay.set("isdiffcur", true);
        assertEquals(dec("60"), RefundHelper.getRefundEntryAndAmt(pay, Collections.emptyList(), true).getValue().get(e1));
    }

    @Test
    public void refundTotalsAndLocalAmounts() {
        DynamicObject pay = obj("cas_paybill", "exchangerate", dec("2"), "payquotation", "0");
        for (String[] amounts : new String[][]{{"100", "40"}, {"50", "0"}}) {
            DynamicObject row = pay.getDynamicObjectCollection("entry").addNew();
            row.set("e_payableamt", dec(amounts[0]));
            row.set("e_refundamt", dec(amounts[1]));
        }
        DynamicObject empty = obj("cas_paybill", "totalrefundedamt", dec("9"));
        RefundHelper.setSomeRefundAmtFields(new DynamicObject[]{pay, empty}, "cas_paybill");
        // Each entry's remainder is payable minus refunded: 100 - 40 = 60. Totals are refunded 40
        // and remaining 60 + 50 = 110. With quotation "0" the local amounts multiply by the rate
        // 2, giving 80 and 220. A bill without entries keeps its preset total of 9.
        assertEquals(dec("60"), pay.getDynamicObjectCollection("entry").get(0).getBigDecimal("e_remainrefundamt"));
        assertEquals(Arrays.asList(dec("40"), dec("110"), dec("80"), dec("220"), dec("9")), Arrays.asList(pay.get("totalrefundedamt"),
                pay.get("totalremainrefundamt"), pay.get("localrefundedamt"), pay.get("localremainrefundamt"), empty.get("totalrefundedamt")));
        DynamicObject agent = obj("cas_agentpaybill", "payquotation", "1", "exchangerate", BigDecimal.ZERO);
        DynamicObject ok = agent.getDynamicObjectCollection("entry").addNew();
        ok.set("e_issuccess", true);
        ok.set("e_encryptamount", AgentPayBillHelper.encodeAmount(dec("30")));
        ok.set("e_refundamt", dec("10"));
        agent.getDynamicObjectCollection("entry").addNew().set("e_encryptamount", AgentPayBillHelper.encodeAmount(dec("70")));
        // Only the successful entry counts: decoded 30 minus refund 10 gives 20. The local
        // remainder is also 20, although the rate is zero under quotation "1".
        RefundHelper.setSomeRefundAmtFields(new DynamicObject[]{agent}, "cas_agentpaybill");
        assertEquals(0, dec("20").compareTo(agent.getBigDecimal("totalremainrefundamt")));
        assertEquals(0, dec("20").compareTo(agent.getBigDecimal("localremainrefundamt")));
    }

    @Test
    public void payBillsLinkTheirPaymentApplications() {
        DynamicObject apply = obj("cas_payapplybill");
        apply.getDynamicObjectCollection("cas_payinfo").addNew();
        apply.getDynamicObjectCollection("cas_payinfo").addNew();
        save(apply);
        Object info = apply.getDynamicObjectCollection("cas_payinfo").get(1).getPkValue();
        DynamicObject pay = obj("cas_paybill", "sourcebilltype", "cas_payapplybill", "sourcebillid", apply.getPkValue());
        pay.getDynamicObjectCollection("entry").addNew().set("e_sourcebillentryid", info);
        pay.getDynamicObjectCollection("entry").addNew().set("e_sourcebillentryid", Store.nextId());
        save(pay);
        Long other = (Long) save("cas_paybill", "sourcebilltype", "cas_recbill", "sourcebillid", apply.getPkValue()).getPkValue();
        // Only pay's first entry maps to an application row, the second payinfo row. Its other
        // entry's random source id finds none, and other is left out because its source type is
        // cas_recbill.
        Map<Long, DynamicObject> entries = RefundHelper.getPayEntryIdAndPayApplyEntryMap(new HashSet<>(Arrays.asList((Long) pay.getPkValue(), other)), "cas_paybill");
        assertEquals(Collections.singleton(pay.getDynamicObjectCollection("entry").get(0).getPkValue()), entries.keySet());
        assertEquals(info, entries.values().iterator().next().getPkValue());
        assertEquals(apply.getPkValue(), RefundHelper.getPayIdAndPayApplyBillMap(new DynamicObject[]{pay}).get(pay.getPkValue()).getPkValue());
        // Asked for cas_agentpaybill, the same id yields nothing; an empty bill array yields an
        // empty pair value.
        assertTrue(RefundHelper.getPayEntryIdAndPayApplyEntryMap(Collections.singleton(other), "cas_agentpaybill").isEmpty());
        assertTrue(RefundHelper.getPayBillRelaPayApplyData(new DynamicObject[0]).getValue().isEmpty());
    }

    @Test
    public void entrustAmountFollowsRefunds() {
        DynamicObject pay = save("cas_paybill", "entrustamt", dec("500"), "agreedrate", dec("2"), "agreedquotation", "0");
        // With quotation "0" and flag false, the stored amount drops by refund times rate: 500 -
        // 50 * 2 = 400.
        RefundHelper.updateEntrustAmt(pay, dec("50"), false);
        assertEquals(0, dec("400").compareTo(BusinessDataServiceHelper.loadSingle(pay.getPkValue(), "cas_paybill").getBigDecimal("entrustamt")));
        pay.set("agreedquotation", "1");
        // With quotation "1" and flag true, it grows by refund divided by rate, starting from the
        // stored 400 rather than the in-memory 500: 400 + 50 / 2 = 425. The in-memory object still
        // holds 500.
        RefundHelper.updateEntrustAmt(pay, dec("50"), true);
        assertEquals(0, dec("425").compareTo(BusinessDataServiceHelper.loadSingle(pay.getPkValue(), "cas_paybill").getBigDecimal("entrustamt")));
        assertEquals(dec("500"), pay.getBigDecimal("entrustamt"));
    }

    @Test
    public void relationRowsAreCopiedReplacedAndFiltered() {
        DynamicObject pay = payWithRemainders("1");
        DynamicObject entry = pay.getDynamicObjectCollection("entry").get(0);
        entry.set("e_sourcebillentryid", 77L);
        entry.set("sourceentryid", 88L);
        DynamicObject onEntry = rele(pay.getPkValue(), entry.getPkValue(), "5");
        List<DynamicObject> reles = Arrays.asList(onEntry, rele(pay.getPkValue(), 0L, "0"));
        // Copies take the new bill id 3. For cas_paybill, a row bound to the entry is remapped to
        // that entry's e_sourcebillentryid 77, a row on entry 0 keeps 0, and the originals keep
        // their own entry ids.
        List<DynamicObject> copies = RefundHelper.copyReles(3L, Arrays.asList(entry), reles, true, "cas_paybill");
        assertEquals(Arrays.asList(3L, 77L, dec("5"), 3L, 0L), Arrays.asList(copies.get(0).get("id"), copies.get(0).get("entryid"),
                copies.get(0).get("currentrefundamt"), copies.get(1).get("id"), copies.get(1).get("entryid")));
        assertEquals(entry.getPkValue(), onEntry.get("entryid"));
        // For cas_agentpaybill, the entry's sourceentryid 88 is used instead.
        assertEquals(88L, RefundHelper.copyReles(3L, Arrays.asList(entry), reles, true, "cas_agentpaybill").get(0).get("entryid"));
        // The zero-amount row is dropped.
        assertEquals(Arrays.asList(onEntry), RefundHelper.filterNotZeroRelaList(reles));
        DynamicObject other = payWithRemainders(), source = obj("cas_paybill");
        Map<Long, DynamicObject> sources = new HashMap<>();
        sources.put((Long) other.getPkValue(), source);
        // Each bill is replaced by its mapped source when one exists and is otherwise kept as is,
        // in input order.
        List<DynamicObject> bills = RefundHelper.replaceEntrustBills(new DynamicObject[]{pay, other}, sources);
        assertSame(pay, bills.get(0));
        assertSame(source, bills.get(1));
    }

    @Test
    public void flagsFollowOrgParameters() {
        long on = Store.nextId(), off = Store.nextId(), none = Store.nextId();
        // on sets refundandrepay, off sets only isrefundsourcecheck to false, and none sets
        // nothing.
        SystemParameterHelper.setParameter(on, "refundandrepay", true);
        SystemParameterHelper.setParameter(off, "isrefundsourcecheck", false);
        DynamicObject[] bills = {obj("cas_paybill", "payorg", on), obj("cas_paybill", "payorg", off), obj("cas_paybill")};
        RefundHelper.initHeadRefundAndRepay(bills);
        // Only the bill of org on gets refundandrepay true; the bill without a payorg gets false.
        assertEquals(Arrays.asList(true, false, false), Arrays.asList(bills[0].get("refundandrepay"), bills[1].get("refundandrepay"), bills[2].get("refundandrepay")));
        assertFalse(RefundHelper.getIsRefundSourceCheck(off));
        // The source check is false only where it was set false: an org with no parameter and a
        // null org both give true.
        assertTrue(RefundHelper.getIsRefundSourceCheck(none) && RefundHelper.getIsRefundSourceCheck(null));
    }
}
