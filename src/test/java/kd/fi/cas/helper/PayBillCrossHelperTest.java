/*
 * Checks PayBillCrossHelper against records built and saved in place. One test links bank accounts
 * to an internal account, and in one case also to a settlement-centre org, then checks the account
 * predicates, the batch lookups and the org each account resolves to. The other sets up a
 * cross-transaction type that requires payeeenname and a supplier with bank rows. It then checks
 * which cross-pay bills get an English account name and which name each gets, both over bill
 * arrays and through a form model.
 */
package kd.fi.cas.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.Model;

public class PayBillCrossHelperTest {

    /**
     * Sets fields from alternating name/value arguments, saves, and returns the same instance so
     * callers can read its primary key afterwards. An odd argument count throws
     * ArrayIndexOutOfBoundsException, and a non-String name throws ClassCastException.
     */
    private static DynamicObject saved(String entity, Object... pairs) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            object.set((String) pairs[i], pairs[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    @Test
    public void internalAccountsAndSettleCentre() {
        DynamicObject centre = saved("bos_org");
        DynamicObject innerOrg = saved("bos_org");
        // plain has no internal account; viaInner links only inner, whose org is innerOrg;
        // viaCentre links inner and also names centre as scorg.
        DynamicObject inner = saved("ifm_inneracct", "org", innerOrg);
        DynamicObject plain = saved("bd_accountbanks", "bankaccountnumber", "A1");
        DynamicObject viaInner = saved("am_accountbank", "inneracct", inner);
        DynamicObject viaCentre = saved("am_accountbank", "inneracct", inner, "scorg", centre);
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        bill.set("payeracctbank", viaInner.getPkValue());
        assertTrue(PayBillCrossHelper.isIfmAcc(bill) && PayBillCrossHelper.isInnerAcct(viaCentre.getPkValue()));
        assertFalse(PayBillCrossHelper.isIfmBankAcc(BusinessDataServiceHelper.loadSingle(plain.getPkValue(), "bd_accountbanks")));
        // A null object and id 0 give false instead of failing.
        assertFalse(PayBillCrossHelper.isIfmBankAcc(null) || PayBillCrossHelper.isInnerAcct(0L));
        DynamicObject noAccount = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        noAccount.set("id", 2L);
        bill.set("id", 1L);
        // The batch result is keyed by bill id, so the unsaved bills get ids by hand; noAccount,
        // with no payer bank, maps to FALSE rather than being absent.
        Map<Long, Boolean> batch = PayBillCrossHelper.batchIsIfmAcc(Arrays.asList(bill, noAccount), "payeracctbank");
        assertEquals(Boolean.TRUE, batch.get(1L));
        assertEquals(Boolean.FALSE, batch.get(2L));
        Long plainId = (Long) plain.getPkValue();
        Long innerId = (Long) viaInner.getPkValue();
        // Only accounts linked to an internal account are kept, so plainId drops out.
        assertEquals(Collections.singleton(innerId), PayBillCrossHelper.getIfmAccIds(new HashSet<>(Arrays.asList(plainId, innerId))));
        // scorg wins over the internal account's org, and 0 comes back when neither exists: plain
        // gives 0, viaInner gives innerOrg, and viaCentre, which has both, gives centre.
        Map<Long, Long> orgs = PayBillCrossHelper.batchGetSettleCenterOrgIdByBankAcct(Arrays.asList(plainId, innerId, (Long) viaCentre.getPkValue()));
        assertEquals(Long.valueOf(0), orgs.get(plainId));
        assertEquals(innerOrg.getPkValue(), orgs.get(innerId));
        assertEquals(centre.getPkValue(), orgs.get(viaCentre.getPkValue()));
    }

    /**
     * The account name carries a default and an English value; only the English one is expected
     * back in payeeenname.
     */
    private static void bankRow(DynamicObject supplier, String account, String name, String nameEn) {
        DynamicObject row = supplier.getDynamicObjectCollection("entry_bank").addNew();
        LocaleString accountName = new LocaleString(name);
        accountName.setLocaleValue_en(nameEn);
        row.set("bankaccount", account);
        row.set("accountname", accountName);
    }

    @Test
    public void payeeEnglishNameFromTheBankRow() {
        DynamicObject type = BusinessDataServiceHelper.newDynamicObject("bei_crosstrantype");
        DynamicObject field = type.getDynamicObjectCollection("entry").addNew();
        field.set("fieldkey", "payeeenname");
        field.set("isnotnull", true);
        SaveServiceHelper.save(new DynamicObject[]{type});
        DynamicObject supplier = BusinessDataServiceHelper.newDynamicObject("bd_supplier");
        // Account 222 has two rows that differ only in name, so recaccbankname has to pick between
        // them.
        bankRow(supplier, "111", "甲", "Alpha");
        bankRow(supplier, "222", "乙", "Beta");
        bankRow(supplier, "222", "丙", "Gamma");
        SaveServiceHelper.save(new DynamicObject[]{supplier});
        DynamicObject byNumber = bill(supplier, type, "111", null);
        DynamicObject byName = bill(supplier, type, "222", "丙");
        DynamicObject notCross = bill(supplier, type, "111", null);
        notCross.set("iscrosspay", false);
        DynamicObject unknown = bill(supplier, type, "999", null);
        DynamicObject[] bills = {byNumber, byName, notCross, unknown};
        // Only notCross, whose iscrosspay is false, is left out; unknown is still selected
        // although account 999 matches no bank row.
        assertEquals(3, PayBillCrossHelper.getNeedUpdateEnNameBills(bills).size());
        PayBillCrossHelper.updatePayeeEnNameIfEmpty(bills);
        // 111 alone finds Alpha; 222 with name 丙 finds Gamma, not the first 222 row's Beta;
        // skipped and unmatched bills read back as empty strings.
        assertEquals("Alpha", byNumber.getString("payeeenname"));
        assertEquals("Gamma", byName.getString("payeeenname"));
        assertEquals("", notCross.getString("payeeenname"));
        assertEquals("", unknown.getString("payeeenname"));

        DynamicObject edited = bill(supplier, type, "111", null);
        // supplierBankId points at the second bank row, and that row wins over payeebanknum 111,
        // giving Beta rather than Alpha.
        edited.set("supplierBankId", supplier.getDynamicObjectCollection("entry_bank").get(1).getPkValue());
        PayBillCrossHelper.setPayeeEnName(new Model(edited));
        assertEquals("Beta", edited.getString("payeeenname"));
        // Clearing supplierBankId resets the name to empty, even though payeebanknum still matches
        // the 111 row.
        edited.set("supplierBankId", null);
        PayBillCrossHelper.setPayeeEnName(new Model(edited));
        assertEquals("", edited.get("payeeenname"));
    }

    private static DynamicObject bill(DynamicObject supplier, DynamicObject type, String account, String accountName) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        bill.set("iscrosspay", true);
        bill.set("payeetype", "bd_supplier");
        bill.set("payee", supplier.getPkValue());
        bill.set("crosstrantype", type);
        bill.set("payeebanknum", account);
        bill.set("recaccbankname", accountName);
        return bill;
    }
}
