/*
 * Unit tests for CasHelper's small utilities. They cover emptiness checks, decimal formatting,
 * IN-clause text, id and value conversions, operation-result dialogs and messages, stored filter
 * conditions, and parent-entity lookup from an entity type. Each test builds its inputs in memory
 * or through the stub save and query services. It then asserts on returned values or on the forms
 * the stub View recorded as shown. The storedConditions test limits its query to its own two ids,
 * so test_bill rows saved elsewhere cannot change the count it expects.
 */
package kd.fi.cas.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.View;

public class CasHelperTest {

    @Test
    public void emptyChecks() {
        // A zero Long, an empty string and an empty list must all count as empty, so a zero id is
        // treated like an absent one.
        assertTrue(CasHelper.isEmpty(0L) && CasHelper.isEmpty("") && CasHelper.isEmpty(Collections.emptyList()));
        assertTrue(CasHelper.isNotEmpty("a"));
        assertTrue(CasHelper.isEmpty((DynamicObject[]) null) && CasHelper.isEmpty(new DynamicObject[0]));
    }

    @Test
    public void numberPatterns() {
        // At scale 2, 1234567.125 is expected as 1,234,567.12, so the trailing 5 is dropped rather
        // than rounded up. At scale 0, 1234.6 rounds up to 1,235.
        assertEquals("1,234,567.12", CasHelper.formatDecimal(new BigDecimal("1234567.125"), 2));
        assertEquals("1,235", CasHelper.formatDecimal(new BigDecimal("1234.6"), 0));
        // A negative scale yields the grouping pattern with no fractional part.
        assertEquals("###,###,###,###,##0", CasHelper.toPattern(-1));
    }

    /**
     * The expected exception must come from the last call, which gets an empty list. Every assert
     * before it has to pass for the test to reach that call.
     */
    @Test(expected = IllegalArgumentException.class)
    public void inListTexts() {
        assertEquals("1, 2, 3", CasHelper.idListToInClause(Arrays.asList(1L, 2L, 3L)));
        assertEquals("7", TmcBusinessBaseHelper.idListToString(Collections.singletonList(7L)));
        // String ids are quoted and joined by a comma, a space and a newline, unlike the plain
        // numeric list above.
        assertEquals("'a', \n'b'", CasHelper.idsToInClause(Arrays.asList("a", "b")));
        TmcBusinessBaseHelper.idListToString(Collections.emptyList());
    }

