/*
 * Gathers the field keys of the cas_bankjournal entity and a few fixed values as constants;
 * extending JournalModel makes any static members that class declares reachable through this class
 * name too. Several names are aliases for one string, such as OPPUNIT, COLUMN_OPPCOMPANY and
 * OPP_UNIT, which all hold oppunit.
 */
package kd.fi.cas.consts;

public class BankJournalModel extends JournalModel {
    /**
     * The private constructor is the only one, so no instances can be created and no class outside
     * this one can extend it.
     */
    private BankJournalModel() { }

    public static final String ID = "id";
    public static final String ENTITY_NAME = "cas_bankjournal";
    /**
     * FORMID_BANKJOURNAL holds the same value as ENTITY_NAME, so either name gives the same key.
     */
    public static final String FORMID_BANKJOURNAL = "cas_bankjournal";
    public static final String COLUMN_SOURCEBILLTYPE = "sourcebilltype";
    public static final String COLUMN_SOURCEBILLNUMBER = "sourcebillnumber";
    public static final String COLUMN_BILLNO = "billno";
    public static final String COLUMN_VERIFYSTATUS = "verifystatus";
    public static final String COLUMN_SETTLETYPE = "settlementtype";
    public static final String COLUMN_SETTLENUMBER = "settlementnumber";
    public static final String COLUMN_SETTLEINFO = "settleinfo";
    public static final String COLUMN_BILLINFO = "billinfo";

    public static final String COLUMN_OPPACCOUNTBANK = "oppacctnumber";
    public static final String COLUMN_OPPBANK = "oppbank";
    public static final String COLUMN_OPPCOMPANY = "oppunit";
    /**
     * The value is the dotted path accountbank.id, not a single field key.
     */
    public static final String HEAD_ACCOUNTBANK_ID = "accountbank.id";

    public static final String COLUMN_BANK = "bank";
    public static final String COLUMN_LOCALAMOUNT = "localamount";
    public static final String BASECURRENCY = "basecurrency";
    public static final String DEBITAMOUNT = "debitamount";
    public static final String BOOKDATE = "bookdate";
    public static final String CREDITAMOUNT = "creditamount";
    public static final String SOURCEBILLID="sourcebillid";
    public static final String SOURCE_BILL_ENTRY_ID="sourcebillentryid";
    public static final String BILL_STATUS = "billstatus";
    public static final String OPPUNIT = "oppunit";
    public static final String OPPBANK = "oppbank";
    public static final String BANKCHECKFLAG = "bankcheckflag";
    /**
     * 银行对账状态
     */
    public static final String BANKCHECKFLAG_TAG = "bankcheckflag_tag";
    /** 是否下载对账单：1是，0否    ******/
    public static final String IS_DOWN_BANK_JOURNAL = "isdownbankjournal";

    /** 下载对账单互斥锁标识  ***/
    public static final String DOWN_BANK_JOURNAL="downbankjournal_mutex";

    /** 公司 ****/
    public static final String COMPANY="company";
    /** 开始期间 ****/
    public static final String START_PERIOD="startperiod";
    /** 开始日期 ****/
    public static final String BEGIN_DATE="begindate";
    /** 结束日期 ****/
    public static final String END_DATE="enddate";
    /** 交易日期 ****/
    public static final String TRADE_DATE="tracedate";
    /** 对方单位 ****/
    public static final String OPP_UNIT="oppunit";
    /** 对方账号 ****/
    public static final String OPP_ACCOUNT_NUMBER="oppacctnumber";
    /** 对方银行账号 ****/
    public static final String OPP_BANK_NUMBER="oppbanknumber";
    /** 对方银行 ****/
    public static final String OPP_BANK="oppbank";
    /** 银行对账标记 ****/
    public static final String BACK_CHECK_FLAG="bankcheckflag";
    /** 源单类型 ****/
    public static final String SOURCE_BILL_TYPE="sourcebilltype";
    /** 银企交易流水号 ****/
    public static final String BEI_TRANS_DETAIL="bei_transdetail";
    /** 业务单据编号 ****/
    public static final String BUSINESS_BILL_NUMBER="billno";
    public static final String DATA_SOURCE = "datasource";
    /** 批次号 ****/
    public static final String BATCH_NO="batchno";
    /** 交易类型：电子回单 ****/
    public static final String TRANSACTION_TYPE_JOURNAL = "5";

    /****** 是否下载成功，1是，0否   ******/
    public static final String IS_DOWNLOAD="0";

    public static final String SOURCE="source";

    /**
     * SOURCE_TYPE is a boxed Long, while TRANSACTION_TYPE_JOURNAL holds the String "5", so
     * Long.equals returns false between them because the types differ.
     */
    public static final Long SOURCE_TYPE=5L;

    /** 最大值*/
    public static final int MAX_COUNT=2000;
}
