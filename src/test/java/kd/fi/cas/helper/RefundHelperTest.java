/*
 * Builds one shared fixture in @BeforeClass, then checks which pay, agent and transfer handling
 * bills RefundHelper finds for a receipt, both for renoting and for refunding. Most fixture
 * receipts and bills share org, currency cur and account acct, and differ in a trait or two: batch
 * sequence, settlement type, org, currency or status. The asserts tell them apart by those
 * differences. Further tests cover receipt state checks, relation-table backfilling read back with
 * raw SQL, and bill filters built from a bank transaction detail.
 */
package kd.fi.cas.helper;

import static kd.fi.cas.helper.AgentPayBillHelperTest.obj;
import static kd.fi.cas.helper.AgentPayBillHelperTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.stub.Store;
import kd.fi.cas.consts.DBRouteConst;
import kd.fi.cas.enums.PayAndRecBizTypeEnum;
import kd.fi.cas.enums.SettleMentTypeEnum;

/** Receipts and the pay, agent and transfer bills they are matched against. */
public class RefundHelperTest {

    /**
     * Set once by bills() before any test runs and only read afterwards; every test's expectations
     * assume that fixture.
     */
    private static long org, acct, cur, cur2;
    private static Long batchRec, plainRec, noteRec, otherRec;
    /**
     * e1 and e3 are entry keys of the fixture agent bill in org, not bill ids.
     */
    private static Object batchPay, samePay, diffPay, refundedPay, batchAgent, e1, e3;

    private static long id() {
        return Store.nextId();
    }

    /**
     * Starts from the fixture org, currency and account, then applies name/value overrides in
     * order, so a later value replaces a default, as otherRec's org does.
     */
    private static Long rec(Object... fields) {
        DynamicObject rec = obj("cas_recbill", "org", org, "currency", cur, "accountbank", acct);
        for (int i = 0; i < fields.length; i += 2) {
            rec.set((String) fields[i], fields[i + 1]);
        }
        return (Long) save(rec).getPkValue();
    }

    /**
     * Same as rec, but for pay bills, and it also defaults billstatus to "D".
     */
    private static Object pay(Object... fields) {
        DynamicObject pay = obj("cas_paybill", "org", org, "currency", cur, "payeracctbank", acct, "billstatus", "D");
        for (int i = 0; i < fields.length; i += 2) {
            pay.set((String) fields[i], fields[i + 1]);
        }
        return save(pay).getPkValue();
    }

    /**
     * Each argument pair adds one entry, e_issuccess then e_isrefund, so an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static DynamicObject agent(long org, Object... entries) {
        DynamicObject bill = obj("cas_agentpaybill", "org", org, "currency", cur, "payeracctbank", acct, "billstatus", "D");
        for (int i = 0; i < entries.length; i += 2) {
            DynamicObject row = bill.getDynamicObjectCollection("entry").addNew();
            row.set("e_issuccess", entries[i]);
            row.set("e_isrefund", entries[i + 1]);
        }
        return save(bill);
    }

    /**
     * Package-visible so RefundHelperAmountsTest can reuse it; it keeps iteration order, which the
     * order-sensitive asserts rely on.
     */
    static List<Object> ids(Collection<DynamicObject> rows, String column) {
        List<Object> ids = new ArrayList<>();
        rows.forEach(r -> ids.add(r.get(column)));
        return ids;
    }

    private static List<Object> ids(DynamicObject[] bills) {
        return ids(Arrays.asList(bills), "id");
    }

    @BeforeClass
    public static void bills() {
        org = id();
        acct = id();
        cur = id();
        cur2 = id();
        // Built from a fresh id; it links batchRec, batchPay and the inBatch agent bill.
        String batch = "B" + id();
        Object normal = save("bd_settlementtype", "settlementtype", "1").getPkValue();
        batchRec = rec("refundbatchseqid", batch, "settletype", normal);
        plainRec = rec("settletype", normal);
        noteRec = rec("settletype", save("bd_settlementtype", "settlementtype", SettleMentTypeEnum.BUSINESS.getValue()).getPkValue());
        otherRec = rec("org", id());
        // batchPay shares only the batch sequence with batchRec and sits in another org; diffPay
        // pays in cur2 with cur as dpcurrency; refundedPay differs in status and account.
        batchPay = pay("batchseqid", batch, "org", id());
        samePay = pay();
        diffPay = pay("currency", cur2, "dpcurrency", cur, "isdiffcur", true);
        refundedPay = pay("billstatus", "F", "payeracctbank", id());
        // Entries: e1 successful and unrefunded, the second one neither, e3 successful and
        // refunded.
        DynamicObject agent = agent(org, true, false, false, false, true, true);
        e1 = agent.getDynamicObjectCollection("entry").get(0).getPkValue();
        e3 = agent.getDynamicObjectCollection("entry").get(2).getPkValue();
        // Saved once to create the entries, then saved again after the batch sequence is set.
        DynamicObject inBatch = agent(id(), false, false);
        inBatch.set("batchseqid", batch);
        batchAgent = save(inBatch).getPkValue();
    }

