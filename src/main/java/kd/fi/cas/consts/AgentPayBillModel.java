/*
 * Holds the field keys of the cas_agentpaybill entity, plus a few enumeration values, as public
 * static final constants so callers name keys instead of repeating literals. The class has no
 * methods and no mutable state; grouping comes only from the name prefixes HEAD_, ENTRY_ and E_.
 * Those prefixes belong to the Java names, not to the stored keys: HEAD_ values carry no prefix,
 * and ENTRY_ values mix e_-prefixed keys with plain ones, so raw data must be read by the value,
 * never by the constant name.
 */
package kd.fi.cas.consts;

/**
 * Every String field here is a compile-time constant, so the Java compiler inlines the value into
 * classes that use it, and a changed value only takes effect in those classes once they are
 * recompiled.
 */
public class AgentPayBillModel {
    /**
     * ENTITYNANME keeps its spelling as it stands; callers refer to it by exactly that name.
     */
    public static final String ENTITYNANME = "cas_agentpaybill";
    public static final String BILLNO = "billno";
    public static final String BILLSTATUS = "billstatus";
    public static final String BIZDATE = "bizdate";
    public static final String AUDITDATE = "auditdate";
    public static final String DESCRIPTION = "description";
    /**
     * PAYER holds "org", so code that uses PAYER reads the org key, not a key named payer.
     */
    public static final String PAYER = "org";
    public static final String PAYERACCTBANK = "payeracctbank";
    public static final String PAYERBANK = "payerbank";
    public static final String CURRENCY = "currency";
    public static final String PAYAMOUNT = "payamount";
    public static final String LOCALAMT = "localamt";
    public static final String SETTLETYPE = "settletype";
    /**
     * SETTLENUMBER and SETTLETNUMBER hold the same string "settletnumber", so either name
     * addresses the same key.
     */
    public static final String SETTLENUMBER = "settletnumber";
    public static final String EXCHANGERATE = "exchangerate";
    public static final String ACTPAYAMOUNT = "actpayamount";
    public static final String COUNT = "count";
    public static final String ACTCOUNT = "actcount";
    public static final String EXPECTDEALTIME = "expectdealtime";
    public static final String ISCOMMITBE = "iscommitbe";
    public static final String BASECURRENCY = "basecurrency";
    public static final String BANKBALANCE = "bankbalance";
    public static final String BILLTYPE = "billtype";
    public static final String SOURCE = "source";
    public static final String PAYTIME = "paytime";
    public static final String BANKCHECKFLAG = "bankcheckflag";
    public static final String BANKAGENTSTATUS = "bankagentpaystatus";
    public static final String BATCHSEQID = "batchseqid";
    public static final String CASHIER = "cashier";
    public static final String MATCHRESULT = "matchresult";
    public static final String MATCHFLAG = "matchflag";
    public static final String PAYMENT_TYPE = "paymenttype";
    public static final String PAYEE_TYPE = "payeetype";

