/*
 * Exercises CasBotpHelper against the in-memory Store and DB stubs. The helper records links
 * between source bills and pay or receipt bills, reads them back upstream and downstream, and
 * pushes or draws bills through conversion rules. It also deletes links and summarises sibling pay
 * bill statuses. data() clears the Store once, then saves an organisation, two source bills of
 * amount 200 and 50, four conversion rules and a "FK-" code rule for cas_paybill, all shared by
 * every test. Most tests build their own bills through save(), bill(), source() or chain() and
 * assert on the link tables with count() or on forms opened in a stub View.
 */
package kd.fi.cas.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.Model;
import kd.bos.stub.Store;
import kd.bos.stub.View;
import kd.fi.cas.enums.BillStatusEnum;

public class CasBotpHelperTest {

    /**
     * Primary key of the organisation saved in data(). source() stores it on every test_bill, and
     * the draw test reads it back as the list's use-org.
     */
    static long org;
    /**
     * Source bill of amount 200, which passes the default rule's "amount > 100" condition.
     */
    static DynamicObject src1;
    /**
     * Source bill of amount 50, which fails the default rule's condition and is used as the
     * negative case.
     */
    static DynamicObject src2;
    /**
     * Id of the default test_bill to cas_paybill rule, kept as a string because the rule lookups
     * take string ids.
     */
    static String ruleId;

    /**
     * Values come as alternating field name and value pairs, so an odd count fails on values[i +
     * 1]. The object is saved before it is returned, so its primary key is already set.
     */
    static DynamicObject save(String entity, Object... values) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    /**
     * Casts the primary key to Long, so it only works for objects that have been saved and hold
     * Long keys.
     */
    static long id(DynamicObject object) {
        return (Long) object.getPkValue();
    }

    /**
     * Saves an otherwise empty bill in status "C" and returns its id, for use as a link endpoint.
     */
    static long bill(String entity) {
        return id(save(entity, "billstatus", "C"));
    }

    /**
     * Saves an audited test_bill with two entry rows of amount 1 and 10, so whole-bill pushes
     * expect two target rows. The header amount decides the default rule: 200 passes "amount >
     * 100", 50 does not.
     */
    static DynamicObject source(int amount) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("test_bill");
        bill.set("billstatus", "C");
        bill.set("org", org);
        bill.set("amount", new BigDecimal(amount));
        bill.getDynamicObjectCollection("entry").addNew().set("e_amount", BigDecimal.ONE);
        bill.getDynamicObjectCollection("entry").addNew().set("e_amount", BigDecimal.TEN);
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    /**
     * Returns the message of a KDException thrown by the call, or null when the call completes.
     * Any other exception type propagates.
     */
    static String message(Runnable call) {
        try {
            call.run();
        } catch (KDException e) {
            return e.getMessage();
        }
        return null;
    }

    /**
     * Counts link-table rows whose FId is the target and FSBillId the source, and returns 0 when
     * the query yields no row.
     */
    static int count(String table, long target, long source) {
        return DB.query(DBRoute.of("cas"), "SELECT COUNT(*) FROM " + table + " WHERE FId = ? AND FSBillId = ?",
                new Object[]{target, source}, rs -> rs.next() ? rs.getInt(1) : 0);
    }

    /** A new source bill linked to a new pay bill, itself linked to a new receipt bill: {source, pay, receipt}. */
    static long[] chain(int amount) {
        // The receipt bill is linked from the pay bill, not from the source, so tests can separate
        // direct from indirect targets.
        long[] bills = {id(source(amount)), bill("cas_paybill"), bill("cas_recbill")};
        CasBotpHelper.saveRelation("test_bill", bills[0], "cas_paybill", bills[1]);
        CasBotpHelper.saveRelation("cas_paybill", bills[1], "cas_recbill", bills[2]);
        return bills;
    }