    @Test
    public void receiptStates() {
        Object collect = save("cas_receivingtype", "biztype", PayAndRecBizTypeEnum.SETTLCENTER_COLLECT.getValue()).getPkValue();
        DynamicObject rec = obj("cas_recbill", "billstatus", "D", "isrefund", "1", "receivingtype", collect);
        rec.getDynamicObjectCollection("entry").addNew().set("e_settledamt", BigDecimal.ONE);
        Long id = (Long) save(rec).getPkValue();
        // A receipt with status "D", isrefund "1", a settle-centre collect receiving type and a
        // settled amount passes every state check, both by id and by object.
        assertTrue(RefundHelper.isPaid(id) && RefundHelper.isRefund(id) && RefundHelper.isSettled(id));
        assertTrue(RefundHelper.isSettled(rec) && RefundHelper.isSettleCenterCollect(rec));
        // A receipt with status "C", isrefund "0" and no entries fails them all.
        DynamicObject bare = save("cas_recbill", "billstatus", "C", "isrefund", "0");
        Long bareId = (Long) bare.getPkValue();
        assertFalse(RefundHelper.isPaid(bareId) || RefundHelper.isRefund(bareId) || RefundHelper.isSettled(bareId));
        assertFalse(RefundHelper.isSettled(bare) || RefundHelper.isSettleCenterCollect(bare));
    }

    @Test
    public void payBillsToRenote() {
        // For plainRec, samePay and diffPay match, diffPay through its dpcurrency; batchPay, in
        // another org, and refundedPay are left out.
        assertEquals(Arrays.asList(samePay, diffPay), ids(RefundHelper.loadPaymentBillRenote(plainRec, null), "id"));
        // The business-settled receipt noteRec also picks up refundedPay.
        assertEquals(Arrays.asList(samePay, refundedPay, diffPay), ids(RefundHelper.loadPaymentBillsRenote(noteRec)));
        // A batch receipt matches batchPay by its batch sequence, even though batchPay is in
        // another org.
        assertEquals(Arrays.asList(batchPay), ids(RefundHelper.loadPaymentBillsRenote(batchRec, null)));
        assertEquals(Arrays.asList(batchPay), ids(RefundHelper.loadPaymentBillRenote(batchRec, null), "id"));
        assertTrue(RefundHelper.existsPaymentRenoteBills(plainRec, true) && RefundHelper.existsPaymentBillsRenote(batchRec));
        // otherRec, in another org, has no matches.
        assertFalse(RefundHelper.existsPaymentBillsRenote(otherRec));
    }

    @Test
    public void agentBillsToRenote() {
        // Results carry entry.id. Only e1 qualifies, since e3 is already refunded and the second
        // entry is unsuccessful.
        assertEquals(Arrays.asList(e1), ids(RefundHelper.loadAgentRenotePayBill(plainRec, null), "entry.id"));
        // Compared as a set, so order and repeated rows don't matter; the batch bill matches even
        // though neither of its entries succeeded.
        assertEquals(Collections.singleton(batchAgent), new HashSet<>(ids(RefundHelper.loadAgentPayBillsRenote(batchRec))));
        assertTrue(RefundHelper.existsAgentPayBillsRenote(batchRec) && RefundHelper.isExistPayBills(plainRec));
        assertFalse(RefundHelper.isExistPayBills(otherRec) || RefundHelper.existsAgentRenotePayBills(otherRec));
    }

    @Test
    public void billsToRefund() {
        // Refund loading includes refundedPay, unlike renote loading; the extra account filter
        // drops it again.
        assertEquals(Arrays.asList(samePay, refundedPay, diffPay), ids(RefundHelper.loadPaymentBillRefund(plainRec, null), "id"));
        List<QFilter> byAccount = new ArrayList<>(Collections.singletonList(new QFilter("payeracctbank", "=", acct)));
        assertEquals(Arrays.asList(samePay, diffPay), ids(RefundHelper.loadPaymentBillsRefund(plainRec, byAccount)));
        // Both successful entries, e1 and e3, qualify whatever their refund flag; the unsuccessful
        // second entry does not.
        assertEquals(Arrays.asList(e1, e3), ids(RefundHelper.loadAgentRefundPayBill(plainRec, null), "entry.id"));
        assertTrue(RefundHelper.isExistPayBillsRefund(plainRec));
        assertFalse(RefundHelper.isExistPayBillsRefund(otherRec));
    }