    public static final String SOURCE_BILL_TYPE = "sourcebilltype";
    public static final String HEAD_BUSINESSTYPE = "businesstype";
    public static final String COMMITBETIME = "commitbetime";
    public static final String ISREPULSED = "isrepulsed";
    public static final String SETTLETNUMBER = "settletnumber";
    public static final String SOURCEBILLNUMBER = "sourcebillnumber";
    public static final String ACCOUNTCASH = "accountcash";
    public static final String DELEGORG = "delegorg";
    public static final String APPLYORG = "applyorg";
    /**
     * The HEAD_ part exists only in the Java name; the stored key is netbankacct, with no prefix.
     */
    public static final String HEAD_NETBANKACCT = "netbankacct";
    public static final String HEAD_PAYMENTCHANNEL = "paymentchannel";
    public static final String ISAGENCYPERSONPAY = "isagencypersonpay";
    public static final String ISPERSONPAY = "ispersonpay";
    public static final String ISENCRYPTION = "isencryption";
    /**
     * ENTRY holds the key "entry" itself; the ENTRY_ constants after it mix values with an e_
     * prefix, such as e_seq, and values without, such as payee.
     */
    public static final String ENTRY = "entry";
    public static final String ENTRY_SEQ = "e_seq";
    public static final String ENTRY_PAYEENAME = "payeename";
    public static final String ENTRY_PAYEE = "payee";
    public static final String ENTRY_PAYEEACCTBANK = "payeeacctbank";
    /**
     * encryptpayeeacctbank is a key of its own, separate from payeeacctbank held by
     * ENTRY_PAYEEACCTBANK; writing one leaves the other unchanged.
     */
    public static final String ENTRY_ENCRYPTPAYEEACCTBANK = "encryptpayeeacctbank";
    public static final String ENTRY_PAYEEBANK = "payeebank";
    public static final String ENTRY_BANK_NAME = "payeebankname";
    /**
     * The entry amount has three separate keys, e_amount, e_amount2 and e_encryptamount, and the
     * local amount repeats the pattern with e_localamt, e_localamt2 and e_encryptlocalamt; each is
     * set independently.
     */
    public static final String ENTRY_AMOUNT = "e_amount";
    public static final String ENTRY_ASTERISKAMOUNT = "e_amount2";
    public static final String ENTRY_ENCRYPTAMOUNT = "e_encryptamount";
    public static final String ENTRY_LOCALAMOUNT = "e_localamt";
    public static final String ENTRY_ASTERISKLOCALAMOUNT = "e_localamt2";
    public static final String ENTRY_ENCRYPTLOCALAMOUNT = "e_encryptlocalamt";
    public static final String ENTRY_PAYEEBANKNUM = "payeebanknumber";
    public static final String ENTRY_FUNDFLOWITEM = "e_fundflowitem";
    public static final String ENTRY_REMARK = "e_remark";
    public static final String ENTRY_BANKRETURNMSG = "bankreturnmsg";
    public static final String ENTRY_ISSUCCESS =  "e_issuccess";
    public static final String ENTRY_MATCHFLAG = "entrymatchflag";
    public static final String ENTRY_PROVINCE =  "recprovince";
    public static final String ENTRY_CITY =  "reccity";
    /**
     * Its value sourcebillid differs from HEAD_SOURCEBILLID's hsourcebillid, and the same h prefix
     * separates HEAD_SOURCEENTRYID from ENTRY_SOURCEENTRYID, so head and entry keys never collide.
     */
    public static final String ENTRY_SOURCEBILLID =  "sourcebillid";
    public static final String ENTRY_SOURCEENTRYID = "sourceentryid";
    public static final String ENTRY_ISREPAID = "e_isrepaid";
    public static final String ENTRY_ISREFUND = "e_isrefund";
    public static final String ENTRY_IMPORTPAYEETYPE = "importpayeetype";
    public static final String ENTRY_PAYTIME = "e_paytime";
    /**
     * E_MATCHRESULT uses a shorter name prefix than the other entry constants, but its value
     * e_matchresult follows the e_ style and stays distinct from MATCHRESULT's matchresult.
     */
    public static final String E_MATCHRESULT = "e_matchresult";
    public static final String ENTRY_CERTTYPE = "certtype";
    public static final String ENTRY_CERTNUM = "certnum";

    // 组织间结算相关业务处理
    /**
     * 是否多币种企业间付款
     */
    public static final String HEAD_ISDIFFCUR = "isdiffcur";
    /**
     * 对方账号币种
     */
    public static final String HEAD_DPCURRENCY = "dpcurrency";
    /**
     * 企业间牌价
     */
    public static final String HEAD_DPEXCHANGERATE = "dpexchangerate";
    /**
     * 对方实付金额
     */
    public static final String HEAD_DPAMT = "dpamt";
    /**
     * 对方实付本位币
     */
    public static final String HEAD_DPLOCALAMT = "dplocalamt";
    /**
     * 约定汇率
     */
    public static final String HEAD_AGREEDRATE = "agreedrate";
    /**
     * 外汇损益金额
     */
    public static final String HEAD_LOSSAMT = "lossamt";
    /**
     * 付款费用承担者
     */
    public static final String HEAD_FEEPAYER = "feepayer";
    /**
     * 付款费用承担者 支付账户
     */
    public static final String HEAD_FEEACTBANK = "feeactbank";
    /**
     * 付款费用币种
     */
    public static final String HEAD_FEECURRENCY = "feecurrency";
    /**
     * 费用承担方匹配结果
     */
    public static final String HEAD_MATCHHITINFO = "matchhitinfo";
    /**
     * 付款费用金额
     */
    public static final String HEAD_FEE = "fee";
    /**
     * ENTRY_FEE, ENTRY_DPAMT and ENTRY_DPLOCALAMT mirror HEAD_FEE, HEAD_DPAMT and HEAD_DPLOCALAMT;
     * the entry values differ from the head values only by the e_ prefix.
     */
    public static final String ENTRY_FEE = "e_fee";
    public static final String ENTRY_DPAMT = "e_dpamt";
    public static final String ENTRY_DPLOCALAMT = "e_dplocalamt";

