/*
 * Checks the field-name lookups of EntityPropertyHelper against the test metadata: entry fields
 * with and without sub-entry fields, names prefixed with their entry key, all fields of an entity,
 * the custom fields two entities share, and the fields an entity extension adds.
 */
package kd.fi.cas.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class EntityPropertyHelperTest {

    @Test
    public void entryFieldNames() {
        // The sub-entry field s_qty is left out here but is included by getEntryPropertys on the
        // next line.
        assertEquals(new HashSet<>(Arrays.asList("e_amount", "e_payee", "kd_note", "e_bookdate")),
                EntityPropertyHelper.getEntryPropertiesWithoutSubEntry("test_bill", "entry"));
        assertEquals(new HashSet<>(Arrays.asList("e_amount", "e_payee", "kd_note", "e_bookdate", "s_qty")),
                EntityPropertyHelper.getEntryPropertys("test_bill", "entry"));
        // The full form prefixes each name with its entry key and a dot.
        assertEquals(new HashSet<>(Arrays.asList("payentry.p_amount")), EntityPropertyHelper.getFullEntryPropertys("test_bill", "payentry"));
    }

    @Test
    public void sharedCustomFields() {
        assertTrue(EntityPropertyHelper.getPropertys("test_bill").containsAll(Arrays.asList("billno", "e_amount", "s_qty")));
        assertEquals(new HashSet<>(Arrays.asList("kd_memo", "kd_note")), EntityPropertyHelper.getEntryFieldProp("test_bill", "test_other"));
        // An empty entity name yields null rather than an empty set.
        assertNull(EntityPropertyHelper.getEntryFieldProp("", "test_other"));
        assertEquals(new HashSet<>(Arrays.asList("bankcheckflag_tag")), EntityPropertyHelper.setPropsByEntityExt(
                kd.bos.servicehelper.BusinessDataServiceHelper.newDynamicObject("cas_paybill")));
    }
}