    @Test
    public void transferHandlingBills() {
        long company = id();
        long payer = id();
        Object partial = save("cas_receivingtype", "ispartreceivable", true).getPkValue();
        Object inner = save("am_accountbank", "company", company).getPkValue();
        // The receipt has an actual amount of 100, a fee of 2, a partial receiving type, an inner
        // account whose company owns both transfer bills, and a payer that is their payee.
        long rec = rec("actrecamt", new BigDecimal("100"), "fee", new BigDecimal("2"), "receivingtype", partial,
                "inneraccount", inner, "payer", payer);
        Object type = save("cas_paymenttype", "ispartpayment", true).getPkValue();
        List<Object> bills = new ArrayList<>();
        // Two transfer bills that are identical except that they pay 102 and 101.
        for (String amount : new String[]{"102", "101"}) {
            bills.add(save("ifm_transhandlebill", "paidstatus", "D", "paymenttype", type, "currency", cur, "org", company,
                    "actpayamt", new BigDecimal(amount), "agentpayeraccount", acct, "payee", payer).getPkValue());
        }
        assertTrue(RefundHelper.isExistTransHandleBillsRefund(rec) && RefundHelper.isExistTransHandleBillsRefundMoney(rec));
        assertFalse(RefundHelper.isExistTransHandleBillsRefund(plainRec));
        // The helper is given a query row holding only these fields, including the dotted paths.
        DynamicObject receipt = QueryServiceHelper.queryOne("cas_recbill",
                "actrecamt,fee,receivingtype.ispartreceivable,currency.id,inneraccount.company.id", new QFilter("id", "=", rec).toArray());
        // With 100 + 2 = 102, only the 102 bill is listed; with no fee and an amount of 101, both
        // bills are.
        assertEquals(bills.subList(0, 1), ids(RefundHelper.loadIfmTransHandleBills(receipt, null), "id"));
        receipt.set("fee", null);
        receipt.set("actrecamt", new BigDecimal("101"));
        assertEquals(bills, ids(RefundHelper.loadIfmTransHandleBills(receipt, null), "id"));
    }

    /**
     * Counts the rows of a relation table whose frevid is rev; try-with-resources closes the
     * DataSet.
     */
    private static int relations(String table, long rev) {
        try (DataSet rows = DB.queryDataSet("t", DBRouteConst.cas, "select fid from " + table + " where frevid = ?", new Object[]{rev})) {
            int n = 0;
            for (Object row : rows) {
                n++;
            }
            return n;
        }
    }

    @Test
    public void refundedBillsBackfillTheRelationTables() {
        long rev = id();
        // pay names rev in its header refundbillid and refunds 5 on its first entry; the agent
        // bill names rev on two entries, and only the first of them carries a refund amount.
        DynamicObject pay = obj("cas_paybill", "refundbillid", rev);
        pay.getDynamicObjectCollection("entry").addNew().set("e_refundamt", new BigDecimal("5"));
        pay.getDynamicObjectCollection("entry").addNew();
        Object payId = save(pay).getPkValue();
        DynamicObject agent = agent(id(), true, true, true, true);
        agent.getDynamicObjectCollection("entry").get(0).set("refundbillid", rev);
        agent.getDynamicObjectCollection("entry").get(0).set("e_refundamt", BigDecimal.ONE);
        agent.getDynamicObjectCollection("entry").get(1).set("refundbillid", rev);
        save(agent);
        // Each bill comes back once, and each relation table gains one row for rev, per bill
        // rather than per entry.
        assertEquals(Arrays.asList(payId), ids(RefundHelper.queryHadRefundBills(rev, "cas_paybill")));
        assertEquals(Arrays.asList(agent.getPkValue()), ids(RefundHelper.queryHadRefundBills(rev, "cas_agentpaybill")));
        assertEquals(Arrays.asList(1, 1), Arrays.asList(relations("T_CAS_PAYMENTBILL_REV", rev), relations("T_CAS_AGENTPAYBILL_REV", rev)));
        long linked = id();
        // A relation row inserted directly is enough for the bill to be found under linked, which
        // appears nowhere on the bill itself.
        DB.execute(DBRouteConst.cas, "insert into T_CAS_PAYMENTBILL_REV (fid, frevid) values (?, ?)", new Object[]{payId, linked});
        assertEquals(Arrays.asList(payId), ids(RefundHelper.queryHadRefundBills(linked, "cas_paybill")));
        // cas_recbill and an unused id both give empty arrays.
        assertEquals(0, RefundHelper.queryHadRefundBills(linked, "cas_recbill").length + RefundHelper.queryHadRefundBills(id(), "cas_paybill").length);
    }

