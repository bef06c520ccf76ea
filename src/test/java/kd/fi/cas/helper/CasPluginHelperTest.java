/*
 * Tests for CasPluginHelper, which serves list and form plugins of pay and receipt bills. Its jobs
 * include default list filters, show-parameter flags, internal-company lookup, settlement checks
 * before cancelling, tracing change bills, opening dialogs, filtering net-bank accounts, viewing
 * draft bills, batch eligibility of pay bills and resolving payer or payee companies. Most tests
 * save bills into the stub store and build a stub View whose billlistap list holds the selected
 * primary keys. They then call the helper and read back the forms it showed or the notifications
 * it raised. Shown forms and notifications pile up in the View in call order, so tests read them
 * by position.
 */
package kd.fi.cas.helper;

import static kd.fi.cas.helper.InitData.org;
import static kd.fi.cas.helper.InitData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.View;

public class CasPluginHelperTest {

    /**
     * Builds a View with a BillList registered as billlistap, whose selected rows carry the given
     * primary keys. With no keys, nothing is selected.
     */
    private static View listView(Object... selected) {
        View view = new View(null, null);
        BillList list = new BillList();
        for (Object pk : selected) {
            list.getSelectedRows().add(new ListSelectedRow(pk));
        }
        view.addControl("billlistap", list);
        return view;
    }

    @Test
    public void listFilterDefaults() {
        ListShowParameter parameter = new ListShowParameter();
        // Organization ids go in as a JSON array of Longs and are expected back on the org.id
        // column as strings.
        parameter.setCustomParam("orgIdrange", new JSONArray(Arrays.asList(1L, 2L)));
        List<FilterColumn> columns = Arrays.asList(new FilterColumn("org.id"), new FilterColumn("bizdate"), new FilterColumn("billstatus"));
        CasPluginHelper.getCasQFilter(parameter, new FilterContainerInitArgs(columns));
        assertEquals(Arrays.asList("1", "2"), columns.get(0).getDefaultValues());
        // bizdate gets a single empty default. billstatus defaults to D until statusrange is set
        // to nostatus, which clears it to an empty value.
        assertEquals(Collections.singletonList(""), columns.get(1).getDefaultValues());
        assertEquals(Collections.singletonList("D"), columns.get(2).getDefaultValues());
        parameter.setCustomParam("statusrange", "nostatus");
        CasPluginHelper.getCasQFilter(parameter, new FilterContainerInitArgs(columns));
        assertEquals(Collections.singletonList(""), columns.get(2).getDefaultValues());
        // A null init-args object must be tolerated without throwing.
        CasPluginHelper.getCasQFilter(parameter, null);
    }

    @Test
    public void showParameterFlags() {
        FormShowParameter parameter = new FormShowParameter();
        assertFalse(CasPluginHelper.isTrack(parameter));
        parameter.setCustomParam("isTrack", true);
        assertTrue(CasPluginHelper.isTrack(parameter));
        View view = new View(null, parameter);
        // isFromControlCenter reads isUnTreated from the view's own show parameter, so setting it
        // afterwards on the same object flips the result.
        assertFalse(CasPluginHelper.isFromControlCenter(view));
        parameter.setCustomParam("isUnTreated", true);
        assertTrue(CasPluginHelper.isFromControlCenter(view));
    }

    @Test
    public void internalCompanyPerBill() {
        DynamicObject company = org("internal");
        DynamicObject inside = save("bd_supplier", "internal_company", company);
        DynamicObject outside = save("bd_supplier", "name", "outside");
        Map<Long, Long> map = CasPluginHelper.getInternalCompanyMap("bd_supplier",
                new HashSet<>(Arrays.asList((Long) inside.getPkValue(), (Long) outside.getPkValue())));
        // Only suppliers with an internal company appear, keyed by supplier id with the company id
        // as the value.
        assertEquals(Collections.singletonMap(inside.getPkValue(), company.getPkValue()), map);
    }

    private static DynamicObject paybill(String billNo) {
        return save("cas_paybill", "billno", billNo);
    }

