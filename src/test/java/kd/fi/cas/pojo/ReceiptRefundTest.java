/*
 * Checks how a refund record is filled from a queried pay bill, transfer bill or agent pay bill
 * row, based on the bill type passed in. Pay bills map their bank, payee and amount fields
 * straight across. Agent pay bills take the entry's payee and decode its stored amount unless the
 * bill is marked encrypted.
 */
package kd.fi.cas.pojo;

import static kd.fi.cas.helper.AgentPayBillHelperTest.obj;
import static kd.fi.cas.helper.AgentPayBillHelperTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.stub.Store;
import kd.fi.cas.helper.AgentPayBillHelper;
import kd.fi.cas.helper.RefundHelper;

public class ReceiptRefundTest {

    /**
     * Queries the selected fields of the row with the given id; get(0) throws if no row has that
     * id.
     */
    private static DynamicObject row(String entity, String select, Object id) {
        return QueryServiceHelper.query(entity, select, new QFilter("id", "=", id).toArray()).get(0);
    }

    @Test
    public void refundFromPayOrTransferBill() {
        Date day = new Date();
        // The payee bank is saved as a separate row so that the refund can read the payee bank as
        // its name.
        Object bank = save("bd_bebank", "name", "Bank A").getPkValue();
        long currency = Store.nextId();
        Object pay = save("cas_paybill", "billno", "P1", "payeracctbank", save("bd_accountbanks", "bankaccountnumber", "6222").getPkValue(),
                "dpcurrency", currency, "dpamt", BigDecimal.TEN, "payeename", "Ann", "usage", "rent", "payeebank", bank,
                "recaccbankname", "Ann Ltd", "bizdate", day, "paymentchannel", "bei").getPkValue();
        // The payer account bank maps to the account number, payeename to payee, recaccbankname to
        // payee real name, and payeebank to its name; dpcurrency and dpamt become the currency and
        // payment amount.
        ReceiptRefund refund = new ReceiptRefund(row("cas_paybill", RefundHelper.PAYBILL_SELECT_PROPERTIES, pay), "cas_paybill");
        assertEquals(Arrays.asList(pay, "cas_paybill", "P1", "6222", currency, BigDecimal.TEN, "Ann", "rent", "Ann Ltd", "Bank A", day, "bei"),
                Arrays.asList(refund.getId(), refund.getBillType(), refund.getBillNo(), refund.getPayerAccountBank(), refund.getCurrency(),
                        refund.getPaymentAmt(), refund.getPayee(), refund.getUsage(), refund.getPayeerealname(), refund.getPayeebank(),
                        refund.getBizdate(), refund.getPaymentchannel()));
        Object transfer = save("ifm_transhandlebill", "payeracctbank", save("am_accountbank", "number", "IN-1").getPkValue(),
                "currency", currency, "actpayamt", BigDecimal.ONE).getPkValue();
        // For a transfer bill, the type goes to the target bill type, the payer bank is read from
        // its number, and actpayamt becomes the payment amount.
        refund = new ReceiptRefund(row("ifm_transhandlebill", "id,payeracctbank.number,currency.id,actpayamt", transfer), "ifm_transhandlebill");
        assertEquals(Arrays.asList("ifm_transhandlebill", "IN-1", currency, BigDecimal.ONE),
                Arrays.asList(refund.getTargetBillType(), refund.getPayerAccountBank(), refund.getCurrency(), refund.getPaymentAmt()));
        // A pay bill row passed with the type cas_recbill fills nothing: id stays 0, and bill type
        // and amount stay null.
        refund = new ReceiptRefund(row("cas_paybill", RefundHelper.PAYBILL_SELECT_PROPERTIES, pay), "cas_recbill");
        assertEquals(Arrays.asList(0L, null, null), Arrays.asList(refund.getId(), refund.getBillType(), refund.getPaymentAmt()));
    }

    @Test
    public void refundFromAgentEntry() {
        DynamicObject bill = obj("cas_agentpaybill", "billno", "A1");
        DynamicObject entry = bill.getDynamicObjectCollection("entry").addNew();
        entry.set("payeename", "Bob");
        entry.set("payeebankname", "Bank B");
        // The amount is stored encoded, and the refund decodes it back as 8.500000, with six
        // decimal places.
        entry.set("e_encryptamount", AgentPayBillHelper.encodeAmount(new BigDecimal("8.5")));
        save(bill);
        ReceiptRefund refund = new ReceiptRefund(row("cas_agentpaybill", RefundHelper.AGENTPAYBILL_SELECT_PROPERTIES, bill.getPkValue()));
        // payeename fills both payee and payee real name, and the entry id comes from the entry
        // row.
        assertEquals(Arrays.asList(bill.getPkValue(), entry.getPkValue(), "cas_agentpaybill", new BigDecimal("8.500000"), "Bob", "Bob", "Bank B"),
                Arrays.asList(refund.getId(), refund.getEntryid(), refund.getBillType(), refund.getPaymentAmt(), refund.getPayee(),
                        refund.getPayeerealname(), refund.getPayeebank()));
        // Once the bill is marked encrypted, the refund leaves the amount null.
        bill.set("isencryption", true);
        save(bill);
        assertNull(new ReceiptRefund(row("cas_agentpaybill", RefundHelper.AGENTPAYBILL_SELECT_PROPERTIES, bill.getPkValue())).getPaymentAmt());
    }
}