    @BeforeClass
    public static void data() {
        Store.clear();
        org = id(save("bos_org", "number", "o1"));
        src1 = source(200);
        src2 = source(50);
        // The default rule applies only to audited bills with amount above 100; its id is kept for
        // the push and rule tests.
        ruleId = String.valueOf(id(save("botp_crlist", "sourceentitynumber", "test_bill", "targetentitynumber", "cas_paybill",
                "enabled", true, "defrule", true, "runcondition", "amount > 100", "datarange", "billstatus = 'C'")));
        // Enabled but not the default rule, so getDefaultRule returns null for this pair.
        save("botp_crlist", "sourceentitynumber", "test_bill", "targetentitynumber", "cas_recbill", "enabled", true);
        // Rule for a target with no link table, which lets checkpush and saveRelation show their
        // missing link-table errors.
        save("botp_crlist", "sourceentitynumber", "test_bill", "targetentitynumber", "cdm_receivablebill", "enabled", true);
        // Default rule whose run condition calls an unknown function. The tests expect it never to
        // match, so pushes to bd_currency find no rule.
        save("botp_crlist", "sourceentitynumber", "test_bill", "targetentitynumber", "bd_currency", "defrule", true,
                "runcondition", "nosuchfunction(amount) > 1");
        // Gives cas_paybill numbers of the form "FK-" plus four digits; cas_recbill has no code
        // rule, which checkpush rejects.
        save("bos_coderule", "bizobject", "cas_paybill", "prefix", "FK-", "seqlength", 4);
    }

    @Test
    public void downstreamThroughTracker() {
        long[] chain = chain(10);
        long s = chain[0];
        long p = chain[1];
        long r = chain[2];
        long other = id(source(11));
        // Both direct (pay) and indirect (receipt) targets are returned for s. The unlinked source
        // still gets an entry in the result, holding an empty map.
        Map<Long, Map<String, Set<Long>>> all = CasBotpHelper.getTargetBillIdMap("test_bill", Arrays.asList(s, other), Set.of(), null, false);
        assertEquals(Map.of("cas_paybill", Set.of(p), "cas_recbill", Set.of(r)), all.get(s));
        assertTrue(all.get(other).isEmpty());
        // The direct lookup returns only the pay bill and skips the receipt bill reached through
        // it.
        assertEquals(Map.of(s, Set.of(p)), CasBotpHelper.getDirtTargetBillIds("test_bill", "cas_paybill", Set.of(s)));
        // Filtering to cas_recbill still reaches the indirect receipt bill. The unlinked source is
        // absent from the result rather than mapped to an empty value.
        assertEquals(Map.of(s, Map.of("cas_recbill", Set.of(r))),
                CasBotpHelper.getAllTargetBillIdsIncludeIndirect("test_bill", Set.of("cas_recbill"), Set.of(s, other)));
    }

    @Test
    public void targetsBySourceIdField() {
        long s = id(source(12));
        long p1 = id(save("cas_paybill", "sourcebilltype", "test_bill", "sourcebillid", s));
        long p2 = id(save("cas_paybill", "sourcebilltype", "test_bill", "sourcebillid", s));
        // Has the right source id but the wrong source type, so the lookup must ignore it, as the
        // next assertion shows.
        save("cas_paybill", "sourcebilltype", "cas_recbill", "sourcebillid", s);
        assertEquals(Map.of(s, Set.of(p1, p2)),
                CasBotpHelper.getTargetBySourceBillIdMap("test_bill", "cas_paybill", Set.of(s), "sourcebilltype", "sourcebillid"));
        // An empty source set gives an empty map.
        assertTrue(CasBotpHelper.getTargetBySourceBillIdMap("test_bill", "cas_paybill", Set.of(), "sourcebilltype", "sourcebillid").isEmpty());
    }