    @Test
    public void cancelSettleAndViewSettle() {
        DynamicObject settled = paybill("P-S");
        DynamicObject free = paybill("P-F");
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("ap_settlerecord");
        record.set("mainbillid", settled.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{record});
        View view = listView(settled.getPkValue());
        // A bill with no settle record passes. A bill named by a record's mainbillid fails, and a
        // notification carries its bill number.
        assertTrue(CasPluginHelper.cancelCheckSettleForPay(null, view, free));
        assertFalse(CasPluginHelper.cancelCheckSettleForPay(null, view, settled));
        assertTrue(view.getNotifications().get(0).contains("P-S"));
        // The receipt-side check does not count this ap_settlerecord, so the same bill passes it.
        assertTrue(CasPluginHelper.cancelCheckSettleForRec(null, view, settled));
        CasPluginHelper.viewSettleForPay(view.getControl("billlistap"), view);
        ListShowParameter shown = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("ap_settlerecord", shown.getBillFormId());
        // The settle-record list opened for the selected bill is filtered to the ids of the
        // records that point at it.
        assertEquals(Collections.singletonList(record.getPkValue()), shown.getListFilterParameter().getFilter().getValue());
        CasPluginHelper.viewSettleForRec(view.getControl("billlistap"), view);
        // The receipt-side view finds nothing for this bill and opens no second form.
        assertEquals(1, view.getShownForms().size());
    }

    @Test
    public void changeBillsTraced() {
        DynamicObject one = paybill("P-1");
        DynamicObject two = paybill("P-2");
        DynamicObject none = paybill("P-0");
        // Bill P-1 has one change bill of type recchg, P-2 has two of type paychg, and P-0 has
        // none.
        DynamicObject chg = save("cas_paychgbill", "sourcebillid", one.getPkValue(), "chgtype", "recchg");
        save("cas_paychgbill", "sourcebillid", two.getPkValue(), "chgtype", "paychg");
        save("cas_paychgbill", "sourcebillid", two.getPkValue(), "chgtype", "paychg");
        View view = listView(one.getPkValue());
        CasPluginHelper.trackdownChgBill(view);
        BillShowParameter bill = (BillShowParameter) view.getShownForms().get(0);
        // With exactly one change bill, that bill opens directly. Its form id is the entity id
        // joined to the change type by an underscore.
        assertEquals("cas_paychgbill_recchg", bill.getFormId());
        assertEquals(chg.getPkValue(), bill.getPkId());
        view = listView(two.getPkValue());
        CasPluginHelper.trackdownChgBill(view);
        // Two change bills open as a cas_paychgbill list instead.
        assertEquals("cas_paychgbill", ((ListShowParameter) view.getShownForms().get(0)).getBillFormId());
        view = listView(none.getPkValue());
        CasPluginHelper.trackdownChgBill(view);
        assertEquals("此单无变更单。", view.getNotifications().get(0));
        view = listView(one.getPkValue(), two.getPkValue());
        CasPluginHelper.trackdownChgBill(view);
        // Selecting more than one row is rejected with a message.
        assertEquals("请选择单条数据进行操作。", view.getNotifications().get(0));
    }

    @Test
    public void dialogsOpened() {
        View view = new View(null, null);
        // The anonymous plugin only gives the helper a plugin whose view is the stub View.
        AbstractFormPlugin plugin = new AbstractFormPlugin() { };
        plugin.setView(view);
        Map<String, Object> params = new HashMap<>();
        params.put("k", "v");
        CasPluginHelper.createShowDynForm("cas_dyn", params, plugin, "act");
        FormShowParameter modal = view.getShownForms().get(0);
        assertEquals(ShowType.Modal, modal.getOpenStyle().getShowType());
        assertEquals("v", modal.getCustomParam("k"));
        CasPluginHelper.viewBatchInput(view, "cas_batch", "Title");
        CasPluginHelper.viewBatchInput(view, "cas_batch");
        // The overload with a title sets the caption; the two-argument overload leaves it null.
        assertEquals("Title", view.getShownForms().get(1).getCaption());
        assertNull(view.getShownForms().get(2).getCaption());
        CasPluginHelper.chargeBack(plugin, view, 5L, "back");
        FormShowParameter chargeBack = view.getShownForms().get(3);
        // chargeBack opens non-modally and passes the bill id as billid.
        assertEquals(ShowType.NonModal, chargeBack.getOpenStyle().getShowType());
        assertEquals(5L, (long) chargeBack.getCustomParam("billid"));
    }

