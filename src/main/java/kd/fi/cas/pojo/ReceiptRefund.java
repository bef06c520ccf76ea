/*
 * Carries the data needed to refund a returned payment, built from one of three bill kinds: a pay
 * bill, an internal transfer bill, or one entry row of an agent pay bill. Each constructor maps
 * that bill's own property paths onto the same fields. Each also sets both targetBillType and
 * billType to the bill's entity name, so later handling can tell refunds apart by kind. The
 * twelve-argument constructor, the no-argument constructor and the setters let callers fill fields
 * directly.
 */
package kd.fi.cas.pojo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.cas.helper.AgentPayBillHelper;

public class ReceiptRefund implements Serializable {

    /**
     * Primary key of the bill the refund refers to.
     */
    private long id;

    /**
     * Entity name of the bill the refund writes back to; the DynamicObject constructors set it
     * equal to billType.
     */
    private String targetBillType;

    private String billNo;

    private String payerAccountBank;

    /**
     * Currency primary key read from a currency reference's id, not a currency code.
     */
    private long currency;

    /**
     * Amount to refund, which is null when built from an encrypted agent pay bill.
     */
    private BigDecimal paymentAmt;

    private String payee;

    private String payeeBankNum;

    private String description;

    private String usage;

    private String sourceBillType;

    private String billType;//单据类型，cas_paybill-付款单，cas_agentpaybill-代发工资单，ifm_transhandlebill-内部交易转账单，为了方便退票区分单据类型

    /**
     * Set only by the agent pay bill constructor, from entry.id; the other constructors leave it
     * null.
     */
    private Long entryid;//回写单据时，指定回写单据中明细的id

    private String payeerealname; //收款单位开户名

    private String payeebank; //收款单位开户银行

    private Date bizdate; //业务日期

    private Long settletype; //结算方式id

    private String paymentchannel; //支付渠道


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTargetBillType() {
        return targetBillType;
    }