    @Test
    public void downstreamPerSource() {
        long s1 = id(source(13));
        long s2 = id(source(14));
        long p1 = bill("cas_paybill");
        long p2 = bill("cas_paybill");
        long r1 = bill("cas_recbill");
        CasBotpHelper.saveRelation("test_bill", s1, "cas_paybill", p1);
        CasBotpHelper.saveRelation("test_bill", s1, "cas_recbill", r1);
        CasBotpHelper.saveRelation("test_bill", s2, "cas_paybill", p2);
        Long[] ids = {s1, s2};
        // Three targets in all: p1 and r1 from s1, plus p2 from s2.
        assertEquals(3, CasBotpHelper.getDestBillBySrcBill("test_bill", ids).size());
        assertEquals(Map.of(s1, Set.of(p1), s2, Set.of(p2)), CasBotpHelper.batchGetDestBillBySrcBill("test_bill", ids, "cas_paybill"));
        // s2 has no receipt bill, so it has no key in the result.
        assertEquals(Map.of(s1, Set.of(r1)), CasBotpHelper.batchGetDestBillBySrcBill("test_bill", ids, "cas_recbill"));
        assertEquals(Set.of(p1, p2), CasBotpHelper.batchGetDestBillIds("test_bill", ids, "cas_paybill"));
        assertEquals(Set.of(r1), CasBotpHelper.getDestBillBySrcBill("test_bill", s1, "cas_recbill"));
        // True when any of the given sources has a target of that type; s1 alone satisfies it, and
        // s2 alone does not.
        assertTrue(CasBotpHelper.isFindTargetBill("test_bill", "cas_recbill", ids));
        assertFalse(CasBotpHelper.isFindTargetBill("test_bill", "cas_recbill", new Long[]{s2}));
        assertTrue(CasBotpHelper.getDestBillBySrcBill("test_bill", new Long[0]).isEmpty());
    }

    @Test
    public void upstreamBills() {
        long[] chain = chain(15);
        long s = chain[0];
        long p = chain[1];
        long r = chain[2];
        assertEquals(Set.of(s), CasBotpHelper.getSrcBillByDestBill(p, "cas_paybill", "test_bill"));
        // When no source of the asked type exists, the result is null rather than an empty set.
        assertNull(CasBotpHelper.getSrcBillByDestBill(p, "cas_paybill", "cas_recbill"));
        assertEquals(Map.of(p, Set.of(s)), CasBotpHelper.batchGetSrcBillByDestBill(new Long[]{p}, "cas_paybill", "test_bill"));
        // Although r is linked from p, the lookup maps it back to the test_bill s at the head of
        // the chain.
        assertEquals(Map.of(r, Set.of(s)), CasBotpHelper.getDirtSourceBillIdMap("test_bill", "cas_recbill", Set.of(r)));
        assertTrue(CasBotpHelper.getDirtSourceBillIdMap("test_bill", "cas_recbill", Set.of()).isEmpty());
        assertTrue(CasBotpHelper.batchGetSrcBillByDestBill(new Long[0], "cas_paybill", "test_bill").isEmpty());
    }

    @Test
    public void rawTrackerAndTableLookups() {
        long s = id(source(16));
        long p = bill("cas_paybill");
        CasBotpHelper.saveRelation("test_bill", s, "cas_paybill", p);
        // With true the link lookup returns source ids, and with false target ids; both come back
        // as strings.
        assertTrue(CasBotpHelper.getIdByLink("test_bill", "cas_paybill", true).contains(String.valueOf(s)));
        assertTrue(CasBotpHelper.getIdByLink("test_bill", "cas_paybill", false).contains(String.valueOf(p)));
        // Each downstream bill is described by a map of its id, entity key, source entity and
        // source bill id.
        assertEquals(List.of(Map.of("id", p, "entity", "cas_paybill", "sourceEntity", "test_bill", "sourceBillId", s)),
                CasBotpHelper.gettargetBill(s));
        // A table id taken from an entity key maps back to the same key.
        assertEquals("cas_recbill", CasBotpHelper.getEntiKeyByTableId(CasBotpHelper.getTableIdByEntityKey("cas_recbill")));
    }