    @Test
    public void billsMatchingABankDetail() {
        // A fresh id serves as both org and payer account, so the fixture bills, which use acct,
        // stay out of these queries.
        long account = id();
        Date day = new Date();
        // The setup has same-day bills of 100 and 120, a 100 bill ten days earlier, one two days
        // later, and a different-currency bill whose dpamt of 100 is in cur2.
        Object exact = pay("org", account, "payeracctbank", account, "bizdate", day, "actpayamt", new BigDecimal("100"));
        Object more = pay("org", account, "payeracctbank", account, "bizdate", day, "actpayamt", new BigDecimal("120"));
        Object old = pay("org", account, "payeracctbank", account, "bizdate", new Date(day.getTime() - 10 * 86400000L), "actpayamt", new BigDecimal("100"));
        pay("org", account, "payeracctbank", account, "bizdate", new Date(day.getTime() + 2 * 86400000L), "actpayamt", new BigDecimal("100"));
        Object differ = pay("org", account, "payeracctbank", account, "bizdate", day, "isdiffcur", true, "currency", cur,
                "dpcurrency", cur2, "dpamt", new BigDecimal("100"));
        DynamicObject detail = obj("bei_transdetail", "accountbank", account, "currency", cur, "bizdate", day, "creditamount", new BigDecimal("100"));
        // Against a credit of 100 in cur on the day, the exact, larger and older bills match,
        // while the later bill and the different-currency bill do not.
        assertEquals(Arrays.asList(exact, more, old), query(RefundHelper.buildPayBillFilterByTransBill(detail, false, "x")));
        // With these other arguments, only the same-day bill of exactly 100 remains.
        assertEquals(Arrays.asList(exact), query(RefundHelper.buildPayBillFilterByTransBill(detail, false, "5", false)));
        detail.set("currency", cur2);
        // Switched to cur2 with the flag true, the different-currency bill matches; a credit of
        // 500 matches none.
        assertEquals(Arrays.asList(differ), query(RefundHelper.buildPayBillFilterByTransBill(detail, true, null)));
        detail.set("creditamount", new BigDecimal("500"));
        assertTrue(query(RefundHelper.buildPayBillFilterByTransBill(detail, true, null)).isEmpty());

        // Both agent bills get a successful first entry and a refunded second one; the coded bill
        // sets isencryption and stores -40 encrypted.
        DynamicObject plain = obj("cas_agentpaybill", "payeracctbank", account, "currency", cur, "bizdate", day, "billstatus", "D");
        plain.getDynamicObjectCollection("entry").addNew().set("e_amount", new BigDecimal("100"));
        DynamicObject coded = obj("cas_agentpaybill", "payeracctbank", account, "currency", cur, "bizdate", day, "billstatus", "D", "isencryption", true);
        coded.getDynamicObjectCollection("entry").addNew().set("e_encryptamount", AgentPayBillHelper.encodeAmount(new BigDecimal("-40")));
        for (DynamicObject bill : new DynamicObject[]{plain, coded}) {
            bill.getDynamicObjectCollection("entry").get(0).set("e_issuccess", true);
            bill.getDynamicObjectCollection("entry").addNew().set("e_isrefund", true);
            save(bill);
        }
        detail = obj("bei_transdetail", "accountbank", account, "currency", cur, "bizdate", day, "debitamount", new BigDecimal("40"));
        List<DynamicObject> rows = QueryServiceHelper.query("cas_agentpaybill", "id,isencryption,entry.e_amount,entry.e_encryptamount",
                RefundHelper.buildAgentBillFilterByTransBill(detail).toArray());
        // The filter returns exactly one row per bill.
        assertEquals(Arrays.asList(plain.getPkValue(), coded.getPkValue()), ids(rows, "id"));
        // With a debit of 40, only the coded bill's decoded -40 matches; adding a credit of 100
        // also lets the plain bill's 100 through.
        assertEquals(Arrays.asList(coded.getPkValue()), ids(RefundHelper.filterAgentAmtByTransDetail(rows, detail), "id"));
        detail.set("creditamount", new BigDecimal("100"));
        assertEquals(2, RefundHelper.filterAgentAmtByTransDetail(rows, detail).size());
    }

    /**
     * Returns the ids of pay bills matching the filter, in query order.
     */
    private static List<Object> query(QFilter filter) {
        return ids(QueryServiceHelper.query("cas_paybill", "id", filter.toArray()), "id");
    }
}
