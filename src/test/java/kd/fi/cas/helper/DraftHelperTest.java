/*
 * Tests DraftHelper against a stub Store that is cleared and then seeded once with two
 * organisations, a currency and draft switches for the first organisation. Local helpers build
 * payable and receivable drafts along with matching picker records, cash bills that list drafts in
 * their draftbill rows, and related-cash-bill rows on drafts. Each test saves its own records and
 * checks one group of DraftHelper queries or updates against them.
 */
package kd.fi.cas.helper;

import static kd.fi.cas.helper.AgentPayBillHelperTest.obj;
import static kd.fi.cas.helper.AgentPayBillHelperTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Arrays;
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
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeBasedataSetValueEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.stub.Model;
import kd.bos.stub.Store;
import kd.bos.stub.View;
import kd.fi.cas.dao.QueryDynamic;

/** Cash bills and the payable and receivable drafts they use. */
public class DraftHelperTest {

    /**
     * These ids are saved in data(). Parameters are stored for org only; org2 serves as a company
     * that doesn't match.
     */
    private static long org, org2, cur;
    private static final String PAY = "cdm_payablebill", REC = "cdm_receivablebill";

    private static long id(DynamicObject object) {
        return (Long) object.getPkValue();
    }

    /**
     * Values must come in pairs, a key at each even index followed by its value. They are gathered
     * into one map and saved for the app and organisation.
     */
    private static void params(String app, long orgId, Object... values) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < values.length; i += 2) {
            map.put((String) values[i], values[i + 1]);
        }
        SystemParamServiceHelper.saveAppParameter(app, "08", orgId, 0L, map);
    }

    private static DynamicObject settle(String kind) {
        return save("bd_settlementtype", "settlementtype", kind);
    }

    /** A saved draft, with its picker record under the same id. */
    private static DynamicObject draft(String entity, String no, Object... fields) {
        // PAY drafts get rptype paybill. Any other entity, REC included, gets receivebill.
        String rptype = PAY.equals(entity) ? "paybill" : "receivebill";
        // Every draft gets its number as both billno and draftbillno, plus the shared currency and
        // status C. The extra pairs are set afterwards in order, so a later pair overrides an
        // earlier one, as with X5's second company.
        DynamicObject draft = obj(entity, "billno", no, "draftbillno", no, "rptype", rptype, "currency", cur, "billstatus", "C");
        for (int i = 0; i < fields.length; i += 2) {
            draft.set((String) fields[i], fields[i + 1]);
        }
        save(draft);
        // The picker record reuses the draft's id and copies its number, rptype and
        // draftbillstatus, so lookups through cdm_payandrecdraft_f7 see the same draft. It can
        // only be written after the draft is saved, when the id exists.
        save("cdm_payandrecdraft_f7", "id", draft.getPkValue(), "draftbillno", no, "rptype", rptype,
                "draftbillstatus", draft.getString("draftbillstatus"));
        return draft;
    }

    /** Adds a related-cash-bill row: type, bill id, refused, batch flag. */
    private static DynamicObject rel(DynamicObject draft, String type, long billId, boolean refused, String batch) {
        // Each call appends a row and saves the draft again, so repeated calls build up several
        // rows on one draft.
        DynamicObject row = draft.getDynamicObjectCollection("releatedcasbillentrys").addNew();
        row.set("rel_billtype", type);
        row.set("rel_billid", billId);
        row.set("rel_isrefuse", refused);
        row.set("rel_batchuseflag", batch);
        return save(draft);
    }

    /** A cash bill (not saved) of the org using the given drafts. */
    private static DynamicObject bill(String entity, Object settletype, DynamicObject... drafts) {
        // Each draft becomes a new draftbill row that holds only its id in fbasedataid. The bill
        // comes back unsaved, so tests can change it or pass it as it is.
        DynamicObject bill = obj(entity, "org", org, "settletype", settletype);
        for (DynamicObject d : drafts) {
            bill.getDynamicObjectCollection("draftbill").addNew().set("fbasedataid", d.getPkValue());
        }
        return bill;
    }

    private static Set<Long> ids(DynamicObject... objects) {
        Set<Long> ids = new HashSet<>();
        Arrays.stream(objects).forEach(o -> ids.add(id(o)));
        return ids;
    }

    private static Date day(int offset) {
        // The offset is counted in days from the current instant, not from midnight. For example,
        // day(-1) is 86,400,000 ms before now.
        return new Date(System.currentTimeMillis() + offset * 86400000L);
    }

    @BeforeClass
    public static void data() {
        // The Store is cleared first, so records left by other test classes can't leak into these
        // lookups.
        Store.clear();
        org = id(save("bos_org", "name", "Org A"));
        org2 = id(save("bos_org", "name", "Org B"));
        cur = id(save("bd_currency", "number", "CNY"));
        params(SystemParameterHelper.CDM_APP_ID, org, "isdraft", true, "ischeck", true, "ispromissorynote", false, "isneedrecfirst", true);
    }

    @Test
    public void settlementKinds() {
        DynamicObject bank = settle("6"), check = settle("1"), note = settle("2"), cash = settle("0");
        assertTrue(DraftHelper.isDraftBill(id(save(bill("cas_paybill", bank))), "cas_paybill"));
        assertFalse(DraftHelper.isDraftBill(id(save(bill("cas_paybill", cash))), "cas_paybill"));
        assertFalse(DraftHelper.isDraftBill(Store.nextId(), "cas_paybill"));
        assertTrue(DraftHelper.isSettle(note) && DraftHelper.isSettle(check) && DraftHelper.isSettlePromise(bank));
        assertFalse(DraftHelper.isSettlePromise(note) || DraftHelper.isSettle(cash) || DraftHelper.isSettle(null));
        // getKey is expected to map code 5 to isdraft, 1 to ischeck and 2 to ispromissorynote.
        // Code 0 and a null settlement both give the empty string.
        assertEquals("isdraft", DraftHelper.getKey(settle("5")));
        assertEquals("ischeck", DraftHelper.getKey(check));
        assertEquals("ispromissorynote", DraftHelper.getKey(note));
        assertEquals("", DraftHelper.getKey(cash));
        assertEquals("", DraftHelper.getKey(null));
    }

    @Test
    public void draftParameterWarning() {
        DynamicObject bank = settle("6");
        DynamicObject payDraft = draft(PAY, "P-W", "draftbillstatus", "registered");
        DynamicObject paid = draft(PAY, "P-W2", "draftbillstatus", "payoffed");
        DynamicObject recDraft = draft(REC, "R-W");
        DynamicObject pay = save(bill("cas_paybill", bank, recDraft));
        // Code 2 maps to ispromissorynote, which data() saved as false for org, so the second bill
        // is expected to report false.
        assertTrue(DraftHelper.isParameterDraftOn(id(pay), "cas_paybill"));
        assertFalse(DraftHelper.isParameterDraftOn(id(save(bill("cas_paybill", settle("2")))), "cas_paybill"));
        String payMsg = "结算方式类别为汇票或支票的付款单不支持确认付款。";
        // The pay message comes from a pay bill that uses a receivable draft. An empty message is
        // expected when the last argument is true, when the key is empty or ispromissorynote, for
        // a pay bill using only a payable draft, and for a receipt using a receivable draft. A
        // receipt with no drafts gets the receipt message.
        assertEquals(payMsg, DraftHelper.getWarnMesg(pay, "isdraft", "cas_paybill", false));
        assertEquals("", DraftHelper.getWarnMesg(pay, "isdraft", "cas_paybill", true));
        assertEquals("", DraftHelper.getWarnMesg(pay, "", "cas_paybill", false));
        assertEquals("", DraftHelper.getWarnMesg(pay, "ispromissorynote", "cas_paybill", false));
        assertEquals("", DraftHelper.getWarnMesg(bill("cas_paybill", bank, payDraft), "isdraft", "cas_paybill", false));
        assertEquals("", DraftHelper.getWarnMesg(bill("cas_recbill", bank, recDraft), "isdraft", "cas_recbill", false));
        assertEquals("结算方式类别为汇票或支票的收款单不支持确认收款。",
                DraftHelper.getWarnMesg(bill("cas_recbill", bank), "isdraft", "cas_recbill", false));
        // The id overload loads the saved bill and gives the same warning until cs122 is saved as
        // true for org. The setting is put back to false afterwards, so later tests see the
        // earlier value.
        assertEquals(payMsg, DraftHelper.getWarnMesg(id(pay), "isdraft", "cas_paybill"));
        params(SystemParameterHelper.CAS_APP_ID, org, "cs122", true);
        assertEquals("", DraftHelper.getWarnMesg(id(pay), "isdraft", "cas_paybill"));
        params(SystemParameterHelper.CAS_APP_ID, org, "cs122", false);

        // getRecWarnMesg reads the switches from the supplied map, keyed by settlement code,
        // rather than from stored parameters. Under code 7, the isdraft key gives the message,
        // while ischeck (false) and an empty key give an empty string.
        Map<String, Map<String, Object>> cdm = Map.of("7", Map.of("isdraft", true, "ischeck", false, "ispromissorynote", true));
        assertEquals("结算方式类别为汇票或本票的收款单不支持确认收款。", DraftHelper.getRecWarnMesg(cdm, "isdraft", "7"));
        assertEquals("", DraftHelper.getRecWarnMesg(cdm, "ischeck", "7"));
        assertEquals("", DraftHelper.getRecWarnMesg(cdm, "", "7"));

        // One registered payable draft gives true. Adding the payoffed draft, or passing a bill
        // with no draftbill rows, gives false.
        assertTrue(DraftHelper.isAllPayDrafBill(bill("cas_paybill", bank, payDraft).getDynamicObjectCollection("draftbill")));
        assertFalse(DraftHelper.isAllPayDrafBill(bill("cas_paybill", bank, payDraft, paid).getDynamicObjectCollection("draftbill")));
        assertFalse(DraftHelper.isAllPayDrafBill(bill("cas_paybill", bank).getDynamicObjectCollection("draftbill")));
    }

    @Test
    public void draftRowShape() {
        DynamicObject p1 = draft(PAY, "P-S1"), p2 = draft(PAY, "P-S2"), r = draft(REC, "R-S");
        DynamicObject pays = save(bill("cas_paybill", null, p1, p2));
        DynamicObject mixed = bill("cas_paybill", null, p1, r);
        // An extra draftbill row with no draft id is added to mixed. isHasRecDrafBill must still
        // find the receivable draft r.
        mixed.getDynamicObjectCollection("draftbill").addNew();
        assertTrue(DraftHelper.isHasRecDrafBill(mixed.getDynamicObjectCollection("draftbill")));
        assertFalse(DraftHelper.isHasRecDrafBill(pays.getDynamicObjectCollection("draftbill")));
        // A saved bill using only payable drafts maps its own id to the set of those draft ids. A
        // bill that also uses a receivable draft gives an empty map.
        assertEquals(Map.of(id(pays), ids(p1, p2)), DraftHelper.getOnlyUsePayDraftBillMap(pays));
        assertTrue(DraftHelper.getOnlyUsePayDraftBillMap(mixed).isEmpty());
    }

    @Test
    public void ticketPush() {
        DynamicObject ticket = save("cas_claimcenterbill", "businesstype", "recticket");
        DynamicObject other = save("cas_claimcenterbill", "businesstype", "recpay");
        // True is expected only for a receipt whose source is a cas_claimcenterbill with
        // businesstype recticket. A different business type, a different source type, or an id
        // with no receipt gives false.
        assertTrue(DraftHelper.isNoticeTicketPush(save("cas_recbill", "sourcebilltype", "cas_claimcenterbill", "sourcebillid", id(ticket)).getPkValue()));
        assertFalse(DraftHelper.isNoticeTicketPush(save("cas_recbill", "sourcebilltype", "cas_claimcenterbill", "sourcebillid", id(other)).getPkValue()));
        assertFalse(DraftHelper.isNoticeTicketPush(save("cas_recbill", "sourcebilltype", "cas_paybill", "sourcebillid", id(ticket)).getPkValue()));
        assertFalse(DraftHelper.isNoticeTicketPush(Store.nextId()));
    }

    @Test
    public void billTypesOfSettlement() {
        // Two settlement types share code 5, but only linked is listed in byLink's
        // settlementtypebd rows. Lookup by linked returns only byLink. Lookup by plain returns
        // byCode, not byLink. Code 9 finds nothing, and the code-6 type never appears.
        DynamicObject linked = settle("5"), plain = settle("5");
        DynamicObject byLink = obj("cdm_billtype", "settlementtype", "5");
        byLink.getDynamicObjectCollection("settlementtypebd").addNew().set("fbasedataid", linked.getPkValue());
        save(byLink);
        DynamicObject byCode = save("cdm_billtype", "settlementtype", "5");
        save("cdm_billtype", "settlementtype", "6");
        assertEquals(List.of(id(byLink)), DraftHelper.getBillTypeIdList(linked.getPkValue(), "5"));
        assertEquals(List.of(id(byCode)), DraftHelper.getBillTypeIdList(plain.getPkValue(), "5"));
        assertTrue(DraftHelper.getBillTypeIdList(plain.getPkValue(), "9").isEmpty());
    }

    @Test
    public void draftsUsedByOtherPayBills() {
        DynamicObject refused = draft(PAY, "A"), used = draft(PAY, "B"), free = draft(PAY, "C"), rec = draft(REC, "R-U");
        // other uses refused, used and rec, and is then saved as status D with amount 500. A's
        // pay-bill row on other is refused while B's is not. The unsaved-then-saved unpaid bill
        // (300) uses only free.
        long other = id(save(bill("cas_paybill", null, refused, used, rec)));
        rel(refused, "cas_paybill", other, true, null);
        rel(refused, "cas_recbill", other, false, null);
        rel(used, "cas_paybill", other, false, null);
        DynamicObject paid = BusinessDataServiceHelper.loadSingle(other, "cas_paybill");
        paid.set("billstatus", "D");
        paid.set("actpayamt", new BigDecimal("500"));
        save(paid);
        DynamicObject unpaid = bill("cas_paybill", null, free);
        unpaid.set("actpayamt", new BigDecimal("300"));
        save(unpaid);
        // For a new bill using all four drafts, B and C are expected. A, whose only pay-bill row
        // is refused, and the receivable R-U are not reported.
        assertEquals(Set.of("B", "C"), DraftHelper.getRelatedBillNoSet(bill("cas_paybill", null, refused, used, free, rec)));
        assertTrue(DraftHelper.getRelatedBillNoSet(bill("cas_paybill", null, free)).isEmpty());
        // The paid bill itself, a bill with only free, and a bill with no drafts all give empty
        // sets.
        assertTrue(DraftHelper.getRelatedBillNoSet(paid).isEmpty());
        assertTrue(DraftHelper.getRelatedBillNoSet(bill("cas_paybill", null)).isEmpty());
        // Of the three drafts, only refused has a refused row and is returned. An empty id set
        // gives an empty result.
        assertEquals(Set.of(id(refused)), DraftHelper.checkRefusedData(ids(refused, used, free), PAY));
        assertTrue(DraftHelper.checkRefusedData(new HashSet<>(), PAY).isEmpty());
    }

    @Test
    public void relatedCashBillRows() {
        DynamicObject d = draft(PAY, "P-R"), f = draft(PAY, "P-F");
        DynamicObject pay = save(obj("cas_paybill", "billno", "FK-7", "bizdate", day(0), "actpayamt", new BigDecimal("100")));
        // The add action returns the changed drafts unsaved. The new row carries the bill's id,
        // number, entity name, actpayamt and the given batch flag.
        Set<DynamicObject> added = DraftHelper.updateDraftCasEntry(pay, ids(d), PAY, "add", "B1");
        DynamicObject row = added.iterator().next().getDynamicObjectCollection("releatedcasbillentrys").get(0);
        assertEquals(Arrays.asList(id(pay), "FK-7", "cas_paybill", new BigDecimal("100"), "B1"), Arrays.asList(row.getLong("rel_billid"),
                row.getString("rel_billno"), row.getString("rel_billtype"), row.getBigDecimal("rel_billamount"), row.getString("rel_batchuseflag")));
        // Once saved, adding the same bill again changes nothing. An unknown action, or an empty
        // id set, also returns nothing.
        added.forEach(o -> save(o));
        assertTrue(DraftHelper.updateDraftCasEntry(pay, ids(d), PAY, "add", "B1").isEmpty());
        assertTrue(DraftHelper.updateDraftCasEntry(pay, ids(d), PAY, "other", null).isEmpty());
        assertTrue(DraftHelper.updateDraftCasEntry(pay, new HashSet<>(), PAY, "add", null).isEmpty());
        // f gets refused rows for both the pay and receipt types. getReleatedCasPayBill is
        // expected to return d, which has an unrefused pay row, and getReleatedRecPayBill to
        // return f.
        rel(f, "cas_paybill", id(pay), true, null);
        rel(f, "cas_recbill", id(pay), true, null);
        QFilter both = new QFilter("id", "in", ids(d, f));
        assertEquals(ids(d), DraftHelper.getReleatedCasPayBill(both, PAY));
        assertEquals(ids(f), DraftHelper.getReleatedRecPayBill(both, PAY));
        // Delete over both drafts is expected to return exactly one draft, whose related rows are
        // left empty.
        Set<DynamicObject> removed = DraftHelper.updateDraftCasEntry(pay, ids(d, f), PAY, "delete", null);
        assertEquals(1, removed.size());
        assertTrue(removed.iterator().next().getDynamicObjectCollection("releatedcasbillentrys").isEmpty());
    }

    @Test
    public void batchPartners() {
        DynamicObject d = draft(PAY, "P-B");
        // Five pay bills each list d in cas_draftinfo, and each gets a relation row on d. The
        // first four share batch flag B1 and the last has B2.
        DynamicObject[] bills = new DynamicObject[5];
        for (int i = 0; i < bills.length; i++) {
            bills[i] = save(obj("cas_paybill", "billno", "FK-B" + i));
            bills[i].getDynamicObjectCollection("cas_draftinfo").addNew().set("draftbillinfo", d.getPkValue());
            rel(d, "cas_paybill", id(bills[i]), false, i < 4 ? "B1" : "B2");
        }
        // bills[3] gets a second cas_draftinfo row for the same draft d.
        bills[3].getDynamicObjectCollection("cas_draftinfo").addNew().set("draftbillinfo", d.getPkValue());
        Set<Long> dealt = new HashSet<>();
        Map<Long, Long> owner = new HashMap<>();
        Map<Long, Set<Long>> drafts = new HashMap<>();
        // Given bills[3], bills[0] and bills[1], only bills[0] gets an entry, with its B1 partner
        // bills[2], which is not among the input. The three maps and sets are out-parameters. They
        // record bills[2] as dealt and owned by bills[0], and bills[0]'s drafts as {d}.
        Map<Long, Set<Long>> partners = DraftHelper.getBatchDealCasBillId(new DynamicObject[]{bills[3], bills[0], bills[1]}, dealt, owner, drafts);
        assertEquals(Map.of(id(bills[0]), Set.of(id(bills[2]))), partners);
        assertEquals(Map.of(id(bills[2]), id(bills[0])), owner);
        assertEquals(Map.of(id(bills[0]), ids(d)), drafts);
        assertEquals(Set.of(id(bills[2])), dealt);
    }

    @Test
    public void draftInfoAndAvailableAmounts() {
        DynamicObject p = draft(PAY, "P-A", "amount", new BigDecimal("100"), "availableamount", new BigDecimal("80"));
        DynamicObject r = draft(REC, "R-A", "availableamount", new BigDecimal("30"));
        DynamicObject pay = bill("cas_paybill", null, p, r);
        // The new row takes the draft's amount (100, not the available 80), its currency and its
        // id.
        DraftHelper.addCasDraftInfoEntry(pay.getDynamicObjectCollection("cas_draftinfo"), p);
        DynamicObject row = pay.getDynamicObjectCollection("cas_draftinfo").get(0);
        assertEquals(new BigDecimal("100"), row.getBigDecimal("transamount"));
        assertEquals(cur, row.getLong("paybillcurrency.id"));
        assertEquals(id(p), row.getLong("draftbillinfo.id"));
        Map<Long, BigDecimal> amounts = Map.of(id(p), new BigDecimal("80"), id(r), new BigDecimal("30"));
        // Reading by settlenumber from bill rows and by draft from picker rows both give each
        // draft's availableamount. Any other mode, or an empty collection, gives an empty map.
        assertEquals(amounts, DraftHelper.getNewestAvailamountMap(pay.getDynamicObjectCollection("draftbill"), "settlenumber"));
        DynamicObjectCollection drafts = QueryServiceHelper.query("cdm_payandrecdraft_f7", "id,rptype", new QFilter("id", "in", ids(p, r)).toArray());
        assertEquals(amounts, DraftHelper.getNewestAvailamountMap(drafts, "draft"));
        assertTrue(DraftHelper.getNewestAvailamountMap(drafts, "other").isEmpty());
        assertTrue(DraftHelper.getNewestAvailamountMap(new DynamicObjectCollection(), "draft").isEmpty());
    }

    @Test
    public void splitSubBills() {
        DynamicObject split = obj(REC, "issplit", true);
        // With issplit true and no range, the expected standard amount is 0.01. 12.345 / 0.01 =
        // 1234.5 matches the expected count of 1234, the range 1-1234 and the flags 1 and 1234.
        DraftHelper.setSubBillInfo(split, new BigDecimal("12.345"));
        assertEquals(Arrays.asList(new BigDecimal("0.01"), "1-1234", 1234L, 1L, 1234L), Arrays.asList(split.get("standardbillamount"),
                split.get("subbillrange"), split.get("subbillquantity"), split.get("subbillstartflag"), split.get("subbillendflag")));
        // A range that is already set is kept, and the quantity stays 0. Without issplit, the
        // standard amount becomes zero.
        DynamicObject ranged = obj(REC, "issplit", true, "subbillrange", "1-50");
        DraftHelper.setSubBillInfo(ranged, BigDecimal.TEN);
        assertEquals("1-50", ranged.get("subbillrange"));
        assertEquals(0L, ranged.get("subbillquantity"));
        DynamicObject whole = obj(REC);
        DraftHelper.setSubBillInfo(whole, BigDecimal.TEN);
        assertEquals(BigDecimal.ZERO, whole.get("standardbillamount"));
    }

    @Test
    public void validationText() {
        ValidateResultCollection results = new ValidateResultCollection();
        for (String[] messages : new String[][]{{"m1", "m2"}, {"m3"}}) {
            ValidateResult result = new ValidateResult();
            for (String m : messages) {
                OperateErrorInfo info = new OperateErrorInfo();
                info.setMessage(m);
                result.addErrorInfo(info);
            }
            results.addValidateError(result);
        }
        // The title comes first, then every error message of every result, each line ending in
        // CRLF. Null results give the title line alone.
        assertEquals("batch 1\r\nm1\r\nm2\r\nm3\r\n", DraftHelper.getValidateMsg("batch 1", results));
        assertEquals("batch 1\r\n", DraftHelper.getValidateMsg("batch 1", null));
    }

    @Test
    public void receiveBeforePay() {
        // In org, R1 has only a refused receipt row, R2 an unrefused one, and R3 is used by a
        // receipt in status D. R4 belongs to org2, and R5 is used by a saved receipt not in status
        // D.
        DynamicObject open = draft(REC, "R1", "company", org), linked = draft(REC, "R2", "company", org);
        DynamicObject received = draft(REC, "R3", "company", org), elsewhere = draft(REC, "R4", "company", org2);
        DynamicObject unpaid = draft(REC, "R5", "company", org);
        rel(linked, "cas_recbill", Store.nextId(), false, null);
        rel(open, "cas_recbill", Store.nextId(), true, null);
        DynamicObject rec = bill("cas_recbill", null, received);
        rec.set("billstatus", "D");
        save(rec);
        save(bill("cas_recbill", null, unpaid));
        DynamicObject[] drafts = BusinessDataServiceHelper.load(REC, "id,billno,rptype,company",
                new QFilter("id", "in", ids(open, linked, received, elsewhere)).toArray());
        String msg = "应收票据“%s”未完成票据收款业务闭环，请先完成票据收款后再用于付款。";
        // The draft number fills %s. Only R1 is reported in the first batch, R5 is reported
        // alongside a payable draft, and R2, R3 and R4 together give an empty string.
        assertEquals(String.format(msg, "R1"), DraftHelper.getNeedPreRecButNotRec(drafts));
        assertEquals(String.format(msg, "R5"), DraftHelper.getNeedPreRecButNotRec(new DynamicObject[]{unpaid, draft(PAY, "P-N", "company", org)}));
        assertEquals("", DraftHelper.getNeedPreRecButNotRec(new DynamicObject[]{linked, received, elsewhere}));
    }

    @Test
    public void endorseTradeDraftIds() {
        DynamicObject d1 = draft(REC, "R-E1"), d2 = draft(REC, "R-E2"), d3 = draft(REC, "R-E3");
        DynamicObject splitTrade = obj("cdm_drafttradebill"), plainTrade = obj("cdm_drafttradebill");
        // splitTrade lists d1 and d2, and plainTrade lists d3. child points at splitTrade through
        // equaltradebillid and at d1 as its parent.
        splitTrade.getDynamicObjectCollection("entrys").addNew().set("draftbill", d1.getPkValue());
        splitTrade.getDynamicObjectCollection("entrys").addNew().set("draftbill", d2.getPkValue());
        plainTrade.getDynamicObjectCollection("entrys").addNew().set("draftbill", d3.getPkValue());
        save(splitTrade);
        save(plainTrade);
        DynamicObject child = draft(REC, "R-E1-1", "equaltradebillid", id(splitTrade), "supperbillid", id(d1));
        // The result puts child in place of d1 and keeps d2 and d3. plainTrade alone gives only
        // d3.
        assertEquals(ids(child, d2, d3), DraftHelper.getCorrectEndorseTRadeDraftId(new DynamicObject[]{splitTrade, plainTrade}));
        assertEquals(ids(d3), DraftHelper.getCorrectEndorseTRadeDraftId(new DynamicObject[]{plainTrade}));
    }

    @Test
    public void draftsExcludedFromTransfer() {
        // owner is a third organisation that holds every pool draft. own and off are org's pools,
        // enabled and disabled, while shared belongs to owner and lists org in its entries.
        long owner = id(save("bos_org", "name", "Org C"));
        DynamicObject own = save("cdm_billpool", "company", org, "enable", "1");
        DynamicObject shared = obj("cdm_billpool", "company", owner, "enable", "1");
        shared.getDynamicObjectCollection("entryentity").addNew().set("e_company", org);
        save(shared);
        DynamicObject off = save("cdm_billpool", "company", org, "enable", "0");
        // The shared pairs end with the billpool key, so each append must start with a pool id
        // before the further pairs.
        Object[] pool = {"draftbillstatus", "registered", "company", owner, "billpool"};
        DynamicObject named = draft(REC, "X1", append(pool, id(own), "delivername", "Org A", "poollockstatus", "0"));
        DynamicObject endorsed = draft(REC, "X2", append(pool, id(shared), "poollockstatus", "1", "poollockorg", org));
        for (String opponent : new String[]{"Org D", "Org A"}) {
            DynamicObject row = endorsed.getDynamicObjectCollection("endorseentry").addNew();
            row.set("initiatorname", "Org C");
            row.set("opponentname", opponent);
        }
        save(endorsed);
        draft(REC, "X3", append(pool, id(own), "drawername", "Org D"));
        draft(REC, "X4", append(pool, id(off), "receivername", "Org A"));
        draft(REC, "X5", append(pool, id(own), "receivername", "Org A", "company", org, "poollockstatus", "0"));
        draft(REC, "X6", append(pool, id(own), "drawername", "Org A", "poollockstatus", "1", "poollockorg", owner));
        DynamicObject currency = BusinessDataServiceHelper.loadSingle(cur, "bd_currency");
        // The pools available to org are its enabled own pool and shared, which lists org. off is
        // left out.
        assertEquals(Set.of(id(own), id(shared)), DraftHelper.getBillPoolByCompany(org));
        params(SystemParameterHelper.CDM_APP_ID, org, "isShowUnLockBill", true);
        // With isShowUnLockBill on, X1 (unlocked, deliverer Org A) and X2 (locked by org, endorsed
        // to Org A) are expected. With it off, only X2 remains. An empty name gives nothing.
        assertEquals(ids(named, endorsed), new HashSet<>(DraftHelper.getIsExcludedBills(org, currency, "Org A", SystemParameterHelper.CDM_APP_ID)));
        params(SystemParameterHelper.CDM_APP_ID, org, "isShowUnLockBill", false);
        assertEquals(List.of(id(endorsed)), DraftHelper.getIsExcludedBills(org, currency, "Org A", SystemParameterHelper.CDM_APP_ID));
        assertTrue(DraftHelper.getIsExcludedBills(org, currency, "", SystemParameterHelper.CDM_APP_ID).isEmpty());
        // The flat query rows are grouped per draft id, with the endorsement rows kept as a
        // sub-collection: none for X1, and two for X2 with Org A second.
        Map<Long, QueryDynamic> map = DraftHelper.dealQueryDynamicMap(QueryServiceHelper.query(REC,
                "id,delivername,drawername,receivername,endorseentry.id,endorseentry.initiatorname,endorseentry.opponentname",
                new QFilter("id", "in", ids(named, endorsed)).toArray()));
        assertEquals(0, map.get(id(named)).getQueryDynamicCollection("endorseentry").size());
        assertEquals("Org A", map.get(id(endorsed)).getQueryDynamicCollection("endorseentry").getEntry().get(1).getString("opponentname"));
    }

    private static Object[] append(Object[] head, Object... tail) {
        // Copies head into a longer array and then fills its tail, giving a new array with head's
        // pairs first.
        Object[] all = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    @Test
    public void nearAndFarPromissoryNotes() {
        Date today = kd.fi.cas.util.DateUtils.getDataFormat(new Date(), true);
        // Payable drafts dated yesterday, now, two days ahead, three days back (once registered,
        // once payoffed and traded), and one with no issue date.
        DynamicObject near = draft(PAY, "N1", "issuedate", day(-1), "draftbillstatus", "payoffed");
        DynamicObject nearToday = draft(PAY, "N2", "issuedate", new Date(), "draftbillstatus", "payoffed");
        DynamicObject future = draft(PAY, "F1", "issuedate", day(2), "draftbillstatus", "payoffed");
        DynamicObject registered = draft(PAY, "F2", "issuedate", day(-3), "draftbillstatus", "registered");
        DynamicObject traded = draft(PAY, "F3", "issuedate", day(-3), "draftbillstatus", "payoffed");
        DynamicObject undated = draft(PAY, "U", "draftbillstatus", "registered");
        long trade = id(save("cdm_drafttradebill", "billno", "T1"));
        // A tracker row links traded, as source, to the trade bill, as target. The targets map
        // passes the same link to the checks.
        DB.execute(DBRoute.basedata, "INSERT INTO T_BOTP_BillTracker (FID, FSTABLEID, FSBILLID, FTTABLEID, FTBILLID) VALUES (?, ?, ?, ?, ?)",
                new Object[]{Store.nextId(), CasBotpHelper.getTableIdByEntityKey(PAY), id(traded), CasBotpHelper.getTableIdByEntityKey("cdm_drafttradebill"), trade});
        Map<Long, Set<Long>> targets = Map.of(id(traded), Set.of(trade));
        // near and nearToday count as near, and traded and registered don't despite their past
        // dates. future, registered and traded count as far, and the undated draft is neither.
        assertTrue(DraftHelper.isNearPromissory(today, near, targets) && DraftHelper.isNearPromissory(nearToday, targets));
        assertFalse(DraftHelper.isNearPromissory(today, traded, targets) || DraftHelper.isNearPromissory(today, registered, targets));
        assertTrue(DraftHelper.isFarPromissory(today, future, targets) && DraftHelper.isFarPromissory(today, registered, targets)
                && DraftHelper.isFarPromissory(today, traded, targets));
        assertFalse(DraftHelper.isFarPromissory(today, near, targets) || DraftHelper.isFarPromissory(today, undated, targets)
                || DraftHelper.isNearPromissory(today, undated, targets));

        View view = new View(new Model(bill("cas_paybill", null)), null);
        BasedataEdit edit = view.getControl("draftbill");
        // Under code 2, a pick of only near or only far drafts passes. A mix throws KDBizException
        // and also leaves the event cancelled.
        DraftHelper.addCheckPromissoryEvent(edit, "2");
        assertFalse(pick(edit, near, nearToday).isCancel());
        assertFalse(pick(edit, future, registered, traded).isCancel());
        BeforeBasedataSetValueEvent mixed = new BeforeBasedataSetValueEvent(rows(near, traded));
        try {
            edit.fireBeforeBasedataSetValue(mixed);
            fail();
        } catch (KDBizException e) {
            assertEquals("所选票据需要满足全部为即期支票或者全部为远期支票。", e.getMessage());
        }
        assertTrue(mixed.isCancel());
        BasedataEdit checkEdit = new View(new Model(bill("cas_paybill", null)), null).getControl("draftbill");
        // Under code 1, mixing a near and a far draft is allowed.
        DraftHelper.addCheckPromissoryEvent(checkEdit, "1");
        assertFalse(pick(checkEdit, near, future).isCancel());

        List<DynamicObject> full = List.of(near, future);
        // A list of full draft objects comes back as the same instance. A list of picker records
        // yields objects that carry the draft's issue date and status.
        assertSame(full, DraftHelper.transferPromissoryList(full));
        List<DynamicObject> picked = DraftHelper.transferPromissoryList(List.of(BusinessDataServiceHelper.loadSingle(id(near), "cdm_payandrecdraft_f7")));
        assertEquals(near.getDate("issuedate"), picked.get(0).getDate("issuedate"));
        assertEquals("payoffed", picked.get(0).getString("draftbillstatus"));
    }

    private static ListSelectedRowCollection rows(DynamicObject... drafts) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        Arrays.stream(drafts).forEach(d -> rows.add(new ListSelectedRow(d.getPkValue())));
        return rows;
    }

    /**
     * Fires the edit's before-set-value handlers on a selection of the drafts' ids, then returns
     * the event so callers can check isCancel.
     */
    private static BeforeBasedataSetValueEvent pick(BasedataEdit edit, DynamicObject... drafts) {
        BeforeBasedataSetValueEvent event = new BeforeBasedataSetValueEvent(rows(drafts));
        edit.fireBeforeBasedataSetValue(event);
        return event;
    }
}
