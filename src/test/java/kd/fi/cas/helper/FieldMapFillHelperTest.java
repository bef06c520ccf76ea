/*
 * Tests FieldMapFillHelper: appending extension fields to a query field list, copying mapped
 * values from a source object or a query row onto a header and its entry rows, and pruning a field
 * map with a removal predicate. In the maps, each key is a target path and each value is a source
 * field name. A key such as "entry.kd_note" reaches every row of that entry, as the two-row target
 * shows.
 */
package kd.fi.cas.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class FieldMapFillHelperTest {

    @Test
    public void queryFieldAddsNewExtensionFields() {
        Set<String> ext = new LinkedHashSet<>(Arrays.asList("billno", "kd_memo"));
        // billno is already in the list and is skipped, and kd_memo is appended after a plain
        // comma; the LinkedHashSet fixes the order in which fields are appended.
        assertEquals("id, billno,kd_memo", FieldMapFillHelper.getQueryField("id, billno", ext));
        // An empty set returns the field list unchanged.
        assertEquals("id", FieldMapFillHelper.getQueryField("id", new HashSet<>()));
        assertEquals("id, billno", FieldMapFillHelper.getQueryField("id, billno", new HashSet<>(Arrays.asList("billno"))));
    }

    @Test
    public void extensionFieldsCopiedToHeadAndEntryRows() {
        DynamicObject source = BusinessDataServiceHelper.newDynamicObject("test_other");
        source.set("kd_memo", "from source");
        source.set("kd_note", "note");
        DynamicObject target = BusinessDataServiceHelper.newDynamicObject("test_bill");
        target.getDynamicObjectCollection("entry").addNew();
        target.getDynamicObjectCollection("entry").addNew().set("kd_note", "kept");
        Map<String, String> map = new HashMap<>();
        map.put("kd_memo", "kd_memo");
        map.put("entry.kd_note", "kd_note");
        // A key naming an unknown entry ("nosuch") or a target field the bill lacks ("kd_absent")
        // is expected to be passed over without an exception.
        map.put("nosuch.kd_note", "kd_note");
        map.put("kd_absent", "other");
        // With the flag false only empty targets are filled: row 0 gets "note" while row 1 keeps
        // "kept".
        FieldMapFillHelper.fillExtField(target, source, map, false);
        assertEquals("from source", target.getString("kd_memo"));
        assertEquals("note", target.getDynamicObjectCollection("entry").get(0).getString("kd_note"));
        assertEquals("kept", target.getDynamicObjectCollection("entry").get(1).getString("kd_note"));
        // With the flag true existing values are overwritten, so row 1 now reads "note".
        FieldMapFillHelper.fillExtField(target, source, map, true);
        assertEquals("note", target.getDynamicObjectCollection("entry").get(1).getString("kd_note"));

        SaveServiceHelper.save(new DynamicObject[]{source});
        DynamicObject rowTarget = BusinessDataServiceHelper.newDynamicObject("test_bill");
        // The query selects only kd_memo, so a DataSet row also serves as the source even though
        // the map also names kd_note; try-with-resources closes the DataSet.
        try (DataSet rows = QueryServiceHelper.queryDataSet("t", "test_other", "kd_memo", new QFilter[]{new QFilter("id", "=", source.getPkValue())}, null)) {
            FieldMapFillHelper.fillExtField(rowTarget, rows.next(), map, false);
        }
        assertEquals("from source", rowTarget.getString("kd_memo"));
        // A null source is expected to pass without an exception.
        FieldMapFillHelper.fillExtField(rowTarget, null, map, true);
    }

    @Test
    public void mappingPrunedByTheRemoveCondition() {
        Function<String, Boolean> condition = FieldMapFillHelper.getRemoveCondition("test_bill", new HashSet<>(Arrays.asList("billno")));
        // The condition holds for billno from the given set, and also for amount and currency,
        // which are not in it.
        assertTrue(condition.apply("billno") && condition.apply("amount") && condition.apply("currency"));
        // A field that is neither in the set nor one of those extra fields, such as kd_memo, is
        // kept.
        assertFalse(condition.apply("kd_memo"));
        Map<String, String> map = new HashMap<>();
        map.put("entry.e_amount", "x");
        map.put("kd_memo", "y");
        map.put("payee", "z");
        // Keys for which the condition holds are removed: "entry.e_amount" goes, while "kd_memo"
        // and "payee" stay.
        FieldMapFillHelper.filterExtFieldMap(map, condition);
        assertEquals(new HashSet<>(Arrays.asList("kd_memo", "payee")), map.keySet());
        // The pay-bill condition additionally removes "payee".
        FieldMapFillHelper.filterExtFieldMap(map, FieldMapFillHelper.getPayBillRemoveCondition());
        assertEquals(new HashSet<>(Arrays.asList("kd_memo")), map.keySet());
        // With an empty field set no condition is built, and the method returns null.
        assertNull(FieldMapFillHelper.getRemoveCondition("test_bill", new HashSet<>()));
        // A null condition leaves the map untouched, so its single key remains.
        FieldMapFillHelper.filterExtFieldMap(map, null);
        assertEquals(1, map.size());
    }
}