    /**
     * 是否跨境支付
     */
    public static final String HEAD_ISCROSSPAY = "iscrosspay";
    /**
     * 跨境交易类型
     */
    public static final String HEAD_CROSSTRANTYPE = "crosstrantype";
    /**
     * 贸易合同
     */
    public static final String HEAD_CONTRACTNO = "contractno";
    public static final String HEAD_SERLEVEL = "serlevel";
    /**
     * 附言
     */
    public static final String HEAD_INSTRUCTMSG = "instructmsg";
    /**
     * 中转行
     */
    public static final String HEAD_PAYPROXYBANK = "payproxybank";
    /**
     * 付款人国家地区
     */
    public static final String HEAD_PAYCOUNTRY = "paycountry";
    /**
     * 收款人国家地区
     */
    public static final String ENTRY_RECCOUNTRY = "reccountry";
    /**
     * 收款人邮箱
     */
    public static final String ENTRY_RECEMAIL = "recemail";
    /**
     * 收款行地址
     */
    public static final String ENTRY_RECBANKADDRESS = "recbankaddress";
    /**
     * 收款人地址
     */
    public static final String ENTRY_RECADDRESS = "recaddress";
    /**
     * 收款行SWIFT代码
     */
    public static final String ENTRY_RECSWIFTCODE = "recswiftcode";
    /**
     * 收款行路径代码
     */
    public static final String ENTRY_RECROUTINGNUM = "recroutingnum";
    /**
     * 收款行其他代码
     */
    public static final String ENTRY_RECOTHERCODE = "recothercode";
    /**
     * 审批参数快照
     */
    public static final String ENTRY_AUDITPARAM = "auditparam";
    /**
     * 交易类型
     */
    public static final String ENTRY_TRANSTYPE = "transtype";
    /**
     * 汇款方式
     */
    public static final String ENTRY_PAYMETHOD = "paymethod";
    /**
     * ENTRY_CHECKTYPE's value checktype has no e_ prefix, like ENTRY_TRANSTYPE, ENTRY_PAYMETHOD
     * and ENTRY_SENDWAY around it.
     */
    public static final String ENTRY_CHECKTYPE = "checktype";
    /**
     * 收款通知方式
     */
    public static final String ENTRY_SENDWAY = "sendway";
    /**
     * 结算用途
     */
    public static final String ENTRY_CHECKUSE = "checkuse";
    /**
     * 支付状态
     */
    public static final String ENTRY_PAYSTATUS = "paystatus";

    /**
     * 结算管理方式
     */
    public static final String HEAD_SETTLEMENTMETHOD = "settlementmethod";

    /**
     * 手机号
     */
    public static final String HEAD_MOBILE = "mobile";
    /**
     * 申请人ID
     */
    public static final String HEAD_APPLYID = "applyid";
    /**
     * 申请人
     */
    public static final String HEAD_APPLYNAME = "applyname";
    /**
     * 申请人电话
     */
    public static final String HEAD_APPLYPHONE = "applyphone";

    public static final String HEAD_CREATETIME = "createtime";
    /**
     * 银行对账标识
     */
    public static final String ENTRY_BANKCHECKFLAG = "e_bankcheckflag";
    /**
     * 单头下推出纳付款单
     */
    public static final String HEAD_ISHEADPUSH = "isheadpush";
    /**
     * 用来记录所有来源单据的单据id
     */
    public static final String HEAD_SOURCEBILLID = "hsourcebillid";
    /**
     * 用来记录所有来源单据的单据分录id
     */
    public static final String HEAD_SOURCEENTRYID = "hsourceentryid";
    /**
     * 用来记录所有来源单据的单据分录(单据分录编号)
     */
    public static final String HEAD_SOURCEENTRY = "hsourceentry";

    /**
     * 退款单id
     */
    public  static final String ENTRY_REFUNDBILLID = "refundbillid";
    /**
     * 退票标识
     */
    public  static final String ENTRY_REFUNDTYPR = "refundtype";
    /**
     * 付款企业间牌价
     */
    public  static final String HEAD_PAYQUOTATION = "payquotation";
    /**
     * 收款企业间牌价
     */
    public  static final String HEAD_DPPAYQUOTATION = "dppayquotation";
    /**
     * HEAD_AGREEDQUOTATION completes the three quotation keys with HEAD_PAYQUOTATION and
     * HEAD_DPPAYQUOTATION; it is separate from HEAD_AGREEDRATE, which holds agreedrate.
     */
    public  static final String HEAD_AGREEDQUOTATION = "agreedquotation";

    /**
     * ENUM_NEW, ENUM_IMPORT and ENUM_BOTP are strings; ENUM_BOTP is upper case while the other two
     * are lower case, and String.equals is case-sensitive, so exact case matters when matching
     * them.
     */
    public static final String ENUM_NEW = "new";
    public static final String ENUM_IMPORT = "import";
    public static final String ENUM_BOTP = "BOTP";
    /**
     * ENUM_SALARY and ENUM_FEE are long literals, not strings, so they match only numeric values
     * such as a long id; comparing them with a String through equals is always false.
     */
    public static final long ENUM_SALARY = 343121063871251456L;
    public static final long ENUM_FEE = 343122285806233600L;

    public static final String HEAD_PAYMENTTERM = "paymentterm";
    public static final String HEAD_PAYMENTFPS = "paymentfps";

    /**
     * These header keys, like HEAD_ENTRUST_AMT below, hold plain values with no prefix, matching
     * the rest of the header constants.
     */
    public static final String HEAD_PAYMENTAREACODE = "paymentareacode";
    public static final String HEAD_INFORMRECEMAIL = "informrecemail";
    public static final String HEAD_INFORPAYMENT = "inforpayment";
    public static final String HEAD_REPULSEDREASON = "repulsedreason";
    /**
     * 委托金额
     */
    public static final String HEAD_ENTRUST_AMT="entrustamt";
}