    @Test
    public void pushPrerequisites() {
        // Valid pairs pass without throwing; every failure below surfaces as a KDException read
        // through message().
        CasBotpHelper.checkpush("test_bill", new String[]{"cas_paybill"});
        CasBotpHelper.checkPushRule("test_bill", new String[]{"cas_paybill"});
        // A null source entity and an empty target array each fail first with their own message.
        assertEquals("源单没有指定。", message(() -> CasBotpHelper.checkpush(null, new String[]{"cas_paybill"})));
        assertEquals("目标单没有指定。", message(() -> CasBotpHelper.checkpush("test_bill", new String[0])));
        // checkPushMsg throws the given text when no rule applies, since bd_currency's only rule
        // cannot be evaluated.
        assertEquals("no rule", message(() -> CasBotpHelper.checkPushMsg("test_bill", "bd_currency", "no rule")));
        assertEquals("没有定义lk表，请在目标单据设计页面配置。", message(() -> CasBotpHelper.checkpush("test_bill", new String[]{"cdm_receivablebill"})));
        // cas_paybill passes, but cas_recbill has no code rule, so checking both targets fails.
        assertEquals("下游单据没有编码规则不能生成。", message(() -> CasBotpHelper.checkpush("test_bill", new String[]{"cas_paybill", "cas_recbill"})));
        // Adding bd_currency, whose run condition cannot be parsed, makes checkPushRule report an
        // error.
        assertNotNull(message(() -> CasBotpHelper.checkPushRule("test_bill", new String[]{"cas_paybill", "bd_currency"})));
    }

    @Test
    public void pushIntoUnsavedTargets() {
        // The attachment on src1 is expected to be copied to the pushed target under the target's
        // billtype and id.
        save("bos_attachment", "billtype", "test_bill", "interid", id(src1), "attachmentpanel", "attachmentpanel", "name", "a.pdf");
        DynamicObject[] targets = CasBotpHelper.push(src1, "cas_paybill");
        assertEquals(1, targets.length);
        DynamicObject target = targets[0];
        // The target is numbered from the "FK-" code rule and takes the source's organisation and
        // source bill id.
        assertTrue(target.getString("billno").matches("FK-\\d{4}"));
        assertEquals(org, target.getLong("org.id"));
        assertEquals(id(src1), target.getLong("sourcebillid"));
        assertEquals(2, target.getDynamicObjectCollection("entry").size());
        assertEquals(1, QueryServiceHelper.query("bos_attachment", "name", new QFilter[]{new QFilter("billtype", "=", "cas_paybill"),
                new QFilter("interid", "=", target.getPkValue())}).size());
        Long entryId = (Long) src1.getDynamicObjectCollection("entry").get(0).getPkValue();
        // Listing one entry id limits the target to that row, while an empty list copies both
        // rows.
        assertEquals(1, CasBotpHelper.push(src1, "entry", List.of(entryId), "cas_paybill", ruleId)[0].getDynamicObjectCollection("entry").size());
        assertEquals(2, CasBotpHelper.push(src1, "entry", List.of(), "cas_paybill", ruleId)[0].getDynamicObjectCollection("entry").size());
        // Each source gets its own target, in input order, and each target gets a distinct bill
        // number.
        DynamicObject[] many = CasBotpHelper.pushs(new DynamicObject[]{src1, src2}, "cas_paybill");
        assertEquals(id(src2), many[1].getLong("sourcebillid"));
        assertFalse(many[0].getString("billno").equals(many[1].getString("billno")));
        // The array overload of push leaves the bill number as an empty string.
        assertEquals("", CasBotpHelper.push(new DynamicObject[]{src1}, "cas_paybill")[0].getString("billno"));
        // src1 would pass most rules, but bd_currency's only rule fails its condition, so no rule
        // matches.
        assertEquals("没有符合条件的转换规则。", message(() -> CasBotpHelper.push(src1, "bd_currency")));
    }

