/*
 * Tests AccountBankHelper against bank accounts built by small local helpers. record saves any
 * entity from name/value pairs, account adds a creating org, company, status and unique number,
 * and assign and sql insert raw rows into usage tables. The raw tables are t_bd_accountbanks_u for
 * orgs that currently use an account and t_am_unassign_org_u for orgs that used it in the past.
 * The tests cover loading by id and number, default accounts, use rights for single and bulk
 * checks, query filters, currencies and banks, closed status, payee lookup by number, balance
 * adjustment blocks on booking and on statements, bank interface functions, settlement type
 * limits, transfer list defaults and number masking.
 */
package kd.fi.cas.helper;

import static kd.fi.cas.helper.InitData.date;
import static kd.fi.cas.helper.InitData.org;
import static kd.fi.cas.helper.InitData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.PageCache;
import kd.fi.cas.pojo.book.BookCheckResult;
import kd.fi.cas.pojo.book.BookInfo;

public class AccountBankHelperTest {

    /**
     * Expected message when an org has no right to use an account; several assertions compare
     * against it.
     */
    private static final String NO_RIGHT = "组织没有账户的使用权限。";

    /** An account (or other record) with the pairs set; a DynamicObject[] value fills a multi-basedata field. */
    private static DynamicObject record(String entity, Object... pairs) {
        // The object is created empty, filled from the pairs in order and then saved, so a later
        // pair with the same name overwrites an earlier one.
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        // Pairs are read two at a time; an odd-length array makes pairs[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof DynamicObject[]) {
                for (DynamicObject ref : (DynamicObject[]) pairs[i + 1]) {
                    // Each referenced object becomes a new collection row whose fbasedataid points
                    // to it.
                    object.getDynamicObjectCollection((String) pairs[i]).addNew().set("fbasedataid", ref);
                }
            } else {
                object.set((String) pairs[i], pairs[i + 1]);
            }
        }
        // Saving assigns the primary key that id() and ids() read afterwards.
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    private static DynamicObject account(DynamicObject org, String status, Object... pairs) {
        // The caller's pairs come after these defaults, so they can override status or number;
        // nanoTime keeps account numbers distinct between calls.
        List<Object> all = new ArrayList<>(Arrays.asList("createorg", org, "company", org, "acctstatus", status,
                "bankaccountnumber", "N" + System.nanoTime()));
        all.addAll(Arrays.asList(pairs));
        return record("bd_accountbanks", all.toArray());
    }

    private static long id(DynamicObject object) {
        // The cast requires a saved object whose key is a Long.
        return (Long) object.getPkValue();
    }

    private static Set<Long> ids(DynamicObject... objects) {
        return Arrays.stream(objects).map(AccountBankHelperTest::id).collect(Collectors.toSet());
    }

    private static void sql(String table, DynamicObject account, DynamicObject org) {
        // The insert names no columns, so the table must hold exactly two columns in the order
        // account id, org id.
        DB.execute(DBRoute.basedata, "insert into " + table + " values (?, ?)", new Object[]{id(account), id(org)});
    }

    private static void assign(DynamicObject account, DynamicObject org) {
        // A row in t_bd_accountbanks_u gives the org current use of the account, which the rights
        // and filter tests depend on.
        sql("t_bd_accountbanks_u", account, org);
    }

    private static Set<Long> found(QFilter... filters) {
        // Returns the ids of bd_accountbanks rows that pass every filter given.
        return QueryServiceHelper.query("bd_accountbanks", "id", filters).stream().map(r -> r.getLong("id")).collect(Collectors.toSet());
    }

    private static void relate(DynamicObject from, DynamicObject to) {
        // Each call saves a new preset type relation numbered accounting2capital and links from to
        // to with it; the tests use this to let one org act for another.
        save("bos_org_orgrelation", "fromorg", from, "toorg", to,
                "typerelation", save("bos_org_typerelation", "number", "accounting2capital", "ispreset", true));
    }

    @Test
    public void loadAccounts() {
        DynamicObject org = org("o");
        // Accounts a, b and c share the org but differ in status (normal, closing, closed), and
        // only a is virtual.
        DynamicObject a = account(org, "normal", "name", "A", "isvirtual", true);
        DynamicObject b = account(org, "closing");
        DynamicObject c = account(org, "closed");
        // An account of another org must not show up in the by-org results below.
        account(org("other"), "normal");
        assertEquals("A", AccountBankHelper.getAccountBankById(id(a)).getString("name"));
        // The unknown id -1 is dropped, so the map holds only a and b, keyed by id.
        assertEquals(ids(a, b), AccountBankHelper.getAccountBankByIds(new HashSet<>(Arrays.asList(id(a), id(b), -1L))).keySet());
        assertEquals(b.getPkValue(), AccountBankHelper.getAccountByNumber(b.getString("bankaccountnumber")).getPkValue());
        Set<String> numbers = new HashSet<>(Arrays.asList(a.getString("bankaccountnumber"), c.getString("bankaccountnumber"), "none"));
        // The unmatched number "none" is ignored, but the closed account c is still returned, so
        // lookup by number does not filter on status.
        assertEquals(2, AccountBankHelper.getAccountByNumbers(numbers).length);
        // The use companies of c are taken from its company field, which account() sets to the
        // creating org.
        assertEquals(Collections.singletonList(id(org)), AccountBankHelper.getUseCompanies(id(c)));
        // By creating org, the closed account c is left out but the closing account b is kept.
        assertEquals(ids(a, b), AccountBankHelper.getAccountBanksByCreateOrg(id(org)));
        // Only a is virtual, and -1 is again ignored.
        assertEquals(ids(a), AccountBankHelper.getVirtualBankIds(new HashSet<>(Arrays.asList(id(a), id(b), -1L))));
    }

    @Test
    public void defaultAccounts() {
        DynamicObject org = org("o");
        DynamicObject pay = account(org, "normal", "isdefaultpay", true);
        // A closed account flagged as default receiving account must be skipped in favour of the
        // closing one below.
        account(org, "closed", "isdefaultrec", true);
        DynamicObject rec = account(org, "closing", "isdefaultrec", true);
        DynamicObject user = org("user");
        assign(pay, user);
        assertEquals(pay.getPkValue(), AccountBankHelper.getDefaultPayAccount(id(org)).getPkValue());
        assertEquals(rec.getPkValue(), AccountBankHelper.getDefaultRecAccount(id(org)).getPkValue());
        // The user org can use pay through assignment, but it still has no default pay account, so
        // the default is looked up by owning org, not by use.
        assertNull(AccountBankHelper.getDefaultAccount(id(user), "isdefaultpay"));
    }

    /** Orgs o, user, stranger; o's normal, frozen and closed accounts, the normal and the closed one assigned to user. */
    private static DynamicObject[] rights() {
        DynamicObject org = org("o");
        DynamicObject user = org("user");
        DynamicObject[] all = {org, user, org("stranger"), account(org, "normal"), account(org, "freeze"), account(org, "closed")};
        assign(all[3], user);
        assign(all[5], user);
        return all;
    }

    @Test
    public void mayAnOrgUseAnAccount() {
        DynamicObject[] all = rights();
        DynamicObject org = all[0], user = all[1], stranger = all[2], normal = all[3], frozen = all[4], closed = all[5];
        // The user may use the normal account through assignment, and the owner may use its own
        // frozen account.
        assertTrue(AccountBankHelper.canUseAccount(id(user), id(normal)) && AccountBankHelper.canUseAccount(id(org), id(frozen)));
        // A stranger is refused, and so is the user for the closed account even though it is
        // assigned.
        assertFalse(AccountBankHelper.canUseAccount(id(stranger), id(normal)) || AccountBankHelper.canUseAccount(id(user), id(closed)));
        assertFalse(AccountBankHelper.canUseAccount(id(org), -1L));
        // With an empty set as third argument, the owner's frozen account is refused although the
        // two-argument call allowed it.
        assertFalse(AccountBankHelper.canUseAccount(id(org), id(frozen), new HashSet<>()));
        // checkAccount gives null on success and a message otherwise.
        assertNull(AccountBankHelper.checkAccount(user, normal));
        assertEquals(NO_RIGHT, AccountBankHelper.checkAccount(stranger, normal));
        // For the frozen account the owner gets the status message, not the no-right message.
        assertEquals("账户已销户或冻结状态不能提交银企付款。", AccountBankHelper.checkAccount(org, frozen));
        assertTrue(AccountBankHelper.validateAccountAuthByOrg(id(user), id(normal)));
        assertFalse(AccountBankHelper.isEntrustCanUseAccount(id(stranger), id(normal)));
        // After the relation from stranger to user, the stranger is expected to use the normal
        // account through the user.
        relate(stranger, user);
        assertTrue(AccountBankHelper.isEntrustCanUseAccount(id(stranger), id(normal)));
        // A closed account is refused even to its own creating org.
        assertFalse(AccountBankHelper.isEntrustCanUseAccount(id(org), id(closed)));
    }

    @Test
    public void useBankAccountUnlessTransferredToTheOrg() {
        DynamicObject org = org("o");
        DynamicObject user = org("user");
        DynamicObject closed = account(org, "closed");
        // Built without account(), so it has no company, then given a transfer entry naming the
        // user org and saved again.
        DynamicObject moved = record("bd_accountbanks", "createorg", org, "acctstatus", "normal");
        moved.getDynamicObjectCollection("transfervieworgentry").addNew().set("transfervieworg", user);
        SaveServiceHelper.save(new DynamicObject[]{moved});
        assign(moved, user);
        // The creating org may still use the transferred account.
        assertTrue(AccountBankHelper.canUseBankAccount(id(org), id(moved)));
        // The org the account was moved to is refused, even though it also has a usage row.
        assertFalse(AccountBankHelper.canUseBankAccount(id(user), id(moved)));
        assertFalse(AccountBankHelper.canUseBankAccount(id(org), id(closed)));
        // Passing an empty list as third argument lets the closed account through, unlike the
        // two-argument call above.
        assertTrue(AccountBankHelper.canUseBankAccount(id(org), id(closed), Collections.emptyList()));
    }

    @Test
    public void rightsInBulk() {
        DynamicObject[] all = rights();
        DynamicObject org = all[0], user = all[1], stranger = all[2], normal = all[3], frozen = all[4], closed = all[5];
        // A normal account with no usage row; it is expected to be refused in the entrust check.
        DynamicObject unassigned = account(org, "normal");
        // The user now has the frozen account as well, so its check set mixes a usable account and
        // a frozen one.
        assign(frozen, user);
        Map<Long, Set<Long>> check = new HashMap<>();
        check.put(id(user), ids(normal, frozen));
        // An empty map yields null, meaning nothing to report.
        assertNull(AccountBankHelper.batchCanUseAccount(new HashMap<>()));
        // The frozen account in the user's set makes the whole check fail with the frozen-status
        // message.
        assertEquals("冻结状态的付款账户不能提交付款。", AccountBankHelper.batchCanUseAccount(check));
        check.put(id(stranger), ids(normal));
        // The per-org map gives TRUE for the user although its set holds the frozen account, and
        // FALSE for the stranger, who has no right.
        assertEquals(Boolean.TRUE, AccountBankHelper.batchCanUseAccountMap(check).get(id(user)));
        assertEquals(Boolean.FALSE, AccountBankHelper.batchCanUseAccountMap(check).get(id(stranger)));
        // A closed account gives its own status message, apart from the frozen one.
        assertEquals("已销户状态的付款账户不能提交付款。", AccountBankHelper.batchCanUseAccount(Collections.singletonMap(id(user), ids(closed))));
        assertEquals(NO_RIGHT, AccountBankHelper.batchCanUseAccount(Collections.singletonMap(id(stranger), ids(normal))));
        DynamicObject good = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        good.set("org", user);
        good.set("payeracctbank", normal);
        DynamicObject bad = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        bad.set("org", stranger);
        bad.set("payeracctbank", normal);
        // A bill with neither org nor payer account is left out, so the result holds two entries.
        DynamicObject none = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        Map<DynamicObject, Boolean> bills = AccountBankHelper.batchCanUseAccountMap(Arrays.asList(good, bad, none));
        assertEquals(2, bills.size());
        assertTrue(bills.get(good) && !bills.get(bad));
        relate(stranger, user);
        // Keys are "accountId_orgId" for usable pairs and the bare account id for refused accounts
        // such as the closed and the unassigned one.
        Map<String, Boolean> entrust = AccountBankHelper.isEntrustCanUseAccounts(ids(user), ids(normal, closed, unassigned));
        assertEquals(Boolean.TRUE, entrust.get(id(normal) + "_" + id(user)));
        assertEquals(Boolean.FALSE, entrust.get(String.valueOf(id(closed))));
        assertEquals(Boolean.FALSE, entrust.get(String.valueOf(id(unassigned))));
        // After the relation made above, the stranger gets TRUE for the normal account under its
        // own key.
        entrust = AccountBankHelper.isEntrustCanUseAccounts(ids(stranger), ids(normal));
        assertEquals(Boolean.TRUE, entrust.get(id(normal) + "_" + id(stranger)));
    }

    @Test
    public void accountFilters() {
        DynamicObject org = org("o");
        DynamicObject user = org("user");
        DynamicObject old = org("old");
        DynamicObject other = org("other");
        DynamicObject cur = save("bd_currency", "enable", true);
        // Only account a carries the enabled currency, which the currency filter below relies on.
        DynamicObject a = account(org, "normal", "currency", new DynamicObject[]{cur});
        DynamicObject c = account(org, "closed");
        DynamicObject g = account(org, "changing");
        DynamicObject x = account(other, "normal");
        DynamicObject y = account(other, "normal");
        // x is used by the user org now, while y was used by the old org in the past.
        assign(x, user);
        sql("t_am_unassign_org_u", y, old);
        assertEquals(ids(a, c, g), found(AccountBankHelper.getAccountBankFilterByOrg(id(org))));
        // The set form adds x, which the user org reaches through its usage row, to the owner's
        // accounts whatever their status.
        assertEquals(ids(a, c, g, x), found(AccountBankHelper.getAccountBankFilterByOrg(ids(org, user))));
        // The false flag gives the same four accounts for this data.
        assertEquals(ids(a, c, g, x), found(AccountBankHelper.getAccountBankFilterByOrg(ids(org, user), false)));
        // The usable filter keeps only the normal account, dropping both closed and changing ones.
        assertEquals(ids(a), found(AccountBankHelper.getUsableAccountFilter(id(org))));
        assertEquals(ids(a, x), found(AccountBankHelper.getUsableAccountFilter(ids(org, user))));
        // The _new variant also keeps the changing account g, and the unclosed filter matches the
        // same two.
        assertEquals(ids(a, g), found(AccountBankHelper.getUsableAccountFilter_new(id(org))));
        assertEquals(ids(a, g), found(AccountBankHelper.getUnclosedAccountFilter(id(org))));
        // The history filter matches accounts through t_am_unassign_org_u, here only y.
        assertEquals(ids(y), found(AccountBankHelper.getAccountBankHistoryUseOrgFilter(ids(old))));
        // The use-authority filter joins current users (x through the user org) and past users (y
        // through the old org).
        assertEquals(ids(x, y), found(AccountBankHelper.getUseAuthAccountBankFilterByOrg(ids(user, old))));
        assertEquals(ids(a, c, g), found(AccountBankHelper.getAccountFilter(ids(org))));
        // Accounts are matched by their own org, so x and y are found whatever their usage rows
        // say.
        assertEquals(ids(x, y), found(AccountBankHelper.getAccountFilterForOwn(ids(other))));
        // The create-org filter, like the usable one, drops closed and changing accounts.
        assertEquals(ids(a), found(AccountBankHelper.getCreateOrgAccountFilter(id(org))));
        assertEquals(ids(a, x, y), found(AccountBankHelper.getCreateOrgAccountFilter(ids(org, other))));
        QFilter mine = new QFilter("id", "in", ids(a, c, g));
        // The id filter narrows the query to this test's accounts, because getUsableFilter itself
        // does not restrict by org.
        assertEquals(ids(a), found(mine, AccountBankHelper.getUsableFilter()));
        assertEquals(ids(a, g), found(mine, AccountBankHelper.getUsableFilter_new()));
        assertEquals(ids(a), found(mine, AccountBankHelper.getCurrencyFilter(cur)));
        // A null currency gives no filter at all, not a filter that matches nothing.
        assertNull(AccountBankHelper.getCurrencyFilter(null));
        // The user org's only usable account is x, returned as a list.
        assertEquals(Collections.singletonList(id(x)), AccountBankHelper.getUseableAccountPks(ids(user)));
    }

    @Test
    public void usageOrgsBySql() {
        DynamicObject a = account(org("o"), "normal");
        DynamicObject b = account(org("o"), "normal");
        DynamicObject u1 = org("u1");
        DynamicObject u2 = org("u2");
        DynamicObject old = org("old");
        assign(a, u1);
        assign(a, u2);
        assign(b, u1);
        sql("t_am_unassign_org_u", a, old);
        // Only current usage rows count here; the old org with a past-use row is left out.
        assertEquals(ids(u1, u2), AccountBankHelper.getUserAuthorityOrgs(id(a)));
        Map<Long, Set<Long>> byAccount = AccountBankHelper.getUserAuthorityOrgsByAccIds(ids(a, b));
        assertEquals(ids(u1, u2), byAccount.get(id(a)));
        assertEquals(ids(u1), byAccount.get(id(b)));
        assertEquals(ids(u1, u2), AccountBankHelper.getUserOrgsByAccIds(new Object[]{id(a), id(b)}));
        // The use-authority lookups add the past user old to the current ones.
        assertEquals(ids(u1, u2, old), AccountBankHelper.getUseAuthorityOrg(id(a)));
        assertEquals(ids(u1, u2, old), AccountBankHelper.getUseAuthorityOrgByAccIds(new Object[]{id(a)}).get(id(a)));
        // An empty id array gives an empty map.
        assertTrue(AccountBankHelper.getUseAuthorityOrgByAccIds(new Object[0]).isEmpty());
        // Two transfer rows with different status codes; only account a, whose row has 'C', is
        // expected back.
        DB.execute(DBRoute.basedata, "insert into t_bd_acctbanks_m_transfer values (?, 'C'), (?, 'A')", new Object[]{id(a), id(b)});
        assertEquals(ids(a), AccountBankHelper.getTransferAccountIds(ids(a, b)));
    }

    @Test
    public void currenciesAndBanks() {
        DynamicObject org = org("o");
        DynamicObject cur1 = save("bd_currency", "enable", true);
        DynamicObject cur2 = save("bd_currency", "enable", true);
        DynamicObject off = save("bd_currency", "enable", false);
        DynamicObject bank1 = save("bd_bebank", "name", "b1");
        DynamicObject bank2 = save("bd_bebank", "name", "b2");
        // Account a holds one enabled and one disabled currency, and the disabled one is expected
        // to be dropped.
        DynamicObject a = account(org, "normal", "currency", new DynamicObject[]{cur1, off}, "bank", bank1);
        DynamicObject b = account(org, "normal", "currency", new DynamicObject[]{cur2}, "bank", bank2);
        // An account owned by another org but assigned to org brings a third enabled currency,
        // which the by-org lookup below must not include.
        assign(account(org("other"), "normal", "currency", new DynamicObject[]{save("bd_currency", "enable", true)}), org);
        assertEquals(ids(cur1), AccountBankHelper.getCurrencyPks(id(a)));
        assertEquals(ids(cur1, cur2), AccountBankHelper.getCurrencyPks(Arrays.asList(id(a), id(b))));
        // The batch form returns a list of currency ids per account pk, also without the disabled
        // currency.
        Map<Object, List<Long>> batch = AccountBankHelper.getBatchCurrencyPks("bd_accountbanks", Arrays.asList(id(a), id(b)));
        assertEquals(Collections.singletonList(id(cur1)), batch.get(a.getPkValue()));
        assertEquals(Collections.singletonList(id(cur2)), batch.get(b.getPkValue()));
        assertTrue(AccountBankHelper.getBatchCurrencyPks("bd_accountbanks", Collections.emptyList()).isEmpty());
        // Only currencies of accounts the org owns are gathered, not those of accounts merely
        // assigned to it.
        assertEquals(ids(cur1, cur2), AccountBankHelper.getCurrencyPksByOrg(Collections.singletonList(id(org))));
        assertEquals(ids(bank1, bank2), AccountBankHelper.getBanksByOrg(Collections.singletonList(id(org))));
        assertTrue(AccountBankHelper.isAcctBankContainCurrency("bd_accountbanks", a.getPkValue(), cur1));
        assertFalse(AccountBankHelper.isAcctBankContainCurrency("bd_accountbanks", a.getPkValue(), cur2));
        // A null currency gives false.
        assertFalse(AccountBankHelper.isAcctBankContainCurrency("bd_accountbanks", a.getPkValue(), null));
    }

    @Test
    public void closedAccounts() {
        DynamicObject org = org("o");
        DynamicObject open = account(org, "closing");
        DynamicObject closed = account(org, "closed");
        assertTrue(AccountBankHelper.isClosed(id(closed)) && !AccountBankHelper.isClosed(id(open)));
        // The unknown id -1 is dropped, so the map has one entry per existing account.
        Map<Long, Boolean> batch = AccountBankHelper.isBatchClosed(new HashSet<>(Arrays.asList(id(open), id(closed), -1L)));
        assertEquals(2, batch.size());
        assertTrue(batch.get(id(closed)) && !batch.get(id(open)));
    }

    @Test
    public void payeeAccountByNumber() {
        DynamicObject org = org("payer");
        DynamicObject payee = org("payee");
        DynamicObject acc = account(payee, "normal");
        DynamicObject closed = account(payee, "closed");
        String number = acc.getString("bankaccountnumber");
        // The supplier is linked to the payee org through internal_company, which is how the
        // supplier case reaches the account.
        DynamicObject supplier = save("bd_supplier", "internal_company", payee);
        DynamicObject customer = save("bd_customer", "name", "outsider");
        // The number is resolved through the supplier's internal company to the payee's account.
        assertEquals(acc.getPkValue(), AccountBankHelper.getAccountByNumber(org, number, id(supplier), "bd_supplier").getPkValue());
        assertEquals(acc.getPkValue(), AccountBankHelper.getAccountByNumber(org, number, id(payee), "bos_org").getPkValue());
        // A customer with no internal company gives null.
        assertNull(AccountBankHelper.getAccountByNumber(org, number, id(customer), "bd_customer"));
        // A closed account gives null even when the number and owner match.
        assertNull(AccountBankHelper.getAccountByNumber(org, closed.getString("bankaccountnumber"), id(payee), "bos_org"));
        // An unhandled counterparty type such as bos_user gives null, as do a zero or null id
        // below.
        assertNull(AccountBankHelper.getAccountByNumber(org, number, id(payee), "bos_user"));
        assertNull(AccountBankHelper.getAccountByNumber(org, number, 0L, "bos_org"));
        assertNull(AccountBankHelper.getAccountByNumber(org, number, null, "bd_supplier"));
    }

    /**
     * Builds an unsaved bank journal for the given org, account, currency and day of the month;
     * the account may be null.
     */
    private static DynamicObject journal(DynamicObject org, DynamicObject acc, DynamicObject cur, int day) {
        DynamicObject journal = BusinessDataServiceHelper.newDynamicObject("cas_bankjournal");
        journal.set("org", org);
        journal.set("accountbank", acc);
        journal.set("currency", cur);
        journal.set("bookdate", date(2024, 3, day));
        return journal;
    }

    @Test
    public void bookingBlockedByBalanceAdjustment() {
        DynamicObject org = org("o");
        DynamicObject acc = account(org, "normal");
        DynamicObject cur = save("bd_currency");
        // The fourth period from InitData is attached to both balance adjustments.
        DynamicObject march = InitData.periods()[3];
        // An adjustment on day 10 with status B, which the expected message below names.
        save("cas_balanceadjust", "org", org, "bankaccount", acc, "currency", cur, "bizdate", date(2024, 3, 10),
                "billstatus", "B", "billno", "BA1", "period", march);
        // A second adjustment on day 20 with status A; the day 11 journal below is not blocked by
        // it.
        save("cas_balanceadjust", "org", org, "bankaccount", acc, "currency", cur, "bizdate", date(2024, 3, 20),
                "billstatus", "A", "billno", "BA2", "period", march);
        DynamicObject sameDay = journal(org, acc, cur, 10);
        DynamicObject dayAfter = journal(org, acc, cur, 11);
        // Expected message when booking on the day of the status B adjustment; the cancel case
        // swaps the final phrase.
        String blocked = "登账日期“2024-03-10”已生成“已提交”状态的余额调节表（BA1）, 不允许登账。";
        assertEquals(blocked, AccountBankHelper.checkBalanceAdjust(sameDay, true));
        // A journal on day 11, after the blocking adjustment, passes with an empty string.
        assertEquals("", AccountBankHelper.checkBalanceAdjust(dayAfter, true));
        // A pay bill with no fields set gives an empty string, not null.
        assertEquals("", AccountBankHelper.checkBalanceAdjust(BusinessDataServiceHelper.newDynamicObject("cas_paybill"), true));
        DynamicObject noAccount = journal(org, null, cur, 10);
        // The four-argument form with false flags and an empty map gives the cancel wording, here
        // for a journal that has no account set.
        assertEquals(blocked.replace("不允许登账", "不允许取消登账"), AccountBankHelper.checkBalanceAdjust(noAccount, false, false, new HashMap<>()));
        // Prefetched last adjustments keyed by string; passing them gives the same blocked result
        // as the single lookup.
        Map<String, DynamicObject> last = BalanceAdjustHelper.getLastBalanceAdjust(ids(org), ids(acc), ids(cur));
        assertEquals(blocked, AccountBankHelper.checkBalanceAdjust(sameDay, true, false, last));
        // With the third flag true, the same journal passes even with the prefetched adjustments.
        assertEquals("", AccountBankHelper.checkBalanceAdjust(sameDay, true, true, last));
        // The list must be mutable, because the check shrinks it to one entry, as asserted below.
        List<BookInfo> infos = new ArrayList<>(Arrays.asList(new BookInfo(1L, "P1", Arrays.asList(sameDay, journal(org, acc, cur, 10))),
                new BookInfo(2L, "P2", Collections.singletonList(dayAfter))));
        List<BookCheckResult> results = AccountBankHelper.checkBalanceAdjust(infos, true);
        // Only the batch holding a day 10 journal, P1, is reported, with the same message.
        assertEquals(1, results.size());
        assertEquals("P1", results.get(0).getBizBillNo());
        assertEquals(blocked, results.get(0).getInfo());
        assertEquals(1, infos.size());
        assertTrue(AccountBankHelper.checkBalanceAdjust(new ArrayList<>(), true).isEmpty());
        // With system parameter cs095 set for the org, the journal that was blocked before now
        // passes.
        SystemParameterHelper.setParameter(id(org), "cs095", true);
        assertEquals("", AccountBankHelper.checkBalanceAdjust(sameDay, true));
    }

    @Test
    public void statementBlockedByClosedPeriodOrAdjustment() {
        DynamicObject org = org("o");
        DynamicObject acc = account(org, "normal");
        DynamicObject cur = save("bd_currency");
        DynamicObject[] periods = InitData.periods();
        // Before InitData.init runs for the org, the statement check stops with the
        // not-initialized message.
        assertEquals("未出纳初始化", AccountBankHelper.checkBalanceAdjustOfStatement(id(org), id(acc), id(cur), date(2024, 3, 5), true, false));
        InitData.init(org, true, periods[0], periods[3]);
        // An adjustment with status C on day 10, in the fourth period.
        save("cas_balanceadjust", "org", org, "bankaccount", acc, "currency", cur, "bizdate", date(2024, 3, 10),
                "billstatus", "C", "billno", "BA1", "period", periods[3]);
        // A statement date in the second month is refused as lying in a closed period, after the
        // init call above.
        assertEquals("对账单所在期间已结账，不允许新增该期间对账单。",
                AccountBankHelper.checkBalanceAdjustOfStatement(id(org), id(acc), id(cur), date(2024, 2, 29), true, false));
        // With the flags false and true, changing a statement dated on the adjustment day is
        // refused with a message that names BA1.
        assertEquals("2024-03-10已生成已审批状态的余额调节表[BA1], 不允许修改在此之前的银行对账单",
                AccountBankHelper.checkBalanceAdjustOfStatement(id(org), id(acc), id(cur), date(2024, 3, 10), false, true));
        // A statement on day 11 with the flags true and false passes with an empty string.
        assertEquals("", AccountBankHelper.checkBalanceAdjustOfStatement(id(org), id(acc), id(cur), date(2024, 3, 11), true, false));
    }

    @Test
    public void bankInterfaceChecks() {
        // Only this account has both query and pay in bebankfunc together with the bank interface
        // flag, and it gets a unique number.
        DynamicObject ready = record("am_accountbank", "bankaccountnumber", "P" + System.nanoTime(), "bebankfunc", "query,pay", "issetbankinterface", true);
        DynamicObject queryOnly = record("am_accountbank", "bebankfunc", "query", "issetbankinterface", true);
        DynamicObject notSet = record("am_accountbank", "bebankfunc", "pay");
        assertNull(AccountBankHelper.commitBeiValidate(id(ready)));
        // Without pay in its functions the account gets this message.
        assertEquals("账户开通银企接口且勾选了支付功能才能提交银企。", AccountBankHelper.commitBeiValidate(id(queryOnly)));
        // An account with pay but without the interface flag gets the same message.
        assertEquals(AccountBankHelper.commitBeiValidate(id(queryOnly)), AccountBankHelper.commitBeiValidate(id(notSet)));
        assertNull(AccountBankHelper.commitBeiValidate(0L));
        // A zero or null id gives null, the same as a passing account.
        assertNull(AccountBankHelper.commitBeiValidate(null));
        // Each addFunction call appends an entry row to the account and saves it.
        addFunction(ready, "query", true, date(2024, 1, 2));
        // A pay date that carries a time of day; the result below is expected to hold the plain
        // date.
        addFunction(ready, "pay", true, new java.util.Date(date(2024, 5, 6).getTime() + 37800000L));
        addFunction(queryOnly, "pay", false, date(2024, 5, 6));
        addFunction(notSet, "pay", true, null);
        // Only ready qualifies: the pay entry of queryOnly is disabled and that of notSet has no
        // date.
        Map<Long, java.util.Date> dates = AccountBankHelper.getAcctBankWithPredictDate(ids(ready, queryOnly, notSet), "pay");
        assertEquals(Collections.singletonMap(id(ready), date(2024, 5, 6)), dates);
        // The S variant takes account numbers and keys its result by number.
        assertEquals(Collections.singletonMap(ready.getString("bankaccountnumber"), date(2024, 5, 6)),
                AccountBankHelper.getAcctBankWithPredictDateS(Collections.singleton(ready.getString("bankaccountnumber")), "pay"));
    }

    private static void addFunction(DynamicObject account, String function, boolean enable, java.util.Date predicted) {
        // Appends a row to the account's entry collection rather than replacing rows, then saves
        // the whole account again.
        DynamicObject row = account.getDynamicObjectCollection("entry").addNew();
        row.set("e_bankfunction", function);
        row.set("e_enable", enable);
        row.set("e_predictopendate", predicted);
        SaveServiceHelper.save(new DynamicObject[]{account});
    }

    @Test
    public void settlementTypeLimits() {
        DynamicObject s1 = save("bd_settlementtype", "number", "s1");
        DynamicObject s2 = save("bd_settlementtype", "number", "s2");
        DynamicObject s3 = save("bd_settlementtype", "number", "s3");
        DynamicObject org = org("o");
        // One account limited to settlement types s1 and s2, and one with no limit.
        DynamicObject limited = account(org, "normal", "settlementtype", new DynamicObject[]{s1, s2});
        DynamicObject open = account(org, "normal");
        ListFilterParameter parameter = new ListFilterParameter();
        parameter.setOrderBy("number");
        // Adding the filter for s3 puts a descending sort on the account's settlement type before
        // the existing order.
        AccountBankHelper.addSettleTypeFilter(parameter, s3);
        assertEquals("settlementtype.fbasedataid.id desc,number", parameter.getOrderBy());
        // Only the unlimited account passes for s3, because the limited one does not list it.
        assertEquals(ids(open), found(new QFilter("id", "in", ids(limited, open)), parameter.getQFilters().get(0)));
        // An unsaved settlement type adds no filter, so the count stays at one.
        AccountBankHelper.addSettleTypeFilter(parameter, BusinessDataServiceHelper.newDynamicObject("bd_settlementtype"));
        assertEquals(1, parameter.getQFilters().size());
        assertTrue(AccountBankHelper.inSettleType(limited, s1) && !AccountBankHelper.inSettleType(limited, s3));
        // An account without limits accepts any type, and a null account is never in one.
        assertTrue(AccountBankHelper.inSettleType(open, s3) && !AccountBankHelper.inSettleType(null, s1));
        Map<Long, Set<Long>> types = AccountBankHelper.queryAcctBankSettTypesMap(ids(limited));
        assertEquals(Collections.singletonMap(id(limited), ids(s1, s2)), types);
        // A null id set gives an empty map.
        assertTrue(AccountBankHelper.queryAcctBankSettTypesMap(null).isEmpty());
        ListFilterParameter byAccount = new ListFilterParameter();
        AccountBankHelper.addSettleTypeFilterByAcctBank(byAccount, open);
        // An account without limits sets no filter.
        assertNull(byAccount.getFilter());
        AccountBankHelper.addSettleTypeFilterByAcctBank(byAccount, limited);
        // The limited account's filter matches its two settlement types.
        assertEquals(2, QueryServiceHelper.query("bd_settlementtype", "id", byAccount.getFilter().toArray()).size());
    }

    @Test
    public void accountTransferListDefaults() {
        ListShowParameter show = new ListShowParameter();
        show.setCustomParam(AccountBankHelper.FROM_ACCOUNT_TRADE, true);
        show.setCustomParam(AccountBankHelper.FROM_ACCOUNT_ASSIGN_CANCEL, true);
        // The org parameter is a JSON array of two ids given as strings.
        show.setCustomParam("org", "[\"7\",\"8\"]");
        show.setCustomParam("bizdate", "2024-03-01");
        show.setCustomParam("accountbank", 5L);
        show.setCustomParam("periodId", 9L);
        // The order of the columns matters: the assertions read org, bizdate, account and period
        // by index 0 to 3.
        List<FilterColumn> columns = Arrays.asList(new CommonFilterColumn("org.id"), new CommonFilterColumn("bizdate"),
                new CommonFilterColumn("bankaccount.id"), new CommonFilterColumn("period.name"), new CommonFilterColumn("billno"));
        PageCache cache = new PageCache();
        AccountBankHelper.initOrgForAccountManagerTransfer(show, columns, cache);
        AccountBankHelper.initForAccountManagerTransfer(show, columns, cache);
        // The array is split into one default value per org.
        assertEquals(new HashSet<>(Arrays.asList("7", "8")), new HashSet<>(columns.get(0).getDefaultValues()));
        assertEquals(Arrays.asList(Collections.singletonList("2024-03-01"), Collections.singletonList("5"), Collections.singletonList("9")),
                Arrays.asList(columns.get(1).getDefaultValues(), columns.get(2).getDefaultValues(), columns.get(3).getDefaultValues()));
        // The FROM_ACCOUNT_TRADE flag is removed from the custom params once it has been handled.
        assertFalse(show.getCustomParams().containsKey(AccountBankHelper.FROM_ACCOUNT_TRADE));
        ListShowParameter again = new ListShowParameter();
        again.setCustomParam(AccountBankHelper.FROM_ACCOUNT_TRADE, true);
        again.setCustomParam("org", "3");
        // With the same page cache the org column keeps its two earlier values, so the new "3" is
        // not applied.
        AccountBankHelper.initOrgForAccountManagerTransfer(again, columns, cache);
        assertEquals(2, columns.get(0).getDefaultValues().size());
        // A fresh cache lets the new org value through.
        AccountBankHelper.initOrgForAccountManagerTransfer(again, columns, new PageCache());
        assertEquals(Collections.singletonList("3"), columns.get(0).getDefaultValues());
        again.getCustomParams().remove(AccountBankHelper.FROM_ACCOUNT_TRADE);
        again.setCustomParam("bizdate", "2024-04-01");
        // Without the FROM_ACCOUNT_TRADE flag the new bizdate is ignored and the earlier default
        // stays.
        AccountBankHelper.initForAccountManagerTransfer(again, columns, new PageCache());
        assertEquals(Collections.singletonList("2024-03-01"), columns.get(1).getDefaultValues());
    }

    @Test
    public void createdByTheOrg() {
        DynamicObject org = org("o");
        // The account is reloaded through the helper, so the checks below run on a loaded object.
        DynamicObject acc = AccountBankHelper.getAccountBankById(id(account(org, "normal")));
        // The creating org counts as authorised both as an object and as an id.
        assertTrue(AccountBankHelper.isAuthorityAccount(acc, org) && AccountBankHelper.isAuthorityAccount(acc, id(org)));
        assertFalse(AccountBankHelper.isAuthorityAccount(acc, org("other")));
        // A null account or a null org gives false, not an exception.
        assertFalse(AccountBankHelper.isAuthorityAccount(null, org) || AccountBankHelper.isAuthorityAccount(acc, (DynamicObject) null));
        assertFalse(AccountBankHelper.isAuthorityAccount(null, id(org)));
    }

    @Test
    public void maskedNumber() {
        // A 13-digit number keeps its first four and last four digits, with four asterisks in
        // between.
        assertEquals("1234****0123", AccountBankHelper.getBankNumberEncryptDisplay("1234567890123"));
        // A 9-digit number still shows four digits at each end, so the visible parts share the
        // middle digit.
        assertEquals("1234****6789", AccountBankHelper.getBankNumberEncryptDisplay("123456789"));
        // An 8-digit number is replaced wholly by eight asterisks.
        assertEquals("********", AccountBankHelper.getBankNumberEncryptDisplay("12345678"));
    }
}
