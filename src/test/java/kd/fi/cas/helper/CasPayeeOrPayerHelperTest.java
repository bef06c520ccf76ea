/*
 * Tests how CasPayeeOrPayerHelper fills payee or payer fields from a supplier or customer record
 * for pay and receipt bills. A supplier is saved with three bank rows and two address rows. It is
 * then looked up for cas_paybill without an account number and for cas_recbill with one, and the
 * assertions pin which bank row and which address are picked. An entity name the helper does not
 * handle, or a zero id, must give an empty map.
 */
package kd.fi.cas.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CasPayeeOrPayerHelperTest {

    /**
     * Saves through the stub store so the object gets its primary key, then returns it for
     * chaining.
     */
    private static DynamicObject saved(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    /**
     * Appends one bank entry row. The account name is built from the account number, so a lookup
     * shows which row it read.
     */
    private static void bankRow(DynamicObject partner, String account, boolean isDefault, DynamicObject bank) {
        DynamicObject row = partner.getDynamicObjectCollection("entry_bank").addNew();
        row.set("bankaccount", account);
        row.set("isdefault_bank", isDefault);
        row.set("accountname", "name of " + account);
        row.set("bank", bank);
    }

    @Test
    public void bankAndContactOfASupplier() {
        DynamicObject bank = BusinessDataServiceHelper.newDynamicObject("bd_bebank");
        bank.set("name", "Bank A");
        saved(bank);
        DynamicObject other = BusinessDataServiceHelper.newDynamicObject("bd_address");
        other.set("addemail", "other@x");
        DynamicObject address = BusinessDataServiceHelper.newDynamicObject("bd_address");
        address.set("default", true);
        address.set("addemail", "pay@x");
        address.set("detailaddress", "1 Road");
        saved(other);
        saved(address);
        DynamicObject supplier = BusinessDataServiceHelper.newDynamicObject("bd_supplier");
        supplier.set("name", "Supplier S");
        bankRow(supplier, "111", false, bank);
        bankRow(supplier, "222", true, bank);
        // Account 111 is added twice, the second time as default. The pay lookup is expected to
        // return 222, the first row flagged default.
        bankRow(supplier, "111", true, bank);
        supplier.getDynamicObjectCollection("entry_address").addNew().set("supplieraddress", other);
        supplier.getDynamicObjectCollection("entry_address").addNew().set("supplieraddress", address);
        saved(supplier);

        // With no account number, the default bank row and the address flagged default supply the
        // pay fields. The non-default address is ignored even though it comes first.
        Map<String, Object> pay = CasPayeeOrPayerHelper.getPayeeOrPayerInfo(supplier.getPkValue(), "bd_supplier", "cas_paybill");
        assertEquals("222", pay.get("payeebanknum"));
        assertEquals(bank.getPkValue(), ((DynamicObject) pay.get("payeebank")).getPkValue());
        assertEquals("pay@x", pay.get("payeeemail"));
        assertEquals("1 Road", pay.get("payeeaddress"));
        // Given account 111, the receipt lookup returns that account and its row's account name
        // under payer keys.
        Map<String, Object> rec = CasPayeeOrPayerHelper.getPayeeOrPayerInfo(supplier.getPkValue(), "bd_supplier", "cas_recbill", "111");
        assertEquals("111", rec.get("payeracctbanknum"));
        assertEquals("name of 111", rec.get("accountname"));
        // bos_user is not a type this lookup fills from, so the map is empty.
        assertTrue(CasPayeeOrPayerHelper.getPayeeOrPayerInfo(supplier.getPkValue(), "bos_user", "cas_paybill").isEmpty());
        DynamicObject customer = BusinessDataServiceHelper.newDynamicObject("bd_customer");
        customer.set("name", "Customer C");
        saved(customer);
        // A customer with no bank rows still yields its own name as the account name.
        assertEquals("Customer C", CasPayeeOrPayerHelper.getPayeeOrPayerInfo(customer.getPkValue(), "bd_customer", "cas_recbill").get("accountname"));
        assertTrue(CasPayeeOrPayerHelper.getPayeeOrPayerInfo(0L, "bd_supplier", "cas_paybill").isEmpty());
    }
}