    @Test
    public void pushAndSave() {
        long whole = id(source(17));
        DynamicObject part = source(18);
        // An empty entry set selects the whole bill, and a set of entry ids selects only those
        // rows. The LinkedHashMap keeps the two bills in insertion order.
        Map<Object, Set<Object>> selection = new LinkedHashMap<>();
        selection.put(whole, Set.of());
        selection.put(id(part), Set.of(part.getDynamicObjectCollection("entry").get(1).getPkValue()));
        ConvertOperationResult result = CasBotpHelper.pushAndSave(ruleId, selection, "test_bill", "entry", "cas_paybill");
        assertTrue(result.isSuccess());
        DynamicObject first = BusinessDataServiceHelper.loadSingle("cas_paybill", "id,billno,entry", new QFilter("sourcebillid", "=", whole).toArray());
        DynamicObject second = BusinessDataServiceHelper.loadSingle("cas_paybill", "id,billno,entry", new QFilter("sourcebillid", "=", id(part)).toArray());
        assertEquals(2, first.getDynamicObjectCollection("entry").size());
        assertEquals(1, second.getDynamicObjectCollection("entry").size());
        assertTrue(second.getString("billno").startsWith("FK-"));
        // pushAndSave also records the link, so the saved pay bill is found downstream of its
        // source.
        assertEquals(Set.of(id(first)), CasBotpHelper.getDestBillBySrcBill("test_bill", whole, "cas_paybill"));
    }

    @Test
    public void conversionRules() {
        ConvertRuleElement rule = CasBotpHelper.getDefaultRule("test_bill", "cas_paybill");
        assertEquals(ruleId, rule.getId());
        // The cas_recbill rule is enabled but not marked default, so no default rule is returned.
        assertSame(null, CasBotpHelper.getDefaultRule("test_bill", "cas_recbill"));
        assertEquals(ruleId, CasBotpHelper.getRuleBydId("test_bill", "cas_paybill", ruleId).getId());
        assertNull(CasBotpHelper.getRuleBydId("test_bill", "cas_paybill", "0"));
        // src1 (200) passes and src2 (50) fails the "amount > 100" condition.
        assertTrue(CasBotpHelper.matchDefaultRuleCondition(rule, "test_bill", src1));
        assertFalse(CasBotpHelper.matchDefaultRuleCondition(rule, "test_bill", src2));
        DynamicObject draft = source(300);
        draft.set("billstatus", "A");
        // Amount 300 passes the condition, but status "A" falls outside the rule's "billstatus =
        // 'C'" data range.
        assertFalse(CasBotpHelper.matchDefaultRuleCondition(rule, "test_bill", draft));
        // A run condition that cannot be evaluated counts as a non-match rather than an error.
        assertFalse(CasBotpHelper.matchDefaultRuleCondition(CasBotpHelper.getDefaultRule("test_bill", "bd_currency"), "test_bill", src1));
    }

