/*
 * Tests DataSetHelper against three pay bills that data() saves once before any test runs. bills()
 * reads them back by querying only the ids gathered in IDS, ordered by id. Each test starts from a
 * fresh bills() query and checks one helper: splitting by filters, copying, building an empty set,
 * cache ids, or the null handling of isEmpty and close.
 */
package kd.fi.cas.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.algo.AlgoException;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class DataSetHelperTest {

    /**
     * Every bill saved by bill() is recorded here. bills() filters on this list, so other rows in
     * cas_paybill stay out of the queries.
     */
    static final List<Long> IDS = new ArrayList<>();

    static long bill(String status, int amount) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        bill.set("billstatus", status);
        bill.set("actpayamt", new BigDecimal(amount));
        SaveServiceHelper.save(new DynamicObject[]{bill});
        IDS.add((Long) bill.getPkValue());
        return (Long) bill.getPkValue();
    }

    static DataSet bills() {
        return QueryServiceHelper.queryDataSet("test", "cas_paybill", "id,billstatus,actpayamt",
                new QFilter[]{new QFilter("id", "in", IDS)}, "id");
    }

    static List<Long> ids(DataSet dataSet) {
        List<Long> ids = new ArrayList<>();
        for (Row row : dataSet) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /**
     * The bills are saved in the order a, c, b, so id order is a, c, b. Their status and amount
     * pairs are A 50, C 150 and B 300.
     */
    static long a;
    static long c;
    static long b;

    @BeforeClass
    public static void data() {
        a = bill("A", 50);
        c = bill("C", 150);
        b = bill("B", 300);
    }

    @Test
    public void splitByFilterWithParametersAndOthers() {
        // With minamt bound to 100, the first filter keeps c (150) and b (300), and the second
        // keeps only c (status C). The trailing true adds a third part for rows that matched
        // neither filter, here a (50). c lands in two parts.
        DataSet[] parts = DataSetHelper.splitByFilter(bills(), new String[]{"actpayamt > minamt", "billstatus = 'C'"},
                Collections.singletonMap("minamt", 100), true);
        assertEquals(3, parts.length);
        assertEquals(List.of(c, b), ids(parts[0]));
        assertEquals(List.of(c), ids(parts[1]));
        assertEquals(List.of(a), ids(parts[2]));
    }

    @Test(expected = AlgoException.class)
    public void splitByFilterRejectsClosedSource() {
        DataSet source = bills();
        source.close();
        DataSetHelper.splitByFilter(source, new String[]{"true"}, null, false);
    }

    @Test
    public void copyGivesEveryRowToEachCopy() {
        // Each of the three copies must yield every row in id order. The overload without a count
        // gives two copies.
        DataSet[] copies = DataSetHelper.copy(bills(), 3);
        assertEquals(3, copies.length);
        for (DataSet copy : copies) {
            assertEquals(List.of(a, c, b), ids(copy));
        }
        assertEquals(2, DataSetHelper.copy(bills()).length);
    }

    @Test(expected = IllegalArgumentException.class)
    public void copyRejectsFewerThanTwo() {
        DataSetHelper.copy(bills(), 1);
    }

    @Test
    public void emptyDataSetHasColumnsOnly() {
        DataSet empty = DataSetHelper.createEmptyDataSet(new String[]{"id", "name"}, new DataType[]{DataType.LongType, DataType.StringType});
        assertArrayEquals(new String[]{"id", "name"}, empty.getRowMeta().getFieldNames());
        assertTrue(DataSetHelper.isEmpty(empty));
    }

    @Test
    public void cacheIdNamesEachCachedCopy() {
        // Two separate queries must get distinct, non-empty cache ids. A null DataSet gives null.
        String first = DataSetHelper.getDataSetCacheId(bills(), 60);
        String second = DataSetHelper.getDataSetCacheId(bills(), 60);
        assertTrue(first != null && !first.isEmpty());
        assertNotEquals(first, second);
        assertNull(DataSetHelper.getDataSetCacheId(null, 60));
    }

    @Test
    public void nullSafeEmptyAndClose() {
        assertTrue(DataSetHelper.isEmpty(null));
        DataSetHelper.close(null);
        DataSet dataSet = bills();
        assertFalse(DataSetHelper.isEmpty(dataSet));
        DataSetHelper.close(dataSet);
    }
}
