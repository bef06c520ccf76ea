/*
 * Tests PayApplyHelper on pay bills, pay-apply bills and bank transaction details. The data is
 * built from saved objects, conversion links made through CasBotpHelper, rows written straight
 * into basedata tables, and stub dispatch and view classes. The tests cover opening receipts in a
 * tabbed form, collecting linked or flag-matched details, joining the flags of bills with no
 * linked detail, and reading receipt numbers from linked details. They also cover the supplier
 * pay-hold check and filling payee bank, name and base data on entry and pay-info rows. Suffixes
 * from Store.nextId keep names and flags unique.
 */
package kd.fi.cas.helper;

import static kd.fi.cas.helper.AgentPayBillHelperTest.obj;
import static kd.fi.cas.helper.AgentPayBillHelperTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.stub.Store;
import kd.bos.stub.View;

public class PayApplyHelperTest {

    private static final String APPLY = "cas_payapplybill";
    private static final String ENTRY = "cas_payapplyentry";
    private static final String INFO = "cas_payinfo";

    private static long id(DynamicObject object) {
        // The cast assumes a Long key and fails for any other key type.
        return (Long) object.getPkValue();
    }

    private static Set<Long> ids(Object... ids) {
        // Turns a mix of objects and raw Long keys into one set, so it can be compared with the
        // helpers' key sets.
        return Arrays.stream(ids).map(o -> o instanceof DynamicObject ? id((DynamicObject) o) : (Long) o).collect(Collectors.toSet());
    }

