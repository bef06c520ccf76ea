/*
 * Tests two AccSysHelper lookups against records built with InitData.save and InitData.org. The
 * first test builds a small org structure across two default view schemas, with a department under
 * a company. It then expects the company's accounting system to be found from the department, from
 * the company itself, and not at all for a business unit that has no accounting system. The second
 * test saves an account group whose entries name bank accounts and expects
 * getAllAcctGroupSonAcctIds to include them.
 */
package kd.fi.cas.helper;

import static kd.fi.cas.helper.InitData.org;
import static kd.fi.cas.helper.InitData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;

public class AccSysHelperTest {

    @Test
    public void accountingInfoOfTheOrgsCompany() {
        // Two default view schemas with different tree types; the department is linked to the
        // company only in the second one.
        DynamicObject bizTree = save("bos_org_viewschema", "treetype", "10", "isdefault", true);
        DynamicObject deptTree = save("bos_org_viewschema", "treetype", "15", "isdefault", true);
        DynamicObject company = org("company");
        DynamicObject dept = org("dept");
        DynamicObject lone = org("lone");
        // The company and the lone org are both business units in the first schema, but only the
        // company gets an accounting system below.
        save("bos_org_structure", "org", company, "view", bizTree, "isbizunit", true);
        // The department has no accounting system of its own, so its lookup can succeed only
        // through its parent company.
        save("bos_org_structure", "org", dept, "view", deptTree, "parent", company);
        save("bos_org_structure", "org", lone, "view", bizTree, "isbizunit", true);
        DynamicObject system = save("bd_accountingsys", "org", company, "baseacctorg", company);
        Map<String, Long> info = AccSysHelper.getBaseAccountingInfo((Long) dept.getPkValue());
        assertEquals(system.getPkValue(), info.get("id"));
        assertEquals(company.getPkValue(), info.get("baseacctorg"));
        // Asking with the company's own id must give a map equal to the department's: both the id
        // and the base accounting org.
        assertEquals(info, AccSysHelper.getBaseAccountingInfo((Long) company.getPkValue()));
        // A business unit without an accounting system gives null, not an empty map.
        assertNull(AccSysHelper.getBaseAccountingInfo((Long) lone.getPkValue()));
        assertNull(AccSysHelper.getBaseAccountingInfo(0L));
    }

    @Test
    public void accountsOfAccountGroups() {
        DynamicObject account1 = save("bd_accountbanks", "bankaccountnumber", "G1");
        DynamicObject account2 = save("bd_accountbanks", "bankaccountnumber", "G2");
        DynamicObject group = kd.bos.servicehelper.BusinessDataServiceHelper.newDynamicObject("fca_acctgroup");
        group.getDynamicObjectCollection("entrys").addNew().set("bankacct", account1);
        group.getDynamicObjectCollection("entrys").addNew().set("bankacct", account2);
        // account1 is listed twice, so the collected ids must still hold both accounts however
        // duplicates are treated.
        group.getDynamicObjectCollection("entrys").addNew().set("bankacct", account1);
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[]{group});
        // containsAll is used because accounts from groups saved by other tests may also appear in
        // the result.
        assertTrue(AccSysHelper.getAllAcctGroupSonAcctIds().containsAll(java.util.Arrays.asList(account1.getPkValue(), account2.getPkValue())));
    }
}