    @Test
    public void drawIntoOpenForm() {
        DynamicObject target = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        target.set("org", org);
        View view = new View(new Model(target), null);
        CloseCallBack callBack = new CloseCallBack("plugin", "draw");
        // The list of source bills opens with the given callback and the target's organisation as
        // use-org. Its filter keeps src1 and drops src2, which fails amount > 100.
        CasBotpHelper.doBeforeDraw(view, "test_bill", "cas_paybill", true, new QFilter("amount", ">", 100), callBack);
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("test_bill", list.getBillFormId());
        assertSame(callBack, list.getCloseCallBack());
        assertEquals(Long.valueOf(org), list.getUseOrgId());
        List<Object> listed = QueryServiceHelper.query("test_bill", "id", new QFilter[]{list.getListFilterParameter().getFilter()})
                .stream().map(row -> row.get("id")).collect(java.util.stream.Collectors.toList());
        assertTrue(listed.contains(id(src1)) && !listed.contains(id(src2)));
        // With no usable rule for bd_currency, a notification is shown instead of opening a list.
        CasBotpHelper.doBeforeDraw(view, "test_bill", "bd_currency", true, null, callBack);
        assertEquals(List.of("没有有效的转换规则,请联系管理员配置"), view.getNotifications());
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(id(src1)));
        // Drawing the selected src1 row fills the open target bill in place with its source id and
        // an "FK-" number.
        CasBotpHelper.doDraw(view, "test_bill", "cas_paybill", rows);
        assertEquals(id(src1), target.getLong("sourcebillid"));
        assertTrue(target.getString("billno").startsWith("FK-"));
    }

    @Test
    public void saveLinks() {
        long s = id(source(19));
        long p = bill("cas_paybill");
        CasBotpHelper.saveRelation("test_bill", s, "cas_paybill", p);
        // Saving the same link twice leaves a single link-table row.
        CasBotpHelper.saveRelation("test_bill", s, "cas_paybill", p);
        assertEquals(1, count("T_CAS_PAYMENTBILL_LK", p, s));
        assertEquals(Set.of(p), CasBotpHelper.getDestBillBySrcBill("test_bill", s, "cas_paybill"));
        long p2 = bill("cas_paybill");
        // Each pair is (source id, target id), and the new link adds to the existing one.
        CasBotpHelper.batchSaveRelation("test_bill", "cas_paybill", List.of(Pair.of(s, p2)));
        assertEquals(Set.of(p, p2), CasBotpHelper.getDestBillBySrcBill("test_bill", s, "cas_paybill"));
        DynamicObject received = save("cas_recbill", "sourcebilltype", "test_bill", "sourcebillid", s);
        // The single-argument overload takes the link from the bill's own sourcebilltype and
        // sourcebillid fields.
        CasBotpHelper.saveRelation(received);
        assertEquals(1, count("T_CAS_RECBILL_LK", id(received), s));
        // A target with no link table fails, and the message begins with the target entity key.
        assertEquals("cdm_receivablebill没有定义lk表，请在目标单据设计页面配置。",
                message(() -> CasBotpHelper.saveRelation("test_bill", s, "cdm_receivablebill", p)));
    }

    @Test
    public void deleteLinks() {
        long s = id(source(20));
        long p = bill("cas_paybill");
        long r = bill("cas_recbill");
        CasBotpHelper.saveRelation("test_bill", s, "cas_paybill", p);
        CasBotpHelper.saveRelation("test_bill", s, "cas_recbill", r);
        // An empty entity with no source ids, and a source id that is not linked, each leave the
        // link in place.
        CasBotpHelper.deleteRation("", new Long[0], p);
        CasBotpHelper.deleteRation("test_bill", new Long[]{s + 1}, p);
        assertTrue(CasBotpHelper.isFindTargetBill("test_bill", "cas_paybill", new Long[]{s}));
        CasBotpHelper.deleteRation("test_bill", new Long[]{s}, p);
        assertFalse(CasBotpHelper.isFindTargetBill("test_bill", "cas_paybill", new Long[]{s}));
        assertEquals(0, count("T_CAS_PAYMENTBILL_LK", p, s));
        // The (source, target entity) overload removes every link from s to receipt bills.
        CasBotpHelper.deleteRation((Object) s, "cas_recbill");
        assertEquals(0, count("T_CAS_RECBILL_LK", r, s));
        assertFalse(CasBotpHelper.isFindTargetBill("test_bill", "cas_recbill", new Long[]{s}));
        CasBotpHelper.saveRelation("test_bill", s, "cas_paybill", p);
        // The (source, target) overload removes the single link.
        CasBotpHelper.deleteRation(s, p);
        assertFalse(CasBotpHelper.isFindTargetBill("test_bill", "cas_paybill", new Long[]{s}));
        CasBotpHelper.saveRelation("test_bill", s, "cas_paybill", p);
        // The target-only overload removes the links into p from any source.
        CasBotpHelper.deleteRation(p);
        assertFalse(CasBotpHelper.isFindTargetBill("test_bill", "cas_paybill", new Long[]{s}));
        long t = bill("test_linked");
        CasBotpHelper.saveRelation("test_bill", s, "test_linked", t);
        // The count shows test_linked writes its links into the payment bill link table, and
        // deletion clears them there too.
        assertEquals(1, count("T_CAS_PAYMENTBILL_LK", t, s));
        CasBotpHelper.deleteRation("test_bill", new Long[]{s}, t);
        assertEquals(0, count("T_CAS_PAYMENTBILL_LK", t, s));
    }

    @Test
    public void entryLinkRows() {
        DynamicObject pay = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        DynamicObjectCollection rows = pay.getDynamicObjectCollection("entry");
        DynamicObject linked = rows.addNew();
        DynamicObject other = rows.addNew();
        for (DynamicObject row : rows) {
            row.set("e_sourcebillid", 5L);
            row.set("e_sourcebillentryid", 6L);
            row.set("e_corebillno", "T1");
        }
        linked.set("e_corebilltype", "cas_agentpaybill");
        other.set("e_corebilltype", "cas_recbill");
        other.getDynamicObjectCollection("entry_lk").addNew();
        // With an empty source type, the existing entry_lk row of the other row is left as is.
        CasBotpHelper.linkSourceRow(pay, "", "entry");
        assertEquals(1, other.getDynamicObjectCollection("entry_lk").size());
        // Rows whose e_corebilltype matches get a link row built from e_sourcebillid and
        // e_sourcebillentryid. Rows of another type have their link rows cleared.
        CasBotpHelper.linkSourceRow(pay, "cas_agentpaybill", "entry");
        DynamicObject link = linked.getDynamicObjectCollection("entry_lk").get(0);
        assertEquals("cas_agentpaybill", CasBotpHelper.getEntiKeyByTableId(link.getLong("entry_lk_stableid")));
        // The stored table id maps back to cas_agentpaybill but is not the id
        // getTableIdByEntityKey returns for it.
        assertNotEquals(CasBotpHelper.getTableIdByEntityKey("cas_agentpaybill").longValue(), link.getLong("entry_lk_stableid"));
        assertEquals(5L, link.getLong("entry_lk_sbillid"));
        assertEquals(6L, link.getLong("entry_lk_sid"));
        assertTrue(other.getDynamicObjectCollection("entry_lk").isEmpty());
    }

    @Test
    public void linkTrackingViews() {
        long h = bill("hsas_agencypaybill");
        long a = bill("cas_agentpaybill");
        long p = bill("cas_paybill");
        // The hsas to agent link is written straight into the tracker table so the upstream tree
        // has an hsas node to filter.
        DB.execute(DBRoute.basedata, "INSERT INTO T_BOTP_BillTracker (FID, FSTABLEID, FSBILLID, FTTABLEID, FTBILLID) VALUES (?, ?, ?, ?, ?)",
                new Object[]{Store.nextId(), CasBotpHelper.getTableIdByEntityKey("hsas_agencypaybill"), h,
                        CasBotpHelper.getTableIdByEntityKey("cas_agentpaybill"), a});
        CasBotpHelper.saveRelation("cas_agentpaybill", a, "cas_paybill", p);
        View view = new View(null, null);
        // Opens the link-tracker form, passing the lookup type and the serialised link nodes as
        // custom parameters.
        CasBotpHelper.showParamter("cas_paybill", p, "lookup", view);
        FormShowParameter tracker = view.getShownForms().get(0);
        assertEquals("botp_lookuptracker", tracker.getFormId());
        assertEquals("lookup", tracker.getCustomParam("lookuptype"));
        assertNotNull(tracker.getCustomParam("linknodes"));
        List<BFRowLinkUpNode> nodes = BFTrackerServiceHelper.loadLinkUpNodes("cas_paybill", "", new Long[]{p});
        // The filter removes the hsas node beneath the agent pay bill node, leaving that node with
        // no sources.
        CasBotpHelper.lookUpHsasAgentBillNodeFilter(nodes);
        assertTrue(nodes.get(0).getSNodes().values().iterator().next().getSNodes().isEmpty());
        // A pay bill with no links gives the first "no linked data" notification rather than a
        // form.
        CasBotpHelper.showParamter("cas_paybill", bill("cas_paybill"), "lookdown", view);
        // A type with one id opens that bill in view status, and a type with several ids opens a
        // list.
        CasBotpHelper.showTrackParameter(List.of(new Tuple<>("cas_paybill", List.of(p)), new Tuple<>("cas_recbill", List.of(1L, 2L))), view);
        BillShowParameter shownBill = (BillShowParameter) view.getShownForms().get(1);
        assertEquals(p, shownBill.getPkId());
        assertEquals(OperationStatus.VIEW.getValue(), shownBill.getStatusValue());
        assertEquals("cas_recbill", ((ListShowParameter) view.getShownForms().get(2)).getBillFormId());
        // An empty tuple list gives the second notification.
        CasBotpHelper.showTrackParameter(List.of(), view);
        assertEquals(List.of("没有关联数据", "没有关联数据"), view.getNotifications());
    }

    @Test
    public void otherPayBillsStatus() {
        long s1 = Store.nextId();
        long s2 = Store.nextId();
        long s3 = Store.nextId();
        // s1 has the selected audited bill, another audited bill and a paid bill; s2 has one
        // audited bill; s3 has one paid bill.
        long selected = payBill(BillStatusEnum.AUDIT, s1);
        payBill(BillStatusEnum.AUDIT, s1);
        payBill(BillStatusEnum.PAY, s1);
        payBill(BillStatusEnum.AUDIT, s2);
        payBill(BillStatusEnum.PAY, s3);
        String being = BillStatusEnum.BEING.getValue();
        // With false, s1 and s3 come out as BEING while s2 keeps AUDIT. With true, s1 and s2 come
        // out as BEING while s3 keeps PAY. An empty selection gives null.
        assertEquals(Map.of(s1, being, s2, BillStatusEnum.AUDIT.getValue(), s3, being),
                CasBotpHelper.sourceBilStatus(Set.of(s1, s2, s3), Set.of(selected), false));
        assertEquals(Map.of(s1, being, s2, being, s3, BillStatusEnum.PAY.getValue()),
                CasBotpHelper.sourceBilStatus(Set.of(s1, s2, s3), Set.of(selected), true));
        assertNull(CasBotpHelper.sourceBilStatus(Set.of(s1), Set.of(), false));
    }

    /**
     * Saves a pay bill in the given status whose only entry points at the source id. Ids from
     * Store.nextId belong to no saved bill.
     */
    static long payBill(BillStatusEnum status, long source) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        bill.set("billstatus", status.getValue());
        bill.getDynamicObjectCollection("entry").addNew().set("e_sourcebillid", source);
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return id(bill);
    }

    @Test
    public void sourcesWithDraftReceivable() {
        long s1 = Store.nextId();
        long s2 = Store.nextId();
        long s3 = Store.nextId();
        save("cdm_receivablebill", "source", "cas", "sourcebillid", s1, "billstatus", "C");
        save("cdm_receivablebill", "source", "cas", "sourcebillid", s2, "billstatus", "A");
        save("cdm_receivablebill", "source", "ar", "sourcebillid", s3, "billstatus", "C");
        // Only s1 is returned: s2's receivable is in status "A" and s3's comes from "ar" rather
        // than "cas". An empty array gives an empty set.
        assertEquals(Set.of(s1), CasBotpHelper.getDestCdmRecBillSet(new Long[]{s1, s2, s3}));
        assertTrue(CasBotpHelper.getDestCdmRecBillSet(new Long[0]).isEmpty());
    }
}