    @Test
    public void netBankAccounts() {
        DynamicObject bank = save("bd_bebank", "name", "net");
        DynamicObject account = BusinessDataServiceHelper.newDynamicObject("bd_accountbanks");
        // An account without netbank rows and a null account both count as having no online net
        // bank.
        assertFalse(CasPluginHelper.isExistOnlineNetBank(account) || CasPluginHelper.isExistOnlineNetBank(null));
        account.getDynamicObjectCollection("netbank").addNew().set("fbasedataid", bank);
        assertTrue(CasPluginHelper.isExistOnlineNetBank(account));
        BasedataEdit edit = new BasedataEdit();
        CasPluginHelper.filterNetBankAcct(edit, account);
        ListShowParameter f7 = new ListShowParameter();
        edit.fireBeforeF7Select(new BeforeF7SelectEvent(f7));
        // Opening the F7 list after filterNetBankAcct applies a filter on the banks listed in the
        // account's netbank entry.
        assertEquals(Collections.singletonList(bank.getPkValue()), f7.getListFilterParameter().getQFilters().get(0).getValue());
        BasedataEdit empty = new BasedataEdit();
        CasPluginHelper.filterNetBankAcct(empty, null);
        empty.fireBeforeF7Select(new BeforeF7SelectEvent(f7));
        // With a null account, the filter falls back to the single value 0L. The same f7 parameter
        // is reused, so this filter is the second one on it.
        assertEquals(Collections.singletonList(0L), f7.getListFilterParameter().getQFilters().get(1).getValue());
    }

    private static DynamicObject draftBill(String rptype) {
        // Saves a registered draft of the given rptype, ready to be linked onto bills.
        return save("cdm_payandrecdraft_f7", "rptype", rptype, "draftbillstatus", "registered");
    }

    @Test
    public void draftsOfASelectedBill() {
        DynamicObject draft = draftBill("paybill");
        DynamicObject withDraft = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        withDraft.getDynamicObjectCollection("draftbill").addNew().set("fbasedataid", draft);
        // The same draft is linked twice, yet the shown list's filter holds its id once.
        withDraft.getDynamicObjectCollection("draftbill").addNew().set("fbasedataid", draft);
        SaveServiceHelper.save(new DynamicObject[]{withDraft});
        DynamicObject without = paybill("P-N");
        View view = listView(withDraft.getPkValue());
        CasPluginHelper.viewDrafBill(view.getControl("billlistap"), view, "cas_paybill");
        ListShowParameter shown = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("cdm_payandrecdraft_f7", shown.getBillFormId());
        assertEquals(Collections.singletonList(draft.getPkValue()), shown.getListFilterParameter().getQFilters().get(0).getValue());
        // No selection, two selections and a bill without drafts each give one notification and
        // open no form.
        for (View tip : new View[]{listView(), listView(1L, 2L), listView(without.getPkValue())}) {
            CasPluginHelper.viewDrafBill(tip.getControl("billlistap"), tip, "cas_paybill");
            assertTrue(tip.getShownForms().isEmpty() && tip.getNotifications().size() == 1);
        }
    }

