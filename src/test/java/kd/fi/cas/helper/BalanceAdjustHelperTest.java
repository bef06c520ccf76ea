/*
 * Tests BalanceAdjustHelper on stored data: a class-wide fixture of one currency, one org, two
 * accounts and five adjustment bills in mixed statuses and periods feeds the lookups of latest
 * adjustments, range queries and period-close checks. Other tests build their own accounts,
 * statements, journals, vouchers and tracker rows. They then call adJustAmount to rebuild entries
 * and totals, and check voucher lookup for journals, opening balances from other orgs and init
 * records. Extension plugins are registered through PluginProxy inside try/finally and cleared
 * afterwards, so their field maps stay within one test.
 */
package kd.fi.cas.helper;

import static kd.fi.cas.helper.InitData.date;
import static kd.fi.cas.helper.InitData.org;
import static kd.fi.cas.helper.InitData.save;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.fi.cas.extpoint.balanceadjust.IBalanceAdjustEntryFieldExt;

public class BalanceAdjustHelperTest {

    /**
     * Shared fixture built once per class in data(); several tests assert exact ids and counts
     * against it, so adding bills for this org, account or these periods changes their
     * expectations.
     */
    static DynamicObject cur;
    static DynamicObject org;
    static DynamicObject acct;
    static DynamicObject inner;
    static DynamicObject[] periods;
    static DynamicObject[] bills;

    @BeforeClass
    public static void data() {
        cur = save("bd_currency", "number", "CNY");
        org = org("adjusting org");
        acct = account("1");
        inner = save("bd_accountbanks", "bankaccountnumber", "INNER", "finorgtype", "1");
        periods = InitData.periods();
        // Bills by index: 0 is status C in the first period; 1 is status B and 2 status A, both in
        // the second period, with 2 dated later; 3 is status C with no period; 4 is status B on
        // the INNER account in the first period.
        bills = new DynamicObject[]{
            bill(acct, "C", periods[0], date(2024, 1, 31)),
            bill(acct, "B", periods[1], date(2024, 2, 28)),
            bill(acct, "A", periods[1], date(2024, 2, 29)),
            bill(acct, "C", null, date(2024, 3, 31)),
            bill(inner, "B", periods[0], date(2024, 1, 31))};
    }

    /**
     * Each call saves a new bank category numbered CG plus the number and a bank pointing at it,
     * so every account reaches its own bank.bank_cate id.
     */
    private static DynamicObject account(String number) {
        DynamicObject category = save("bd_bankcgsetting", "number", "CG" + number);
        return save("bd_accountbanks", "bankaccountnumber", number, "bank", save("bd_bebank", "bank_cate", category));
    }

    private static DynamicObject bill(DynamicObject account, String status, DynamicObject period, Date bizdate) {
        // billno gets a global long id so numbers don't repeat between bills.
        return save("cas_balanceadjust", "org", org, "bankaccount", account, "currency", cur, "billstatus", status,
                "period", period, "bizdate", bizdate, "billno", "BA" + DBServiceHelper.genGlobalLongId());
    }

    /** A new bill of the org and account in the class's currency, not saved. */
    private static DynamicObject unsaved(DynamicObject owner, DynamicObject account) {
        // Not saved and without bizdate or entries; adJustAmount fills its entries and totals.
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("cas_balanceadjust");
        bill.set("org", owner);
        bill.set("bankaccount", account);
        bill.set("currency", cur);
        return bill;
    }

