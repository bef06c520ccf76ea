/*
 * Exercises DynamicObjectHelper on objects created and saved through the business-data service. It
 * covers setting reference fields from an object or a bare key, the "if absent" setters that keep
 * an existing value, reading dotted paths from a header or an entry row, and cutting text to a
 * field's length. The private factory saves each org before returning it, so its key is assigned
 * before a bill refers to it.
 */
package kd.fi.cas.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class DynamicObjectHelperTest {

    /**
     * Saving first is what gives getPkValue a real key, which the reference assertions compare
     * against.
     */
    private static DynamicObject org(String name) {
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        org.set("name", name);
        SaveServiceHelper.save(new DynamicObject[]{org});
        return org;
    }

    @Test
    public void valuesAndReferenceIds() {
        DynamicObject org1 = org("one");
        DynamicObject org2 = org("two");
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("test_bill");
        DynamicObjectHelper.setValue(bill, "org", org1);
        assertEquals(org1.getPkValue(), DynamicObjectHelper.getPk(bill, "org"));
        // org already holds org1, so this call must leave it alone, and the next assertion still
        // expects org1's key.
        DynamicObjectHelper.setValueIdIfAbsent(bill, "org", org2);
        assertEquals(org1.getPkValue(), DynamicObjectHelper.getPk(bill, "org"));
        // Only the key of org2 is passed, yet "org.name" reads "two" afterwards, so setValueId is
        // expected to leave a fully resolved reference.
        DynamicObjectHelper.setValueId(bill, "org", org2.getPkValue());
        assertEquals("two", bill.getString("org.name"));
        // billno starts empty, so B1 is written; the second call finds a value and keeps B1.
        DynamicObjectHelper.setValueIfAbsent(bill, "billno", "B1");
        DynamicObjectHelper.setValueIfAbsent(bill, "billno", "B2");
        assertEquals("B1", bill.getString("billno"));
        // A DynamicObject argument comes back as the same instance, while a bare key such as 9L is
        // wrapped in a new object carrying that key.
        assertSame(org1, DynamicObjectHelper.wapDynamic("bos_org", org1));
        assertEquals(9L, DynamicObjectHelper.wapDynamic("bos_org", 9L).getPkValue());
    }

    @Test
    public void dottedPathsOnHeadersAndEntryRows() {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("test_bill");
        bill.set("org", org("head").getPkValue());
        bill.set("billno", "B7");
        bill.getDynamicObjectCollection("entry").addNew().set("e_payee", org("payee").getPkValue());
        // The bill is saved so it has a key, which the partial reload below needs.
        SaveServiceHelper.save(new DynamicObject[]{bill});
        assertEquals("head", DynamicObjectHelper.getValue(bill, "org.name"));
        DynamicObject row = bill.getDynamicObjectCollection("entry").get(0);
        // From an entry row the path works both with the entry key prefix and without it.
        assertEquals("payee", DynamicObjectHelper.getValue(row, "entry.e_payee.name"));
        assertEquals("payee", DynamicObjectHelper.getValue(row, "e_payee.name"));
        assertNull(DynamicObjectHelper.getValue(null, "org.name"));
        // Only "id" is loaded here, yet getValue still returns billno "B7", so the helper is
        // expected to fetch a field the object was loaded without.
        DynamicObject partial = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "test_bill", "id");
        assertEquals("B7", DynamicObjectHelper.getValue(partial, "billno"));
    }

    @Test
    public void textCutToTheFieldLength() {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("test_bill");
        bill.set("billno", "0123456789ABC");
        // The 13-character value is cut to the 10 characters the field holds; the shorter memo
        // below is left as it is.
        DynamicObjectHelper.subStringPropMaxLenth(bill, "billno");
        assertEquals("0123456789", bill.getString("billno"));
        bill.set("kd_memo", "short");
        DynamicObjectHelper.subStringPropMaxLenth(bill, "kd_memo");
        assertEquals("short", bill.getString("kd_memo"));
    }
}