    @Test
    public void smallConversions() {
        DynamicObject saved = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        saved.set("id", 5L);
        // An unsaved object's id reads back as 0, so it appears as 0L, kept in array order.
        assertEquals(Arrays.asList(5L, 0L), CasHelper.getIdList(new DynamicObject[]{saved,
                BusinessDataServiceHelper.newDynamicObject("cas_paybill")}));
        assertEquals(Long.valueOf(12), CasHelper.getLong("12"));
        assertTrue(CasHelper.isNum("1.5") && !CasHelper.isNum("x"));
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(1L));
        rows.add(new ListSelectedRow(1L));
        rows.add(new ListSelectedRow(2L));
        // Rows with the same primary key count once, so three rows over keys 1, 1 and 2 give a
        // size of 2.
        assertEquals(2, CasHelper.getSelectedRowSize(rows));
        // Empty pieces between commas are dropped. A null input gives an empty list, not null.
        assertEquals(Arrays.asList("a", "b"), CasHelper.getOverrideField("a,,b"));
        assertTrue(CasHelper.getOverrideField(null).isEmpty());
        assertEquals("abc", CasHelper.subFlag("abcdef", 3));
        // null and a blank string compare equal, and BigDecimals compare by value, so 1.0 equals
        // 1. A Long and an Integer of the same value do not compare equal.
        assertTrue(CasHelper.isEquals(null, " ") && CasHelper.isEquals(new BigDecimal("1.0"), BigDecimal.ONE));
        assertFalse(CasHelper.isEquals(1L, 1));
        // A null object yields an empty string instead of failing.
        assertEquals("", CasHelper.getLocalValue(null, "name"));
        saved.set("billno", "P-1");
        assertEquals("P-1", CasHelper.getLocalValue(saved, "billno"));
        // The current user in this environment is expected to be id 1.
        assertEquals(Long.valueOf(1), CasHelper.getCurrentUser());
    }

    @Test
    public void operationResults() {
        OperationResult result = new OperationResult();
        result.setBillCount(3);
        result.setMessage("failed");
        // Seven error rows are added to a result whose bill count is 3.
        for (int i = 0; i < 7; i++) {
            result.addErrorInfo(CasHelper.getOperateErrorInfo((long) i, "error " + i, "t"));
        }
        View view = new View(null, null);
        CasHelper.showOperationResultMulti(result, "pay", view);
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("bos_operationresult", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        // The title counts bills, not error rows: 3 bills, 0 successes and 3 failures, even though
        // seven error rows exist.
        assertEquals("共3张单据，其中成功0张，失败3张。", shown.getCustomParam("title"));
        // hasMore is set and the error text stops after error 4, so only the first five errors
        // reach the dialog.
        assertEquals(Boolean.TRUE, shown.getCustomParam("hasMore"));
        String errors = shown.getCustomParam("errorMsg");
        assertTrue(errors.contains("error 4") && !errors.contains("error 5"));
        // The failure text starts with the result's message and then gives each error on its own
        // CRLF-separated line.
        assertTrue(CasHelper.getFailResultMsg(result).startsWith("failed\r\nerror 0\r\nerror 1"));
    }

    /**
     * Builds a conversion-rule condition holding one simple filter row that compares a single
     * field to a single value.
     */
    private static CRCondition condition(String field, String op, String value) {
        SimpleFilterRow row = new SimpleFilterRow();
        row.setFieldName(field);
        row.setCompareType(op);
        row.setValue(value);
        CRCondition condition = new CRCondition();
        condition.getFilterCondition().getFilterRow().add(row);
        return condition;
    }

    @Test
    public void storedConditions() {
        DynamicObject big = BusinessDataServiceHelper.newDynamicObject("test_bill");
        big.set("amount", new BigDecimal("500"));
        DynamicObject small = BusinessDataServiceHelper.newDynamicObject("test_bill");
        small.set("amount", new BigDecimal("50"));
        SaveServiceHelper.save(new DynamicObject[]{big, small});
        // The condition is serialized to JSON, the form getFilterFromTag takes, and turned into a
        // QFilter on test_bill.
        QFilter filter = CasHelper.getFilterFromTag("test_bill", JSON.toJSONString(condition("amount", ">", "100")));
        List<DynamicObject> found = QueryServiceHelper.query("test_bill", "id", new QFilter[]{filter,
                new QFilter("id", "in", Arrays.asList(big.getPkValue(), small.getPkValue()))});
        assertEquals(1, found.size());
        assertEquals(big.getPkValue(), found.get(0).get("id"));
        // An empty tag yields null.
        assertNull(CasHelper.getFilterFromTag("test_bill", ""));
        // isMatchCondition checks an in-memory object against the same kind of condition, without
        // running a query.
        assertTrue(CasHelper.isMatchCondition(condition("amount", "<", "100"), small));
        assertFalse(CasHelper.isMatchCondition(condition("amount", "<", "100"), big));
    }

    @Test
    public void parentEntitiesFromTheInheritPath() {
        // test_bill's inherit path gives cas_paybill as its only parent entity name.
        assertEquals(new HashSet<>(Collections.singletonList("cas_paybill")),
                CasHelper.getParentEntityNames(EntityMetadataCache.getDataEntityType("test_bill")));
        // Repeated lookups for the same type return the identical set instance, so every caller
        // shares one cached set.
        assertSame(CasHelper.getParentEntityNames(EntityMetadataCache.getDataEntityType("test_bill")),
                CasHelper.getParentEntityNames(EntityMetadataCache.getDataEntityType("test_bill")));
        // A null type and the type of an entry collection both give an empty set.
        assertTrue(CasHelper.getParentEntityNames(null).isEmpty());
        assertTrue(CasHelper.getParentEntityNames(BusinessDataServiceHelper.newDynamicObject("test_bill")
                .getDynamicObjectCollection("entry").getDynamicObjectType()).isEmpty());
    }
}