    private static DynamicObject row(DynamicObject owner, String entry, Object... pairs) {
        // The row is added to the owner's collection in memory and is stored only when the owner
        // is saved.
        DynamicObject row = owner.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    private static Set<Long> ids(DynamicObjectCollection rows) {
        // Ids are gathered into sets so comparisons ignore the order in which queries return rows.
        Set<Long> ids = new HashSet<>();
        rows.forEach(r -> ids.add(r.getLong("id")));
        return ids;
    }

    private static Set<Long> ids(DynamicObject... objects) {
        Set<Long> ids = new HashSet<>();
        Arrays.stream(objects).forEach(o -> ids.add((Long) o.getPkValue()));
        return ids;
    }

    @Test
    public void checkedRowsByCutoff() {
        DynamicObject account = account("2");
        // Three checked groups on a fresh account: batch pairs journal 11 with a statement after
        // the cutoff, hand has journal 12 before the cutoff and 13 after it, and done has both
        // rows before it.
        DynamicObject batch = BusinessDataServiceHelper.newDynamicObject("cas_checkedresult");
        batch.set("accountbank", account);
        batch.set("currency", cur);
        row(batch, "entry", "bizobject", "cas_bankjournal", "bizobjectid", 11L, "bizdate", date(2024, 1, 10));
        row(batch, "entry", "bizobject", "cas_bankstatement", "bizobjectid", 21L, "bizdate", date(2024, 2, 5));
        DynamicObject hand = BusinessDataServiceHelper.newDynamicObject("cas_checkedresult");
        hand.set("accountbank", account);
        hand.set("currency", cur);
        hand.set("checktype", "byhand");
        row(hand, "entry", "bizobject", "cas_bankjournal", "bizobjectid", 12L, "bizdate", date(2024, 1, 20));
        row(hand, "entry", "bizobject", "cas_bankjournal", "bizobjectid", 13L, "bizdate", date(2024, 2, 3));
        DynamicObject done = BusinessDataServiceHelper.newDynamicObject("cas_checkedresult");
        done.set("accountbank", account);
        done.set("currency", cur);
        row(done, "entry", "bizobject", "cas_bankjournal", "bizobjectid", 14L, "bizdate", date(2024, 1, 5));
        row(done, "entry", "bizobject", "cas_bankstatement", "bizobjectid", 24L, "bizdate", date(2024, 1, 6));
        SaveServiceHelper.save(new DynamicObject[]{batch, hand, done});

        // Only 11 and 12 come back, as strings and in that order: a journal row counts when it is
        // on or before the cutoff while its group still holds a row after it, so 13 is too late
        // and 14 sits in a group fully inside the cutoff.
        assertEquals(Arrays.asList("11", "12"), BalanceAdjustHelper.getHasCheckedByDate((Long) org.getPkValue(),
                (Long) account.getPkValue(), (Long) cur.getPkValue(), date(2024, 1, 31), "cas_bankjournal"));
        DynamicObject january = BusinessDataServiceHelper.newDynamicObject("cas_balanceadjust");
        january.set("bankaccount", account);
        january.set("currency", cur);
        january.set("enddate", date(2024, 1, 31));
        // A bill without currency gets no map entry.
        DynamicObject noCurrency = BusinessDataServiceHelper.newDynamicObject("cas_balanceadjust");
        noCurrency.set("bankaccount", account);
        noCurrency.set("enddate", date(2024, 1, 31));
        Map<String, Set<String>> checked = BalanceAdjustHelper.batchGetHasCheckedByDate(new DynamicObject[]{january, noCurrency},
                "cas_bankjournal", "enddate", "bankaccount");
        // Keys join account id, currency id, entity and the cutoff as year-month-day with
        // underscores.
        assertEquals(Collections.singletonMap(account.getPkValue() + "_" + cur.getPkValue() + "_cas_bankjournal_2024-01-31",
                new HashSet<>(Arrays.asList("11", "12"))), checked);
    }

    @Test
    public void differenceAndBankCategory() {
        DynamicObject other = account("3");
        DynamicObject one = BusinessDataServiceHelper.newDynamicObject("cas_balanceadjust");
        one.set("adjustjournalamt", new BigDecimal("1000.00"));
        one.set("adjuststatementamt", new BigDecimal("950.00"));
        // diffamount is adjustjournalamt minus adjuststatementamt: 1000.00 - 950.00 = 50.00; with
        // no bankaccount the category stays null.
        BalanceAdjustHelper.setDiffAndBankCg(one);
        assertEquals(new BigDecimal("50.00"), one.getBigDecimal("diffamount"));
        assertNull(one.get("bankcgsetting"));
        one.set("bankaccount", acct);
        BalanceAdjustHelper.setDiffAndBankCg(one);
        // Once the account is set, the category is taken from the account's bank.bank_cate.
        assertEquals(acct.get("bank.bank_cate.id"), one.get("bankcgsetting.id"));

        DynamicObject two = BusinessDataServiceHelper.newDynamicObject("cas_balanceadjust");
        two.set("bankaccount", other);
        two.set("adjuststatementamt", new BigDecimal("7"));
        // The batch form fills each bill from its own account; two has no journal amount, so its
        // difference is 0 - 7 = -7.
        BalanceAdjustHelper.batchSetDiffAndBankCg(Arrays.asList(one, two));
        assertEquals(new BigDecimal("-7"), two.getBigDecimal("diffamount"));
        assertEquals(other.get("bank.bank_cate.id"), two.get("bankcgsetting.id"));
        assertEquals(acct.get("bank.bank_cate.id"), one.get("bankcgsetting.id"));
    }

    @Test
    public void entriesAndBalancesFromStatements() {
        DynamicObject account = account("4");
        // Statement in is a credit of 200 with a description and counterparty; out is an earlier
        // debit of 50 without a description.
        DynamicObject in = save("cas_bankstatement", "accountbank", account, "bizdate", date(2024, 5, 2),
                "creditamount", new BigDecimal("200"), "description", "interest", "oppunit", "bank");
        DynamicObject out = save("cas_bankstatement", "accountbank", account, "bizdate", date(2024, 5, 1),
                "debitamount", new BigDecimal("50"));
        DynamicObject own = org("statement org");
        // A saved earlier adjustment for the same org, account and currency gives in the reason in
        // transit, which later adjustments are expected to carry over.
        DynamicObject earlier = save("cas_balanceadjust", "org", own, "bankaccount", account, "currency", cur, "bizdate", date(2024, 4, 30));
        row(earlier, "enter_entry", "sourcetype", "cas_bankstatement", "billid", in.getPkValue(), "enter_reason", "in transit");
        SaveServiceHelper.save(new DynamicObject[]{earlier});

        DynamicObject adjust = unsaved(own, account);
        // This placeholder row must vanish: with the last argument false the entries are rebuilt
        // from the query.
        row(adjust, "enter_entry", "billid", 1L);
        QFilter[] filters = new QFilter("accountbank", "=", account.getPkValue()).toArray();
        BalanceAdjustHelper.adJustAmount(adjust, new BigDecimal("1000"), "cas_bankstatement", filters, false);
        DynamicObjectCollection rows = adjust.getDynamicObjectCollection("enter_entry");
        // Rows follow bizdate, so out comes first; its missing description becomes a single space
        // and its reason an empty string, while in takes the earlier reason and its counterparty.
        assertEquals(2, rows.size());
        assertEquals(out.getPkValue(), rows.get(0).get("billid"));
        assertEquals(" ", rows.get(0).get("enter_description"));
        assertEquals("", rows.get(0).get("enter_reason"));
        assertEquals("in transit", rows.get(1).get("enter_reason"));
        assertEquals("bank", rows.get(1).get("oppunit"));
        // The adjusted journal amount is the balance plus bank receipts minus bank payments: 1000
        // + 200 - 50 = 1150, with 50 recorded as paid by the bank.
        assertEquals(0, new BigDecimal("1150").compareTo(adjust.getBigDecimal("adjustjournalamt")));
        assertEquals(0, new BigDecimal("50").compareTo(adjust.getBigDecimal("bankpayedamt")));

        // With true the new rows are appended to the two already there, and totals are recomputed
        // over all four: 1000 + 400 - 100 = 1300, with 400 received.
        BalanceAdjustHelper.adJustAmount(adjust, new BigDecimal("1000"), "cas_bankstatement", filters, true);
        assertEquals(4, rows.size());
        assertEquals(0, new BigDecimal("1300").compareTo(adjust.getBigDecimal("adjustjournalamt")));
        assertEquals(0, new BigDecimal("400").compareTo(adjust.getBigDecimal("bankgotamt")));

        // Saving this adjustment makes it a prior record for next, whose reasons still come out
        // empty for out and in transit for in.
        adjust.set("bizdate", date(2024, 5, 31));
        SaveServiceHelper.save(new DynamicObject[]{adjust});
        DynamicObject next = unsaved(own, account);
        BalanceAdjustHelper.adJustAmount(next, new BigDecimal("1000"), "cas_bankstatement", filters, false);
        assertEquals("", next.getDynamicObjectCollection("enter_entry").get(0).get("enter_reason"));
        assertEquals("in transit", next.getDynamicObjectCollection("enter_entry").get(1).get("enter_reason"));
    }

    @Test
    public void journalVouchers() {
        DynamicObject type = save("gl_vouchertype", "name", "T");
        DynamicObject v1 = save("gl_voucher", "billno", "001", "vouchertype", type);
        DynamicObject v2 = save("gl_voucher", "billno", "002", "vouchertype", type);
        long payId = DBServiceHelper.genGlobalLongId();
        long recId = DBServiceHelper.genGlobalLongId();
        save("ai_daptracker", "billtype", "cas_paybill", "sourcebillid", payId, "voucherid", v2.getPkValue());
        save("ai_daptracker", "billtype", "cas_recbill", "sourcebillid", recId, "voucherid", v1.getPkValue());
        save("ai_daptracker", "billtype", "cas_recbill", "sourcebillid", recId, "voucherid", v2.getPkValue());
        // Journals reach vouchers in three ways: byVoucher names the voucher directly, byPay goes
        // through the pay bill's ai_daptracker row, and byLink goes through a BOTP tracker row to
        // a receipt bill whose tracker rows name both vouchers; manual has no link.
        DynamicObject byVoucher = save("cas_bankjournal", "sourcebilltype", "gl_voucher", "sourcebillid", v1.getPkValue(),
                "bookdate", date(2024, 6, 1), "debitamount", new BigDecimal("300"));
        DynamicObject byPay = save("cas_bankjournal", "sourcebilltype", "cas_paybill", "sourcebillid", payId, "sourcebillnumber", "FK-1",
                "bookdate", date(2024, 6, 2), "creditamount", new BigDecimal("100"));
        DynamicObject byLink = save("cas_bankjournal", "sourcebilltype", "cas_recbill", "sourcebillnumber", "SK-1");
        DynamicObject manual = save("cas_bankjournal", "sourcebilltype", "cas_manualbankjournal");
        // The link from the receipt bill to byLink is written straight into the tracker table,
        // with both sides identified by their entity table ids.
        DB.execute(DBRoute.basedata, "INSERT INTO T_BOTP_BillTracker (FID, FSTABLEID, FSBILLID, FTTABLEID, FTBILLID, FCREATETIME) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{DBServiceHelper.genGlobalLongId(), tableId("cas_recbill"), recId, tableId("cas_bankjournal"), byLink.getPkValue(), new Date()});

        Map<Object, String[]> vouchers = BalanceAdjustHelper.getBankJournalVoucher(
                BusinessDataServiceHelper.load("cas_bankjournal", "id,sourcebilltype,sourcebillid,sourcebillnumber",
                        new QFilter("id", "in", ids(byVoucher, byPay, byLink, manual)).toArray()));
        // Each value holds the source type, the voucher labels as type name plus number joined by
        // commas, a bill number, the voucher type name and an empty last slot; byVoucher uses the
        // voucher's own number as its bill number.
        assertArrayEquals(new String[]{"gl_voucher", "T 001", "001", "T", ""}, vouchers.get(byVoucher.getPkValue()));
        assertArrayEquals(new String[]{"cas_paybill", "T 002", "FK-1", "T", ""}, vouchers.get(byPay.getPkValue()));
        assertArrayEquals(new String[]{"cas_recbill", "T 001,T 002", "SK-1", "T", ""}, vouchers.get(byLink.getPkValue()));
        // A manual journal keeps its source type and leaves every other slot empty.
        assertArrayEquals(new String[]{"cas_manualbankjournal", "", "", "", ""}, vouchers.get(manual.getPkValue()));
        assertTrue(BalanceAdjustHelper.getBankJournalVoucher(new DynamicObject[0]).isEmpty());

        DynamicObject adjust = BusinessDataServiceHelper.newDynamicObject("cas_balanceadjust");
        // For journals the bank_entry rows follow bookdate and the statement side is adjusted:
        // 5000 + 300 - 100 = 5200, with 100 paid by the enterprise.
        BalanceAdjustHelper.adJustAmount(adjust, new BigDecimal("5000"), "cas_bankjournal",
                new QFilter("id", "in", ids(byVoucher, byPay)).toArray(), false);
        DynamicObjectCollection rows = adjust.getDynamicObjectCollection("bank_entry");
        assertEquals(Arrays.asList("T 001", "T 002"), Arrays.asList(rows.get(0).get("bank_vouchernumber"), rows.get(1).get("bank_vouchernumber")));
        assertEquals("FK-1", rows.get(1).get("bank_billnumber"));
        // bank_billtype holds the display name of the pay bill entity, not its key.
        assertEquals("付款单", rows.get(1).get("bank_billtype"));
        assertEquals(0, new BigDecimal("5200").compareTo(adjust.getBigDecimal("adjuststatementamt")));
        assertEquals(0, new BigDecimal("100").compareTo(adjust.getBigDecimal("entprpayedamt")));
        assertTrue(BalanceAdjustHelper.findRelatedVouchers(null, "cas_bankjournal").isEmpty());

        DynamicObject account = account("6");
        DynamicObject earlier = save("cas_balanceadjust", "org", org, "bankaccount", account, "currency", cur, "bizdate", date(2024, 6, 30));
        // Two saved rows point at the same journal with different reasons; next takes late, the
        // first one.
        row(earlier, "bank_entry", "banksourcetype", "cas_bankjournal", "bankbillid", byPay.getPkValue(), "bank_reason", "late");
        row(earlier, "bank_entry", "banksourcetype", "cas_bankjournal", "bankbillid", byPay.getPkValue(), "bank_reason", "again");
        SaveServiceHelper.save(new DynamicObject[]{earlier});
        DynamicObject next = unsaved(org, account);
        BalanceAdjustHelper.adJustAmount(next, BigDecimal.ZERO, "cas_bankjournal", new QFilter("id", "=", byPay.getPkValue()).toArray(), false);
        assertEquals("late", next.getDynamicObjectCollection("bank_entry").get(0).get("bank_reason"));
    }

    private static long tableId(String entity) {
        // Returns 0 when the entity has no metadata row.
        return DB.query(DBRoute.meta, "SELECT FTableId FROM T_META_EntityInfo WHERE FEntityKey = ?", new Object[]{entity},
                rs -> rs.next() ? rs.getLong(1) : 0L);
    }

    @Test
    public void optionalBatchNumberField() {
        assertFalse(BalanceAdjustHelper.isHWProperty());
    }

    @Test
    public void latestAdjustment() {
        long orgId = (Long) org.getPkValue();
        long acctId = (Long) acct.getPkValue();
        long curId = (Long) cur.getPkValue();
        String key = BalanceAdjustHelper.getKeyStr(orgId, acctId, curId);
        assertEquals(orgId + "_" + acctId + "_" + curId, key);
        // For acct the latest is bills[1], although bills[2] (status A) and bills[3] (no period)
        // carry later bizdates; a null account gives null.
        assertEquals(bills[1].getPkValue(), BalanceAdjustHelper.getLastBalanceAdust(org, acct, cur).get("id"));
        assertNull(BalanceAdjustHelper.getLastBalanceAdust(org, null, cur));
        Map<String, DynamicObject> batch = BalanceAdjustHelper.getLastBalanceAdjustBatch(Collections.singleton(orgId),
                Collections.singleton(acctId), Collections.singleton(curId));
        assertEquals(Collections.singleton(key), batch.keySet());
        assertEquals(bills[1].get("billno"), batch.get(key).get("billno"));
        // With both accounts, one entry per org_account_currency key comes back, the INNER account
        // included; an empty account set gives an empty map.
        Map<String, DynamicObject> sets = BalanceAdjustHelper.getLastBalanceAdjust(Collections.singleton(orgId),
                new HashSet<>(Arrays.asList(acctId, (Long) inner.getPkValue())), Collections.singleton(curId));
        assertEquals(2, sets.size());
        assertEquals(bills[1].get("billno"), sets.get(key).get("billno"));
        assertTrue(BalanceAdjustHelper.getLastBalanceAdjust(Collections.singleton(orgId), Collections.emptySet(),
                Collections.singleton(curId)).isEmpty());
    }

    @Test
    public void submittedBillsInRange() {
        List<Long> orgs = Collections.singletonList((Long) org.getPkValue());
        // Range queries leave out bills[2] in status A although its bizdate falls in the second
        // range, while bills[3] lies after both ranges.
        assertEquals(ids(bills[0], bills[4]), ids(BalanceAdjustHelper.getBalanceAdjust(orgs, date(2024, 1, 1), date(2024, 1, 31))));
        assertEquals(ids(bills[0], bills[1], bills[4]), ids(BalanceAdjustHelper.getBalanceAdjust(orgs, date(2024, 1, 1), date(2024, 2, 29))));
    }

    @Test
    public void periodCloseChecks() {
        long orgId = (Long) org.getPkValue();
        long jan = (Long) periods[0].getPkValue();
        long feb = (Long) periods[1].getPkValue();
        Set<Long> both = ids(acct, inner);
        // The flag decides whether the INNER account (finorgtype 1) counts: in the first period
        // selectNoAudit finds only bills[4] on INNER, so false finds nothing and true finds it,
        // while the second period's bills[1] and bills[2] on acct are found with false.
        assertFalse(BalanceAdjustHelper.existNoAudit(orgId, jan, false));
        assertTrue(BalanceAdjustHelper.existNoAudit(orgId, jan, true) && BalanceAdjustHelper.existNoAudit(orgId, feb, false));
        assertEquals(ids(bills[1], bills[2]), ids(BalanceAdjustHelper.selectNoAudit(orgId, feb, false, both)));
        DynamicObjectCollection innerRows = BalanceAdjustHelper.selectNoAudit(orgId, jan, true, both);
        assertEquals("INNER", innerRows.get(0).get("bankaccountnumber"));
        assertEquals(1, innerRows.size());
        // existBalance returns the period's bills with the account id in bankid; counting gives 1
        // without INNER and 2 with it.
        DynamicObjectCollection janRows = BalanceAdjustHelper.existBalance(orgId, jan, false, both);
        assertEquals(ids(bills[0]), ids(janRows));
        assertEquals(acct.getPkValue(), janRows.get(0).get("bankid"));
        assertEquals(1, BalanceAdjustHelper.countAdjustBalance(orgId, jan, false));
        assertEquals(2, BalanceAdjustHelper.countAdjustBalance(orgId, jan, true));
        // The date-range overloads agree with the period ones for the first month.
        Date start = date(2024, 1, 1);
        Date end = date(2024, 1, 31);
        assertFalse(BalanceAdjustHelper.existNoAudit(orgId, start, end, false, both));
        assertTrue(BalanceAdjustHelper.existNoAudit(orgId, start, end, true, both));
        assertEquals(ids(bills[4]), ids(BalanceAdjustHelper.selectNoAudit(orgId, start, end, true, both)));
        assertEquals(ids(bills[0], bills[4]), ids(BalanceAdjustHelper.existBalance(orgId, start, end, true, both)));
        assertEquals(1, BalanceAdjustHelper.countAdjustBalance(orgId, start, end, false));
    }

    @Test
    public void otherOrgsOpeningBalance() {
        DynamicObject account = account("5");
        DynamicObject usd = save("bd_currency", "number", "USD");
        // a and b are other orgs with opening balances for the account; own's 999 and a's USD row
        // must not count.
        DynamicObject a = InitData.init(org("a"), true, periods[0], periods[0]);
        row(a, "entrybank", "bank_accountbank", account, "bank_currency", cur, "bank_journalbalance", new BigDecimal("100"));
        row(a, "entrybank", "bank_accountbank", account, "bank_currency", usd, "bank_journalbalance", new BigDecimal("7"));
        DynamicObject b = InitData.init(org("b"), true, periods[0], periods[0]);
        row(b, "entrybank", "bank_accountbank", account, "bank_currency", cur, "bank_journalbalance", new BigDecimal("250"));
        DynamicObject own = InitData.init(org("own"), true, periods[0], periods[0]);
        row(own, "entrybank", "bank_accountbank", account, "bank_currency", cur, "bank_journalbalance", new BigDecimal("999"));
        SaveServiceHelper.save(new DynamicObject[]{a, b, own});
        Long acctId = (Long) account.getPkValue();
        Long curId = (Long) cur.getPkValue();
        // 100 + 250 = 350 for the first period; a period with no init rows gives exactly ZERO.
        assertEquals(0, new BigDecimal("350").compareTo(BalanceAdjustHelper.getAmountByPeriod((Long) periods[0].getPkValue(), acctId,
                own.getLong("org.id"), curId)));
        assertEquals(BigDecimal.ZERO, BalanceAdjustHelper.getAmountByPeriod((Long) periods[1].getPkValue(), acctId, own.getLong("org.id"), curId));
    }

    @Test
    public void initRecordPerOrg() {
        DynamicObject withInit = org("with init");
        DynamicObject init = InitData.init(withInit, false, periods[0], null);
        DynamicObject one = BusinessDataServiceHelper.newDynamicObject("cas_balanceadjust");
        one.set("org", withInit);
        DynamicObject none = BusinessDataServiceHelper.newDynamicObject("cas_balanceadjust");
        // Keyed by org id; a bill with no org adds no key.
        Map<Long, DynamicObject> inits = BalanceAdjustHelper.getCasInitMap(new DynamicObject[]{one, none});
        assertEquals(Collections.singleton(withInit.getPkValue()), inits.keySet());
        assertEquals(init.getPkValue(), inits.get(withInit.getPkValue()).getPkValue());
    }

    /**
     * The bank map is filled per test; the enter map returns null, so the helper has to cope with
     * a plugin that gives no map.
     */
    static class Ext implements IBalanceAdjustEntryFieldExt {
        final Map<String, String> bank = new HashMap<>();

        @Override
        public Map<String, String> getBankEntryExtFieldMap() {
            return bank;
        }

        @Override
        public Map<String, String> getEnterEntryExtFieldMap() {
            return null;
        }
    }

    @Test
    public void extensionFields() {
        Ext first = new Ext();
        first.bank.put("kd_memo", "billno");
        first.bank.put("kd_note", "other");
        Ext second = new Ext();
        second.bank.put("kd_memo", "other");
        String point = "kd.sdk.fi.cas.extpoint.balanceadjust.IBalanceAdjustEntryFieldExt";
        PluginProxy.register(point, first, second);
        Map<String, String> merged;
        try {
            // A plugin registered later wins on a shared key: second overrides first's kd_memo,
            // while first's kd_note stays.
            merged = BalanceAdjustHelper.getExtFieldMap(true);
            assertTrue(BalanceAdjustHelper.getExtFieldMap(false).isEmpty());
        } finally {
            // Registering the point with no plugins clears it, so later tests see no extensions.
            PluginProxy.register(point);
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("kd_memo", "other");
        expected.put("kd_note", "other");
        assertEquals(expected, merged);
        // Names are trimmed, names already in the list or repeated are dropped, and null is
        // skipped.
        assertEquals("id,billno,memo", BalanceAdjustHelper.appendExtFields("id,billno", Arrays.asList("billno", " memo ", "memo", null)));

        DynamicObject source = BusinessDataServiceHelper.newDynamicObject("test_other");
        source.set("other", "x");
        source.set("kd_note", "y");
        DynamicObject entry = BusinessDataServiceHelper.newDynamicObject("test_other");
        Map<String, String> map = new HashMap<>();
        map.put("kd_memo", "other");
        map.put("kd_note", "kd_note");
        map.put("absent", "other");
        map.put("other", "nosuchfield");
        map.put("", "other");
        // kd_memo copies source.other; kd_note is in the given set and ends empty instead of y;
        // other maps to a source field that doesn't exist and ends empty; absent isn't created,
        // and the empty key is ignored.
        BalanceAdjustHelper.applyExtFields(entry, source, map, Collections.singleton("kd_note"));
        assertEquals("x", entry.get("kd_memo"));
        assertEquals("", entry.get("kd_note"));
        assertEquals("", entry.get("other"));
        assertFalse(entry.containsProperty("absent"));

        Ext memo = new Ext();
        memo.bank.put("kd_bankmemo", "description");
        DynamicObject journal = save("cas_bankjournal", "description", "fee");
        DynamicObject adjust = BusinessDataServiceHelper.newDynamicObject("cas_balanceadjust");
        PluginProxy.register(point, memo);
        try {
            // With the plugin active, adJustAmount copies the journal's description into
            // kd_bankmemo; bank_reason stays empty because no prior adjustment holds this journal.
            BalanceAdjustHelper.adJustAmount(adjust, BigDecimal.ZERO, "cas_bankjournal", new QFilter("id", "=", journal.getPkValue()).toArray(), false);
        } finally {
            PluginProxy.register(point);
        }
        DynamicObject row = adjust.getDynamicObjectCollection("bank_entry").get(0);
        assertEquals(Arrays.asList("fee", ""), Arrays.asList(row.get("kd_bankmemo"), row.get("bank_reason")));
    }
}
