/*
 * Checks that each row added by the collection mocker gets one empty property for each configured
 * key.
 */
package kd.fi.cas.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectCollectionMockerTest {

    @Test
    public void newRowsCarryTheConfiguredKeys() {
        Set<String> keys = new LinkedHashSet<>(Arrays.asList("e_amount", "e_payee"));
        DynamicObjectCollectionMocker rows = new DynamicObjectCollectionMocker(keys);
        DynamicObject row = rows.addNew();
        assertEquals(1, rows.size());
        assertTrue(row.containsProperty("e_amount") && row.containsProperty("e_payee"));
        assertNull(row.get("e_amount"));
        // The row type has one property besides the two keys.
        assertEquals(3, row.getDynamicObjectType().getProperties().size());
        // The mocker reads the key set it was given at each addNew, so a key added later shows up
        // in the next row.
        keys.add("e_memo");
        assertTrue(rows.addNew().containsProperty("e_memo"));
    }
}