    public void setTargetBillType(String targetBillType) {
        this.targetBillType = targetBillType;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getPayerAccountBank() {
        return payerAccountBank;
    }

    public void setPayerAccountBank(String payerAccountBank) {
        this.payerAccountBank = payerAccountBank;
    }

    public long getCurrency() {
        return currency;
    }

    public void setCurrency(long currency) {
        this.currency = currency;
    }

    public BigDecimal getPaymentAmt() {
        return paymentAmt;
    }

    public void setPaymentAmt(BigDecimal paymentAmt) {
        this.paymentAmt = paymentAmt;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getPayeeBankNum() {
        return payeeBankNum;
    }

    public void setPayeeBankNum(String payeeBankNum) {
        this.payeeBankNum = payeeBankNum;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getSourceBillType() {
        return sourceBillType;
    }

    public void setSourceBillType(String sourceBillType) {
        this.sourceBillType = sourceBillType;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public Long getEntryid() {
        return entryid;
    }

    public void setEntryid(Long entryid) {
        this.entryid = entryid;
    }

    public String getPayeerealname() {
        return payeerealname;
    }

    public void setPayeerealname(String payeerealname) {
        this.payeerealname = payeerealname;
    }

    public String getPayeebank() {
        return payeebank;
    }

    public void setPayeebank(String payeebank) {
        this.payeebank = payeebank;
    }

    public Date getBizdate() {
        return bizdate;
    }

    public void setBizdate(Date bizdate) {
        this.bizdate = bizdate;
    }

    public Long getSettletype() {
        return settletype;
    }

    public void setSettletype(Long settletype) {
        this.settletype = settletype;
    }

    public String getPaymentchannel() {
        return paymentchannel;
    }

    public void setPaymentchannel(String paymentchannel) {
        this.paymentchannel = paymentchannel;
    }

    /**
     * Fills the twelve core fields only. entryid, payeerealname, payeebank, bizdate, settletype
     * and paymentchannel stay null until their setters are called.
     */
    public ReceiptRefund(long id, String targetBillType, String billNo, String payerAccountBank, long currency, BigDecimal paymentAmt, String payee, String payeeBankNum, String description, String usage, String sourceBillType, String billType) {
        this.id = id;
        this.targetBillType = targetBillType;
        this.billNo = billNo;
        this.payerAccountBank = payerAccountBank;
        this.currency = currency;
        this.paymentAmt = paymentAmt;
        this.payee = payee;
        this.payeeBankNum = payeeBankNum;
        this.description = description;
        this.usage = usage;
        this.sourceBillType = sourceBillType;
        this.billType = billType;
    }

    /**
     * Chooses a mapping by entityType. Any name other than cas_paybill or ifm_transhandlebill
     * leaves every field at its default of 0 or null, so callers must pass one of those two names.
     */
    public ReceiptRefund(DynamicObject payBillOrIfmTransBill, String entityType) {
        if ("cas_paybill".equals(entityType)) {
            this.id = payBillOrIfmTransBill.getLong("id");
            this.targetBillType = "cas_paybill";
            this.billNo = payBillOrIfmTransBill.getString("billno");
            // Pay bills read the payer account through payeracctbank.bankaccountnumber, the
            // currency from dpcurrency and the amount from dpamt.
            this.payerAccountBank = payBillOrIfmTransBill.getString("payeracctbank.bankaccountnumber");
            this.currency = payBillOrIfmTransBill.getLong("dpcurrency.id");
            this.paymentAmt = payBillOrIfmTransBill.getBigDecimal("dpamt");
            this.payee = payBillOrIfmTransBill.getString("payeename");
            this.payeeBankNum = payBillOrIfmTransBill.getString("payeebanknum");
            this.description = payBillOrIfmTransBill.getString("description");
            this.usage = payBillOrIfmTransBill.getString("usage");
            this.sourceBillType = payBillOrIfmTransBill.getString("sourcebilltype");
            this.billType = "cas_paybill";
            this.payeerealname = payBillOrIfmTransBill.getString("recaccbankname");
            this.payeebank = payBillOrIfmTransBill.getString("payeebank.name");
            this.bizdate = payBillOrIfmTransBill.getDate("bizdate");
            this.settletype = payBillOrIfmTransBill.getLong("settletype.id");
            this.paymentchannel = payBillOrIfmTransBill.getString("paymentchannel");
        } else if ("ifm_transhandlebill".equals(entityType)) {
            this.id = payBillOrIfmTransBill.getLong("id");
            this.targetBillType = "ifm_transhandlebill";
            this.billNo = payBillOrIfmTransBill.getString("billno");
            // Transfer bills differ in three paths: the account comes from payeracctbank.number,
            // the currency from currency and the amount from actpayamt. Every other field is read
            // the same way as for pay bills.
            this.payerAccountBank = payBillOrIfmTransBill.getString("payeracctbank.number");
            this.currency = payBillOrIfmTransBill.getLong("currency.id");
            this.paymentAmt = payBillOrIfmTransBill.getBigDecimal("actpayamt");
            this.payee = payBillOrIfmTransBill.getString("payeename");
            this.payeeBankNum = payBillOrIfmTransBill.getString("payeebanknum");
            this.description = payBillOrIfmTransBill.getString("description");
            this.usage = payBillOrIfmTransBill.getString("usage");
            this.sourceBillType = payBillOrIfmTransBill.getString("sourcebilltype");
            this.billType = "ifm_transhandlebill";
            this.payeerealname = payBillOrIfmTransBill.getString("recaccbankname");
            this.payeebank = payBillOrIfmTransBill.getString("payeebank.name");
            this.bizdate = payBillOrIfmTransBill.getDate("bizdate");
            this.settletype = payBillOrIfmTransBill.getLong("settletype.id");
            this.paymentchannel = payBillOrIfmTransBill.getString("paymentchannel");
        }
    }

    /**
     * Expects a row flattened to a single agent entry, since the payee, account, remark, amount
     * and entryid come from entry.* paths. Each entry therefore gives its own refund, told apart
     * by entryid when the bill is written back.
     */
    public ReceiptRefund(DynamicObject agentBill) {
        this.id = agentBill.getLong("id");
        this.targetBillType = "cas_agentpaybill";
        this.billNo = agentBill.getString("billno");
        this.payerAccountBank = agentBill.getString("payeracctbank.bankaccountnumber");
        this.currency = agentBill.getLong("currency.id");
        BigDecimal payAmt = AgentPayBillHelper.decodeAmount(agentBill.getString("entry.e_encryptamount"));
        // The entry amount is decoded first and then replaced with null when isencryption is true,
        // so a refund built from an encrypted bill carries no amount whatever decoding returned.
        if (agentBill.getBoolean("isencryption")) {
            payAmt = null;
        }
        this.paymentAmt = payAmt;
        this.payee = agentBill.getString("entry.payeename");
        this.payeeBankNum = agentBill.getString("entry.payeeacctbank");
        this.description = agentBill.getString("description");
        this.usage = agentBill.getString("entry.e_remark");
        this.sourceBillType = agentBill.getString("sourcebilltype");
        this.billType = "cas_agentpaybill";
        this.entryid = agentBill.getLong("entry.id");
        // The account name reuses entry.payeename, so payee and payeerealname hold the same value
        // for agent bills.
        this.payeerealname = agentBill.getString("entry.payeename");
        // The bank name comes from the entry, not from a payeebank reference as in the other
        // constructor.
        this.payeebank = agentBill.getString("entry.payeebankname");
        this.bizdate = agentBill.getDate("bizdate");
        this.settletype = agentBill.getLong("settletype.id");
        this.paymentchannel = agentBill.getString("paymentchannel");
    }

    /**
     * Leaves every field at its default (0 or null), to be filled through the setters.
     */
    public ReceiptRefund() {
    }
}