    /**
     * Builds an unsaved pay bill in status C with a fresh id from the stub store. It carries the
     * org, settlement type, currency and payee fields the batch check compares.
     */
    private static DynamicObject audited(DynamicObject org, DynamicObject settleType, DynamicObject currency, String payee) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        bill.set("id", kd.bos.stub.Store.nextId());
        bill.set("billstatus", "C");
        bill.set("org", org);
        bill.set("settletype", settleType);
        bill.set("currency", currency);
        bill.set("payeename", payee);
        bill.set("payeetype", "bd_supplier");
        return bill;
    }

    @Test
    public void batchEligibilityOfPayBills() {
        DynamicObject org = org("batch org");
        long orgId = (Long) org.getPkValue();
        DynamicObject bankDraft = save("bd_settlementtype", "settlementtype", "6");
        DynamicObject cash = save("bd_settlementtype", "settlementtype", "0");
        DynamicObject cny = save("bd_currency", "number", "CNY");
        DynamicObject usd = save("bd_currency", "number", "USD");
        // Sets the isdraft app parameter under CDM_APP_ID with key 08 for this org, and turns
        // cs122 on. cs122 is switched off at the end to show its effect.
        kd.bos.servicehelper.parameter.SystemParamServiceHelper.saveAppParameter(SystemParameterHelper.CDM_APP_ID, "08", orgId, 0L,
                Collections.singletonMap("isdraft", true));
        SystemParameterHelper.setParameter(orgId, "cs122", true);
        java.util.Set<Long> picked = new HashSet<>();
        DynamicObject a = audited(org, bankDraft, cny, "S");
        DynamicObject b = audited(org, bankDraft, cny, "S");
        // A consistent pair returns false and adds each bill id to picked. Each later case returns
        // true because one condition differs.
        assertFalse(CasPluginHelper.batchDealRec(picked, new DynamicObject[]{a, b}));
        assertEquals(new HashSet<>(Arrays.asList(a.getLong("id"), b.getLong("id"))), picked);
        // A differing currency, and on the next line a differing payee name, each make the pair
        // fail.
        assertTrue(CasPluginHelper.batchDealRec(new HashSet<>(), new DynamicObject[]{a, audited(org, bankDraft, usd, "S")}));
        assertTrue(CasPluginHelper.batchDealRec(new HashSet<>(), new DynamicObject[]{a, audited(org, bankDraft, cny, "T")}));
        // Settlement type 0 instead of 6 fails, and so does bill status A instead of C.
        assertTrue(CasPluginHelper.batchDealRec(new HashSet<>(), new DynamicObject[]{audited(org, cash, cny, "S")}));
        DynamicObject saved = audited(org, bankDraft, cny, "S");
        saved.set("billstatus", "A");
        assertTrue(CasPluginHelper.batchDealRec(new HashSet<>(), new DynamicObject[]{saved}));
        DynamicObject payDrafts = audited(org, bankDraft, cny, "S");
        payDrafts.getDynamicObjectCollection("draftbill").addNew().set("fbasedataid", draftBill("paybill"));
        DynamicObject recDrafts = audited(org, bankDraft, cny, "S");
        recDrafts.getDynamicObjectCollection("draftbill").addNew().set("fbasedataid", draftBill("receivebill"));
        picked.clear();
        // A bill linked to a paybill draft returns false but adds nothing to picked.
        assertFalse(CasPluginHelper.batchDealRec(picked, new DynamicObject[]{payDrafts}));
        assertTrue(picked.isEmpty());
        // A receivebill draft fails, and so does mixing a bill with drafts and one without.
        assertTrue(CasPluginHelper.batchDealRec(new HashSet<>(), new DynamicObject[]{recDrafts}));
        assertTrue(CasPluginHelper.batchDealRec(new HashSet<>(), new DynamicObject[]{payDrafts, a}));
        SystemParameterHelper.setParameter(orgId, "cs122", false);
        // With cs122 off, the bill that passed before now fails.
        assertTrue(CasPluginHelper.batchDealRec(new HashSet<>(), new DynamicObject[]{a}));
    }

    @Test
    public void companiesOfPayersAndPayees() {
        DynamicObject bySupplier = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        bySupplier.set("payee", 100L);
        bySupplier.set("payeetype", "bd_supplier");
        DynamicObject byCompany = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        byCompany.set("payee", 300L);
        byCompany.set("payeetype", "bos_org");
        DynamicObject unmapped = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        unmapped.set("payee", 200L);
        unmapped.set("payeetype", "bd_customer");
        DynamicObject other = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        other.set("payeetype", "other");
        // Supplier payees map through the given map, so 100 becomes 7. bos_org payees count as
        // their own id, 300. A customer missing from the empty customer map and the other payee
        // type add nothing.
        assertEquals(new HashSet<>(Arrays.asList(7L, 300L)), CasPluginHelper.getCompanyByRecPayType(
                new DynamicObject[]{bySupplier, byCompany, unmapped, other}, "cas_paybill",
                Collections.singletonMap(100L, 7L), new HashMap<>()));
    }
}