    private static DynamicObject row(DynamicObject bill, String entry, Object... fields) {
        // The row is appended to the named collection of the bill and then filled from name/value
        // pairs; it is stored only when the bill is saved.
        DynamicObject row = bill.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < fields.length; i += 2) {
            row.set((String) fields[i], fields[i + 1]);
        }
        return row;
    }

    /** Links the saved source to the saved bill as a converted-from source; returns the source. */
    private static DynamicObject link(DynamicObject source, DynamicObject bill) {
        CasBotpHelper.saveRelation(source, bill);
        return source;
    }

    private static void usage(String table, DynamicObject data, DynamicObject org) {
        // Writes a row of the data key and the org key with plain SQL into the given basedata
        // table; the payee tests add such rows for accounts and suppliers.
        DB.execute(DBRoute.basedata, "insert into " + table + " values (?, ?)", new Object[]{id(data), id(org)});
    }

    @Test
    @SuppressWarnings("unchecked")
    public void receiptsOpenInNewTab() {
        long p1 = Store.nextId();
        long p2 = Store.nextId();
        long none = Store.nextId();
        Map<Long, Set<Long>> receipts = new HashMap<>();
        receipts.put(p1, new LinkedHashSet<>(Arrays.asList(11L, 12L)));
        receipts.put(p2, Collections.singleton(21L));
        // The stub answers only for "cas_paybill" and maps each known bill key to its receipt
        // keys, so the key named none gets no entry.
        DispatchServiceHelper.register("tmc", "bei", "viewreceipt", "getReceiptIdByIds", args -> "cas_paybill".equals(args[0])
                ? ((Set<Long>) args[1]).stream().filter(receipts::containsKey).collect(Collectors.toMap(k -> k, receipts::get)) : null);
        FormShowParameter caller = new FormShowParameter();
        caller.setAppId("cas");
        View view = new View(null, caller);
        // The bills are passed as p2, none, p1 and sortreceiptids reads "[21,11,12]", so receipts
        // follow the bill order, each set keeps its own order, and none adds nothing.
        PayApplyHelper.payApplyReceipt(Collections.singleton(7L), new OperationResult(), view, new Object[]{p2, none, p1});
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("cas_multitag", shown.getFormId());
        // A caller whose app is "cas" yields "cbei" here, while the view below has no caller and
        // yields "bei".
        assertEquals("cbei", shown.getCustomParam("checkRightAppId"));
        assertEquals("[21,11,12]", shown.getCustomParam("sortreceiptids"));
        assertEquals("[7]", shown.getCustomParam("detailIds"));
        assertSame(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());

        View other = new View(null, null);
        // An empty detail set, and a null one on the next call, leave detailIds unset.
        PayApplyHelper.payApplyReceipt(new HashSet<>(), new OperationResult(), other, Collections.singletonList(p1));
        assertEquals("bei", other.getShownForms().get(0).getCustomParam("checkRightAppId"));
        assertNull(other.getShownForms().get(0).getCustomParam("detailIds"));
        PayApplyHelper.payApplyReceipt(null, new OperationResult(), other, Collections.singletonList(p1));
        assertNull(other.getShownForms().get(1).getCustomParam("detailIds"));
        OperationResult failed = new OperationResult();
        failed.setSuccess(false);
        // With a failed result no form is shown.
        PayApplyHelper.payApplyReceipt(new HashSet<>(), failed, other, Collections.singletonList(p1));
        try {
            // Only the unknown bill is passed, so no receipt is found and KDBizException is
            // thrown; the form count stays at the 2 shown by the earlier successful calls.
            PayApplyHelper.payApplyReceipt(new HashSet<>(), new OperationResult(), other, Collections.singletonList(none));
            fail();
        } catch (KDBizException e) {
            assertEquals(2, other.getShownForms().size());
        }
    }

    @Test
    public void detailsComeFromLinksElseFromFlags() {
        String f = "F" + Store.nextId();
        // Three details carry the flags f0, f1 and f2.
        DynamicObject[] c = {save("bei_transdetail_cas", "bankcheckflag", f + 0), save("bei_transdetail_cas", "bankcheckflag", f + 1),
            save("bei_transdetail_cas", "bankcheckflag", f + 2)};
        DynamicObject linked = save("cas_paybill", "bankcheckflag_tag", f + 2);
        DynamicObject d1 = link(save("bei_transdetail"), linked);
        DynamicObject d2 = link(save("bei_transdetail_cas"), linked);
        DynamicObject flagged = save("cas_paybill", "bankcheckflag_tag", f + "0," + f + 1);
        // linked has conversion links, so its own flag f2 is not used and both linked details
        // count, whichever detail entity they come from; flagged has no link, so its
        // comma-separated flags match c[0] and c[1].
        assertEquals(ids(d1, d2, c[0], c[1]), PayApplyHelper.showBotpRtansDetails(new Object[]{linked.getPkValue(), flagged.getPkValue()}, "cas_paybill"));

        DynamicObject agent = obj("cas_agentpaybill");
        row(agent, "entry", "e_bankcheckflag", f + 2);
        row(agent, "entry");
        // For agent pay bills the flags come from the entry field e_bankcheckflag, and the row
        // without a flag adds nothing.
        assertEquals(ids(c[2]), PayApplyHelper.showBotpRtansDetails(new Object[]{save(agent).getPkValue()}, "cas_agentpaybill"));
        DynamicObject exchange = save("cas_exchangebill", "buybankcheckflag", f + 0, "feebankcheckflag", f + 2);
        // For exchange bills both buybankcheckflag and feebankcheckflag are matched.
        assertEquals(ids(c[0], c[2]), PayApplyHelper.showBotpRtansDetails(new Object[]{exchange.getPkValue()}, "cas_exchangebill"));
        // mergerSet is expected to skip the null argument and return the union of the other sets.
        assertEquals(ids(1L, 2L), PayApplyHelper.mergerSet(null, ids(1L), ids(2L)));
    }

    @Test
    public void flagsOfUnlinkedBillsAreJoined() {
        DynamicObject linked = obj("cas_paybill");
        row(linked, "bankcheckentity", "ebankcheckflag", "L");
        link(save("bei_intelrec"), save(linked));
        DynamicObject open = obj("cas_paybill");
        row(open, "bankcheckentity", "ebankcheckflag", "A");
        row(open, "bankcheckentity", "ebankcheckflag", "B");
        // The bill linked to bei_intelrec is skipped, and the flags of the unlinked bill are
        // joined in row order with a comma.
        assertEquals("A,B", PayApplyHelper.getBankCheckFlagNoDetail(new Object[]{linked.getPkValue(), save(open).getPkValue()}, "cas_paybill"));
        // With no bills the joined text is empty.
        assertEquals("", PayApplyHelper.getBankCheckFlagNoDetail(new Object[0], "cas_paybill"));
    }

    @Test
    public void receiptNumbersOfLinkedDetails() {
        DynamicObject pay = save("cas_paybill");
        DynamicObject detail = obj("bei_transdetail");
        row(detail, "matchreceiptentry", "e_receiptno", "R1");
        row(detail, "matchreceiptentry", "e_receiptno", "R2");
        link(save(detail), pay);
        // The bei_intelpay link adds no numbers, and the second pay bill has no link at all; the
        // numbers come from the matchreceiptentry rows of the linked detail, in row order.
        link(save("bei_intelpay"), pay);
        Object[] bills = {pay.getPkValue(), save("cas_paybill").getPkValue()};
        assertEquals(Arrays.asList("R1", "R2"), PayApplyHelper.getReceiptNoByDetails(bills, "cas_paybill"));
        assertTrue(PayApplyHelper.getReceiptNoByDetails(new Object[0], "cas_paybill").isEmpty());
    }

    @Test
    public void supplierPayeeOnHoldIsFound() {
        DynamicObject free = save("bd_supplier", "payhold", false);
        DynamicObject held = save("bd_supplier", "payhold", true);
        DynamicObject a = obj(APPLY);
        row(a, ENTRY, "e_payeetype", "bd_supplier", "e_payee", free);
        row(a, ENTRY, "e_payeetype", "bd_customer", "e_payee", held);
        DynamicObject b = obj(APPLY);
        row(b, ENTRY, "e_payeetype", "bd_supplier", "e_payee", held);
        // The held payee sits on a bd_customer row, so only the supplier rows count, and the free
        // supplier gives false.
        assertFalse(PayApplyHelper.checkPayeeTypeFreeze(Arrays.asList(save(a), obj(APPLY))));
        // b has a supplier row whose supplier is on hold, which makes the whole list report true.
        assertTrue(PayApplyHelper.checkPayeeTypeFreeze(Arrays.asList(a, save(b))));
    }

    @Test
    public void payeeBankAndNameFillEachOther() {
        String s = "-" + Store.nextId();
        // The banks are set up so that "U" has one match, "D" has two, "X" is disabled, "N" is
        // used to fill a name, and "O" has status A.
        DynamicObject unique = save("bd_bebank", "name", "U" + s, "enable", true, "status", "C");
        save("bd_bebank", "name", "D" + s, "enable", true, "status", "C");
        save("bd_bebank", "name", "D" + s, "enable", true, "status", "C");
        save("bd_bebank", "name", "X" + s, "enable", false, "status", "C");
        DynamicObject named = save("bd_bebank", "name", "N" + s, "enable", true, "status", "C");
        DynamicObject draft = save("bd_bebank", "name", "O" + s, "enable", true, "status", "A");
        DynamicObject bill = obj(APPLY);
        List<DynamicObject> rows = Arrays.asList(row(bill, ENTRY, "e_payeebankname", "U" + s), row(bill, ENTRY, "e_payeebankname", "D" + s),
                row(bill, ENTRY, "e_payeebankname", "X" + s), row(bill, ENTRY, "e_payeebank", named), row(bill, ENTRY, "e_payeebank", draft));
        DynamicObject info = row(bill, INFO, "entry_payeebankname", "U" + s);
        DynamicObject infoNamed = row(bill, INFO, "entry_payeebank", named);
        // A name becomes a bank only when it matches exactly one enabled bank with status C, so U
        // resolves while D and X stay null. A set bank fills the name only for status C, so N
        // fills it and the status A bank leaves it empty. Pay-info rows follow the same rules with
        // their entry_ fields.
        PayApplyHelper.fillPayeeBankData(new DynamicObject[]{bill});
        assertEquals(unique.getPkValue(), rows.get(0).getDynamicObject("e_payeebank").getPkValue());
        assertNull(rows.get(1).get("e_payeebank"));
        assertNull(rows.get(2).get("e_payeebank"));
        assertEquals("N" + s, rows.get(3).getString("e_payeebankname"));
        assertTrue(CasHelper.isEmpty(rows.get(4).getString("e_payeebankname")));
        assertEquals(unique.getPkValue(), info.getDynamicObject("entry_payeebank").getPkValue());
        assertEquals("N" + s, infoNamed.getString("entry_payeebankname"));
    }

    @Test
    public void payeeNameComesFromAccountOfOneOrg() {
        String s = "-" + Store.nextId();
        DynamicObject org = save("bos_org", "name", "Co" + s);
        DynamicObject one = save("bd_accountbanks", "bankaccountnumber", "1" + s, "company", org);
        DynamicObject two = save("bd_accountbanks", "bankaccountnumber", "2" + s, "company", org);
        // Account one is used only by org, while account two is also used by a second org.
        usage("t_bd_accountbanks_u", one, org);
        usage("t_bd_accountbanks_u", two, org);
        usage("t_bd_accountbanks_u", two, save("bos_org"));
        DynamicObject bill = obj(APPLY);
        DynamicObject filled = row(bill, ENTRY, "e_payeetype", "bos_org", "e_payeeaccbanknum", "1" + s);
        DynamicObject shared = row(bill, ENTRY, "e_payeetype", "bos_org", "e_payeeaccbanknum", "2" + s);
        DynamicObject kept = row(bill, ENTRY, "e_payeetype", "bos_org", "e_payeeaccbanknum", "1" + s, "e_payeename", "Kept");
        DynamicObject supplier = row(bill, ENTRY, "e_payeetype", "bd_supplier", "e_payeeaccbanknum", "1" + s);
        // For bos_org rows the name is taken from the company of the account with the matching
        // number, but only when one org uses that account. The shared account gives no name, an
        // existing name is kept, and supplier rows are not touched.
        PayApplyHelper.fillPayee(new DynamicObject[]{bill});
        assertEquals("Co" + s, filled.getString("e_payeename"));
        assertTrue(CasHelper.isEmpty(shared.getString("e_payeename")));
        assertEquals("Kept", kept.getString("e_payeename"));
        assertTrue(CasHelper.isEmpty(supplier.getString("e_payeename")));
    }

    @Test
    public void payeeBaseDataIsFilledAndCopied() {
        String s = "-" + Store.nextId();
        DynamicObject payOrg = save("bos_org", "name", "Pay" + s);
        DynamicObject noParamOrg = save("bos_org");
        DynamicObject inner = save("bos_org", "name", "Inner" + s);
        // The internalaccsource parameter is saved only for payOrg, so the noParam bill below gets
        // no account filled.
        SystemParamServiceHelper.saveAppParameter("0efa1992000000ac", "08", id(payOrg), 0L, Collections.singletonMap("internalaccsource", "1"));
        DynamicObject supplier = save("bd_supplier", "name", "S" + s, "enable", true, "internal_company", inner);
        usage("t_bd_supplier_u", supplier, payOrg);
        // Two enabled suppliers named "Dup" are both used by payOrg, so that name is ambiguous.
        usage("t_bd_supplier_u", save("bd_supplier", "name", "Dup" + s, "enable", true), payOrg);
        usage("t_bd_supplier_u", save("bd_supplier", "name", "Dup" + s, "enable", true), payOrg);
        DynamicObject branch = save("bd_bebank", "name", "Branch" + s);
        DynamicObject category = save("bd_bankcgsetting", "institutioncode", "IC" + s, "institutionname", "IN" + s);
        DynamicObject currency = save("bd_currency");
        // The account's bank points to the branch and the category, and its currency row matches
        // the bill's payeecurrency. It is used only by inner, which is the supplier's internal
        // company.
        DynamicObject account = obj("bd_accountbanks", "bankaccountnumber", "A" + s, "acctstatus", "normal", "acctname", "Acct" + s,
                "bank", save("bd_bebank", "bebank", branch, "bank_cate", category));
        row(account, "currency", "fbasedataid", currency);
        usage("t_bd_accountbanks_u", save(account), inner);

        DynamicObject bill = obj(APPLY, "payorg", payOrg, "payeecurrency", currency);
        // The split key 501 ties this row to the pay-info row whose entry_applyid is 501, and that
        // pay-info row receives copies of the values filled here.
        DynamicObject byName = row(bill, ENTRY, "e_payeetype", "bd_supplier", "e_payeename", "S" + s, "e_payeeaccbanknum", "A" + s, "e_splitid", 501L);
        DynamicObject company = row(bill, ENTRY, "e_payeetype", "bos_org", "e_payee", inner, "e_payeename", "old", "e_payeeaccbanknum", "A" + s);
        DynamicObject ambiguous = row(bill, ENTRY, "e_payeetype", "bd_supplier", "e_payeename", "Dup" + s);
        DynamicObject info = row(bill, INFO, "entry_applyid", 501L);
        DynamicObject noParam = obj(APPLY, "payorg", noParamOrg);
        DynamicObject unset = row(noParam, ENTRY, "e_payeetype", "bd_supplier", "e_payee", supplier, "e_payeeaccbanknum", "A" + s);
        DynamicObject noOrg = obj(APPLY);
        DynamicObject skipped = row(noOrg, ENTRY, "e_payeetype", "bd_supplier", "e_payeename", "S" + s);
        // The expected results: byName gets the supplier as payee and e_payeeid, and company gets
        // inner's name. Both rows get the account, its branch, the institution code and the
        // account name, and the pay-info row gets copies that include the institution name.
        PayApplyHelper.fillPayeeBaseData(new DynamicObject[]{save(bill), save(noParam), save(noOrg)});

        assertEquals(supplier.getPkValue(), byName.getDynamicObject("e_payee").getPkValue());
        assertEquals(supplier.getPkValue(), byName.get("e_payeeid"));
        assertEquals("Inner" + s, company.getString("e_payeename"));
        for (DynamicObject e : new DynamicObject[]{byName, company}) {
            assertEquals(account.getPkValue(), e.getDynamicObject("e_payeeaccbank").getPkValue());
            assertEquals(branch.getPkValue(), e.getDynamicObject("e_payeebank").getPkValue());
            assertEquals("IC" + s, e.getString("e_institutioncode"));
            assertEquals("Acct" + s, e.getString("e_accountname"));
        }
        assertEquals(supplier.getPkValue(), info.getDynamicObject("entry_payee").getPkValue());
        assertEquals("A" + s, info.getString("entry_payeeaccbanknum"));
        assertEquals(branch.getPkValue(), info.getDynamicObject("entry_payeebank").getPkValue());
        assertEquals("IN" + s, info.getString("entry_recinstitutionname"));
        assertEquals("Acct" + s, info.getString("entry_accountname"));
        // The ambiguous name stays unresolved, the bill with no parameter gets no account, and the
        // bill with no pay org finds no payee.
        assertNull(ambiguous.get("e_payee"));
        assertNull(unset.get("e_payeeaccbank"));
        assertNull(skipped.get("e_payee"));
    }
}
