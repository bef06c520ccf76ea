/*
 * Tests AgentPayBillHelper against stored bills built with small factories: obj sets name/value
 * pairs on a new entity object, save stores it, and bill makes an unsaved agent-pay bill. The
 * cases cover how entry amounts are encoded, wiped and decoded on load, and how bills are
 * classified. They also cover the tip for non-BEI channels, how a bank check flag passes from a
 * bill through a voucher tracker to a journal, payee bank and name filling each other, and entry
 * pay status. Each test saves its own records, and Store.nextId supplies ids that match nothing
 * stored.
 */
package kd.fi.cas.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.Store;
import kd.bos.stub.View;
import kd.fi.cas.consts.AgentPayBillModel;
import kd.fi.cas.enums.BeBillStatusEnum;

public class AgentPayBillHelperTest {

    /** A new object of the entity with the given field values (name, value, ...). */
    public static DynamicObject obj(String entity, Object... fields) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        // Arguments are read as name/value pairs; an odd count makes fields[i + 1] throw, and a
        // name that isn't a String fails the cast.
        for (int i = 0; i < fields.length; i += 2) {
            object.set((String) fields[i], fields[i + 1]);
        }
        return object;
    }

    /**
     * Returns the same instance so callers can read the primary key it carries after the save, as
     * the tests do with getPkValue.
     */
    public static DynamicObject save(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    /**
     * Builds with obj and stores at once, for records a test only needs to exist.
     */
    public static DynamicObject save(String entity, Object... fields) {
        return save(obj(entity, fields));
    }

    /**
     * Unsaved agent-pay bill; tests that need a stored one call save instead.
     */
    private static DynamicObject bill(Object... fields) {
        return obj("cas_agentpaybill", fields);
    }

    private static BigDecimal dec(String text) {
        return new BigDecimal(text);
    }

    @Test
    public void billsLoadWithDecodedAmounts() {
        // The first entry carries only encoded amounts, the new form in e_encryptamount and the
        // old form in e_encryptlocalamt, so loading must decode both back into the plain fields.
        DynamicObject bill = bill("billno", "AG1");
        DynamicObject coded = bill.getDynamicObjectCollection("entry").addNew();
        coded.set("e_encryptamount", AgentPayBillHelper.encodeAmount(dec("12.5")));
        coded.set("e_encryptlocalamt", AgentPayBillHelper.encodeAmountOld(dec("25")));
        // Wiping runs before the second entry is added, so that entry keeps its plain 7 and shows
        // that an entry without encoded values loads unchanged, without the six-place scale.
        AgentPayBillHelper.wipeEntryAmount(bill);
        bill.getDynamicObjectCollection("entry").addNew().set("e_amount", dec("7"));
        SaveServiceHelper.save(new DynamicObject[]{bill});
        DynamicObjectCollection rows = AgentPayBillHelper.getById((Long) bill.getPkValue()).getDynamicObjectCollection("entry");
        // Decoded amounts come back at scale 6: 12.5 loads as 12.500000.
        assertEquals(dec("12.500000"), rows.get(0).getBigDecimal("e_amount"));
        assertEquals(dec("25.000000"), rows.get(0).getBigDecimal("e_localamt"));
        assertEquals(dec("7"), rows.get(1).getBigDecimal("e_amount"));
        // An id that was never saved yields null instead of an exception.
        assertNull(AgentPayBillHelper.getById(Store.nextId()));
        // With a field list naming only entry.e_amount, that amount is still decoded while
        // e_localamt stays null because it was not selected.
        DynamicObject loaded = AgentPayBillHelper.load("id, entry.e_amount", new QFilter("id", "=", bill.getPkValue()).toArray())[0];
        assertEquals(dec("12.500000"), loaded.getDynamicObjectCollection("entry").get(0).getBigDecimal("e_amount"));
        assertNull(loaded.getDynamicObjectCollection("entry").get(0).get("e_localamt"));
    }

    @Test
    public void amountsEncodeAndDecodeInBothForms() {
        // Encoding keeps six decimals by cutting, not rounding: 100.1234569 comes back as
        // 100.123456 rather than 100.123457, and -0.1234567 as -0.123456.
        String coded = AgentPayBillHelper.encodeAmount(dec("100.1234569"));
        String old = AgentPayBillHelper.encodeAmountOld(dec("-0.1234567"));
        assertEquals(dec("100.123456"), AgentPayBillHelper.decodeAmount(coded));
        assertEquals(dec("-0.123456"), AgentPayBillHelper.decodeAmountOld(old));
        // decodeAmount also reads the old form, so either column format can be passed to it.
        assertEquals(dec("-0.123456"), AgentPayBillHelper.decodeAmount(old));
        // The two forms differ for the same value, so one can't be written where the other is
        // expected.
        assertFalse(coded.equals(AgentPayBillHelper.encodeAmountOld(dec("100.1234569"))));
        // Blank or null text decodes to zero.
        assertEquals(BigDecimal.ZERO, AgentPayBillHelper.decodeAmount(" "));
        assertEquals(BigDecimal.ZERO, AgentPayBillHelper.decodeAmountOld(null));
    }

    @Test
    public void wipingKeepsEntriesWithoutAmountFields() {
        DynamicObject bill = bill();
        bill.getDynamicObjectCollection("entry").addNew().set("e_amount", BigDecimal.TEN);
        AgentPayBillHelper.wipeEntryAmount(bill);
        assertNull(bill.getDynamicObjectCollection("entry").get(0).get("e_amount"));
        // Wiping clears e_amount only on the agent-pay bill here; the receipt bill below keeps its
        // TEN, and an object of another entity is passed through without failing.
        DynamicObject receipt = BusinessDataServiceHelper.newDynamicObject("cas_recbill");
        receipt.getDynamicObjectCollection("entry").addNew().set("e_amount", BigDecimal.TEN);
        AgentPayBillHelper.wipeEntryAmount(receipt);
        AgentPayBillHelper.wipeEntryAmount(BusinessDataServiceHelper.newDynamicObject("test_other"));
        assertEquals(BigDecimal.TEN, receipt.getDynamicObjectCollection("entry").get(0).get("e_amount"));
    }

    @Test
    public void billsAreClassified() {
        // isPaySalary takes a saved bill's id and loads it; the object form is false for an
        // unknown bill type id and for a bill with none.
        DynamicObject salary = save("cas_agentpaybill", "billtype", AgentPayBillModel.ENUM_SALARY);
        assertTrue(AgentPayBillHelper.isPaySalary((Long) salary.getPkValue()));
        assertFalse(AgentPayBillHelper.isPaySalary(bill("billtype", Store.nextId())));
        assertFalse(AgentPayBillHelper.isPaySalary(bill()));
        long org = Store.nextId();
        // A bill counts as delegated agent when delegorg is set.
        assertTrue(AgentPayBillHelper.isDelegAgent(bill("delegorg", org)) && !AgentPayBillHelper.isDelegAgent(bill()));
        assertTrue(AgentPayBillHelper.isDelegPush(bill("sourcebilltype", "repay")));
        // A repay source alone makes a delegated push; an entrust push also needs applyorg.
        assertFalse(AgentPayBillHelper.isEntrustPush(bill("sourcebilltype", "repay")));
        assertTrue(AgentPayBillHelper.isEntrustPush(bill("sourcebilltype", "repay", "applyorg", org)));
        // Header flag 0 with entry flags of 1 is not matched; once an entry has 2, or the header
        // itself is 2, the bill is matched.
        DynamicObject open = bill("matchflag", "0");
        open.getDynamicObjectCollection("entry").addNew().set("entrymatchflag", "1");
        assertFalse(AgentPayBillHelper.isMatched(open));
        open.getDynamicObjectCollection("entry").addNew().set("entrymatchflag", "2");
        assertTrue(AgentPayBillHelper.isMatched(open) && AgentPayBillHelper.isMatched(bill("matchflag", "2")));
    }

    @Test
    public void onlyBillsWithoutBeiChannelGiveTip() {
        Object bei = save("cas_agentpaybill", "paymentchannel", "BEI").getPkValue();
        Object other = save("cas_agentpaybill", "paymentchannel", "online").getPkValue();
        // The view records tips as notifications, so their count tells whether the helper showed
        // one.
        View view = new View(null, null);
        // A selection that includes a BEI bill returns false and shows nothing; a selection of
        // only non-BEI bills returns true and adds exactly one tip.
        assertFalse(AgentPayBillHelper.isNonBeiChannel(new Object[]{other, bei}, view));
        assertTrue(view.getNotifications().isEmpty());
        assertTrue(AgentPayBillHelper.isNonBeiChannel(new Object[]{other}, view));
        assertEquals(1, view.getNotifications().size());
    }

    @Test
    public void bankCheckFlagReachesTheJournal() {
        long org = Store.nextId();
        // Parameter cs105 is set only for this org, so other, in a different org, is expected not
        // to write its flag even though it shares the voucher.
        SystemParameterHelper.setParameter(org, "cs105", "1");
        DynamicObject bill = save("cas_agentpaybill", "org", org, "bankcheckflag_tag", "T1");
        DynamicObject lone = save("cas_agentpaybill", "org", org, "bankcheckflag_tag", "T2");
        DynamicObject other = save("cas_agentpaybill", "org", Store.nextId(), "bankcheckflag_tag", "T3");
        // The chain runs from bill to voucher through ai_daptracker, then from voucher to journal
        // through the journal's sourcebillid.
        long voucher = Store.nextId();
        save("ai_daptracker", "sourcebillid", bill.getPkValue(), "voucherid", voucher);
        save("ai_daptracker", "sourcebillid", other.getPkValue(), "voucherid", voucher);
        DynamicObject journal = save("cas_bankjournal", "sourcebillid", voucher, "billno", "J1", "debitamount", dec("9"));
        // lone has no tracker row, so neither call finds a journal for it.
        AgentPayBillHelper.saveBankCheckFlag(lone);
        AgentPayBillHelper.saveBankCheckFlags(new DynamicObject[]{lone, bill, other});
        DynamicObject read = BusinessDataServiceHelper.loadSingle(journal.getPkValue(), "cas_bankjournal");
        // Both the flag and its tag take bill's T1; batchno gets a value while billno and
        // debitamount stay as saved.
        assertEquals("T1T1", read.getString("bankcheckflag") + read.getString("bankcheckflag_tag"));
        assertFalse(read.getString("batchno").isEmpty());
        assertEquals("J1" + dec("9"), read.getString("billno") + read.getBigDecimal("debitamount"));
    }

    @Test
    public void payeeBankAndNameFillEachOther() {
        // Bank A is the single enabled match, Bank B has two enabled matches, and Bank D is
        // disabled.
        Object a = save("bd_bebank", "name", "Bank A", "enable", true, "status", "C").getPkValue();
        save("bd_bebank", "name", "Bank B", "enable", true, "status", "C");
        save("bd_bebank", "name", "Bank B", "enable", true, "status", "C");
        save("bd_bebank", "name", "Bank D", "enable", false, "status", "C");
        DynamicObject bill = bill();
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entry");
        // The fourth row has no name but gets a bank id, testing the fill in the other direction.
        for (String name : new String[]{"Bank A", "Bank B", "Bank D", ""}) {
            rows.addNew().set("payeebankname", name);
        }
        rows.get(3).set("payeebank", a);
        AgentPayBillHelper.fillPayeeBankData(new DynamicObject[]{bill});
        assertEquals(a, rows.get(0).getDynamicObject("payeebank").getPkValue());
        // Duplicate names and disabled banks leave payeebank unset instead of picking one.
        assertNull(rows.get(1).get("payeebank"));
        assertNull(rows.get(2).get("payeebank"));
        assertEquals("Bank A", rows.get(3).getString("payeebankname"));
    }

    @Test
    public void entriesGetThePayStatus() {
        DynamicObject bill = bill();
        bill.getDynamicObjectCollection("entry").addNew();
        bill.getDynamicObjectCollection("entry").addNew();
        // Every entry gets the status, stored as the text TS; a null array is accepted and changes
        // nothing.
        AgentPayBillHelper.fillEntryPayStatus(new DynamicObject[]{bill}, BeBillStatusEnum.TS);
        AgentPayBillHelper.fillEntryPayStatus(null, BeBillStatusEnum.TF);
        assertEquals("TS", bill.getDynamicObjectCollection("entry").get(1).getString("paystatus"));
    }
}
