/*
 * Holds the string keys of a payment bill's toolbar buttons, header fields and entry fields, plus
 * a few arrays of allowed codes, all as static constants. There are no methods and no state; other
 * code uses these keys to address controls and fields. Header keys are bare names, entry keys
 * mostly carry an 'e_' prefix, and several keys are spelled differently from their constant names,
 * so copy the constant rather than retyping the name. String constants set from literals are
 * inlined into the classes that read them, so changing a value takes effect only after those
 * callers are recompiled. The class is marked @SdkDeprecated and extends BillDataModel.
 */
package kd.fi.cas.consts;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 付款单
 *
 */
@SdkDeprecated
public class PaymentBillModel extends BillDataModel {

    /* ====================页面====================start */
    // toolbarap
    public static final String BAR_NEW = "bar_new";
    /**
     * Toolbar keys share the 'bar_' prefix, which keeps them apart from the separate button key
     * 'submit' declared near the end of the class.
     */
    public static final String BAR_SAVE = "bar_save";
    public static final String BAR_SUBMIT = "bar_submit";
    public static final String BAR_UNSUBMIT = "bar_unsubmit";
    public static final String BAR_SUBMITANDNEW = "bar_submitandnew";
    public static final String BAR_DEL = "bar_del";
    public static final String BAR_PRINT = "bar_print";
    public static final String BAR_AUDIT = "bar_audit";
    public static final String BAR_UNAUDIT = "bar_unaudit";
    public static final String BAR_PAY = "bar_pay";
    public static final String BAR_CANCELPAY = "bar_cancelpay";
    /**
     * The pre-submit check is its own key, not 'bar_submit', so a handler keyed on BAR_SUBMIT does
     * not run for it.
     */
    public static final String BAR_BEFORESUBMIT = "bar_beforesubmit"; // 提交前校验
    public static final String BAR_COMMITBE = "bar_commitbe"; // 提交银企联
    // head
    public static final String HEAD_BIZDATE = "bizdate";
    public static final String HEAD_PAYMENTTYPE = "paymenttype";
    public static final String HEAD_PAYEETYPE = "payeetype";
    public static final String DRAFTAMTTOTAL = "draftamttotal";
    /**
     * Five allowed payee type values in a fixed order; final fixes only the array reference, not
     * its elements.
     */
    public static final String[] ENUMS_PAYEETYPE = new String[]{"bos_org", "bd_supplier", "bd_customer", "bos_user", "other"};
    public static final String HEAD_DESCRIPTION = "description";
    public static final String HEAD_FUNDFLOWITEM = "fundflowitem";
    public static final String HEAD_PAYMENTMODE = "paymentmode";
    /**
     * Both payment mode values are upper case, unlike the lowercase values in ENUMS_PAYEETYPE, and
     * matching must keep that case.
     */
    public static final String[] ENUMS_PAYMENTMODE = new String[]{"CASH", "CREDIT"};
    public static final String HEAD_BILLTYPE = "billtype";// 业务类型
    /**
     * The header paid amount is 'actpayamt', while the entry paid amount is ENTRY_ACTAMT
     * ('e_actamt'); these are two separate fields.
     */
    public static final String HEAD_ACTPAYAMT = "actpayamt";// 付款金额
    /**
     * The six exchange keys from here to HEAD_EXRATETABLE belong together; note that the header
     * local amount 'localamt' and the entry key 'e_localamt' differ only by the prefix.
     */
    public static final String HEAD_CURRENCY = "currency";// 汇兑相关-原币币别
    public static final String HEAD_BASECURRENCY = "basecurrency";// 汇兑相关-本位币别
    public static final String HEAD_LOCALAMT = "localamt";// 汇兑相关-本位币金额
    public static final String HEAD_EXCHANGERATE = "exchangerate";// 汇兑相关-折算汇率
    public static final String HEAD_EXRATEDATE = "exratedate";// 汇兑相关-指定汇率日期
    public static final String HEAD_EXRATETABLE = "exratetable";// 汇兑相关-汇率表

    /**
     * Its key 'payeracctcash' pairs by spelling with 'payeracctbank' of HEAD_PAYERACCTBANK, but
     * the constant lacks the HEAD_ prefix, so search for it as ACCOUNTCASH.
     */
    public static final String ACCOUNTCASH = "payeracctcash";
    public static final String HEAD_SETTLETYPE = "settletype";
    /**
     * The key is 'settletnumber', which is not spelled like the constant name, so searching field
     * metadata for 'settlenumber' will not find it.
     */
    public static final String HEAD_SETTLENUMBER = "settletnumber";// 结算号
    public static final String HEAD_USAGE = "usage";

    public static final String HEAD_PAYEENAME = "payeename";
    public static final String HEAD_PAYEEBANKNUM = "payeebanknum";// 账号
    public static final String HEAD_RECACCBANKNAME = "recaccbankname";// 开户行
    public static final String HEAD_ITEMPAYEE = "itempayee";// 收款单位
    public static final String HEAD_PAYEEBANK = "payeebank";// 收款开户行
    public static final String HEAD_PAYEEBANKNAME = "payeebankname";// 收款开户行名称
    public static final String HEAD_RECBANKNUMBER = "recbanknumber";// 支行联行号
    public static final String HEAD_RECCOUNTRY = "reccountry";// 收方国家
    public static final String HEAD_PAYERACCTBANK = "payeracctbank";// 付方银行账户
    public static final String HEAD_PAYERBANK = "payerbank";// 付方开户行
    public static final String HEAD_PAYEEFORMID = "payeeformid";// 收款人类型
    /**
     * The constant has no HEAD_ prefix, although its key 'expectdate' is a bare name in the header
     * style.
     */
    public static final String EXPECTDATE = "expectdate";
    public static final String HEAD_PAYEE = "payee";// 收款人
    public static final String HEAD_SOURCETYPE = "sourcetype";
    /**
     * Eighteen allowed source type codes; all are upper case except the last, 'pmct', which
     * case-sensitive matching must keep in lower case.
     */
    public static final String[] ENUMS_SOURCETYPE = new String[]{"CAS", "AP", "AR", "ER", "BE", "PM", "FCA",
            "CFM", "FR", "IFM", "OM", "CIM", "FS", "LC", "TM", "CDM", "FL", "pmct"};

    /**
     * The header pair of source bill type and id; the entry has its own 'e_'-prefixed source keys,
     * ENTRY_SOURCEBILLID and ENTRY_SOURCEBILLENTRYID.
     */
    public static final String HEAD_SOURCEBILLTYPE = "sourcebilltype";
    public static final String HEAD_SOURCEBILLID = "sourcebillid"; // 源单Id
    public static final String HEAD_CASHIER = "cashier";// 出纳
    /**
     * 付款日期
     */

    public static final String HEAD_PAYDATE = "paydate";
    public static final String HEAD_ENTRANCE = "entrance";
    /**
     * Seven allowed entrance values in a fixed order; 'AP' also appears in ENUMS_SOURCETYPE, but
     * the two arrays are independent lists.
     */
    public static final String[] ENUMS_ENTRANCE = new String[]{"AP", "ER", "OTR", "SYN", "SPAN", "CASH", "DCEP"};
    public static final String HEAD_PAYEEACCFORMID = "payeeaccformid";// 收款账户类型
    public static final String HEAD_PAYEEACCTBANK = "payeeacctbank";// 收款银行账户
    public static final String HEAD_PAYEEACCTCASH = "payeeacctcash";// 收款现金账户
    public static final String HEAD_RECPROVINCE = "recprovince";// 省
    public static final String HEAD_RECCITY = "reccity"; // 市
    /**
     * A header flag key, separate from the toolbar key BAR_COMMITBE ('bar_commitbe').
     */
    public static final String HEAD_ISCOMMITBE = "iscommitbe";// 是否提交银企联
    public static final String HEAD_BATCHSEQID = "batchseqid";// 流水号(用于标识本次批量操作)
    public static final String HEAD_DETAILSEQID = "detailseqid";// 流水号(用于银企联查询)
    public static final String HEAD_BANKPAYINGID = "bankpayingid";// 银行业务编号
    public static final String HEAD_COMMITBETIME = "commitbetime"; // 银企联处理时间
    public static final String HEAD_BANKPAYSTATUS = "bankpaystatus";// 银行处理状态
    /**
     * Seven bank status codes. Unlike the other arrays this one is protected, so only this package
     * and subclasses can reach it. ManualMatchModel.AGENT_ENTRY_PAY_PAYSTATUS holds six of these
     * seven codes, all except 'TF'.
     */
    protected static final String[] ENUMS_BANKPAYSTATUS = new String[]{"OP", "OS", 
            "BP", "TS", "TF", "NC", "OF"};
    public static final String HEAD_BANKRETURNMSG = "bankreturnmsg"; // 银行返回信息
    /**
     * Separate from HEAD_BANKCHECKFLAG_TAG ('bankcheckflag_tag'), the key used for queries; the
     * two share a stem but are different strings.
     */
    public static final String HEAD_BANKCHECKFLAG = "bankcheckflag"; // 银行对帐标识
    public static final String HEAD_ISVOUCHER = "isvoucher"; // 是否生成凭证
    public static final String HEAD_TAXRATE = "taxrate"; // 税率
    public static final String HEAD_TAXAMT = "taxamt";  //税额
    /**
     * 'entry' is the key of the entry collection; the 'e_'-prefixed ENTRY_ constants below name
     * fields within it.
     */
    public static final String ENTRY = "entry";
    public static final String CAS_DRAFTINFO = "cas_draftinfo";
    public static final String DRAFTBILLINFO = "draftbillinfo";
    public static final String TRANSAMOUNT = "transamount";
    public static final String PAYBILLCURRENCY = "paybillcurrency";
    public static final String DRAFTBILLLOGID = "draftbilllogid";
    public static final String LOGIDS = "logids";
    public static final String HEAD_NETBANKACCT = "netbankacct";    //电票账户
    public static final String HEAD_PAYMENTCHANNEL = "paymentchannel";  //支付渠道
    public static final String HEAD_ISPERSONPAY = "ispersonpay"; //是否个人付费

    // entry 分录
    public static final String ENTRY_PAYABLEAMT = "e_payableamt"; // 应付金额
    /**
     * The key is 'e_payablelocamt', with 'loc' before 'amt', which is the reverse of the order in
     * the constant name.
     */
    public static final String ENTRY_PAYABLEAMTLOC = "e_payablelocamt"; // 应付金额本位币
    public static final String ENTRY_MATERIAL = "e_material"; // 物料
    public static final String ENTRY_DISCOUNTAMT = "e_discountamt"; // 扣减金额
    /**
     * As with the payable amount, the key puts 'loc' first: 'e_discountlocamt'.
     */
    public static final String ENTRY_DISCOUNTAMTLOC = "e_discountlocamt"; // 扣减金额本位币
    public static final String ENTRY_ACTAMT = "e_actamt"; // 付款金额
    /**
     * The entry local amount key is 'e_localamt', not a form built from the constant name, and it
     * shares its stem with the header 'localamt'.
     */
    public static final String ENTRY_ACTAMTLOC = "e_localamt"; // 付款金额本位币
    public static final String ENTRY_LOCKAMT = "e_lockamt"; // 锁定金额
    /**
     * Lock, unlock, settled and unsettled amounts are four separate entry keys; nothing in this
     * class links their values.
     */
    public static final String ENTRY_UNLOCKAMT = "e_unlockamt"; // 解锁金额
    public static final String ENTRY_SETTLEDAMT = "e_settledamt"; // 已结算金额
    public static final String ENTRY_UNSETTLEDAMT = "e_unsettledamt"; // 未结算金额
    public static final String ENTRY_EXPENSEITM = "e_expenseitem"; // 费用项目
    /**
     * This is the entry-level 'e_fundflowitem'; the header has 'fundflowitem' under two constant
     * names.
     */
    public static final String ENTRY_FUNFLOWITEM = "e_fundflowitem"; // 资金流向项目
    public static final String ENTRY_COREBILLTYPE = "e_corebilltype"; // 核心单据类型
    public static final String ENTRY_SCHEID = "e_scheid"; // 资金计划
    /**
     * Only one allowed core bill type value, in a one-element array.
     */
    public static final String[] ENTRY_ENUMS_COREBILLTYPE = new String[]{"PO"};

    public static final String ENTRY_COREBILLNO = "e_corebillno"; // 核心单据编号
    public static final String ENTRY_REMARK = "e_remark";
    /**
     * HEAD_ENTRUSTORG and HEAD_APPLYORG sit among entry keys but have no 'e_' prefix, so they are
     * header keys; ENTRY_SETTLEORG just after them is an entry key.
     */
    public static final String HEAD_ENTRUSTORG = "entrustorg"; // 委托单位
    public static final String HEAD_APPLYORG = "applyorg"; // 申请单位
    public static final String ENTRY_SETTLEORG = "e_settleorg"; // 结算单位
    public static final String HEAD_BILLNO = "billno";
    /**
     * Holds the same key 'fundflowitem' as HEAD_FUNDFLOWITEM, so both constants address one field;
     * changing only one value would split them.
     */
    public static final String HEAD_FUNFLOWITEM = "fundflowitem";
    public static final String HEAD_BUSINESSTYPE = "businesstype";
    public static final String HEAD_INSTITUTIONCODE = "institutioncode";
    public static final String HEAD_INSTITUTIONNAME = "institutionname";
    /**
     * The dp group, from this flag to HEAD_DPLOCALAMT, has its own currency, rate table, rate
     * date, rate and amounts, apart from the exchange keys near the top; E_DPAMT ('e_dpamt') is
     * its entry-level counterpart.
     */
    public static final String HEAD_ISDIFFCUR = "isdiffcur"; // 跨币种
    public static final String HEAD_DPCURRENCY = "dpcurrency"; // 币种
    public static final String HEAD_DPEXRATETABLE = "dpexratetable"; // 汇率类型
    public static final String HEAD_DPEXRATEDATE = "dpexratedate"; // 汇率日期
    public static final String HEAD_DPEXCHANGERATE = "dpexchangerate"; // 汇率
    public static final String HEAD_DPAMT = "dpamt"; // 折算金额
    public static final String HEAD_DPLOCALAMT = "dplocalamt"; // 折算金额本币

    public static final String HEAD_AGREEDRATE = "agreedrate"; // 约定汇率
    public static final String HEAD_LOSSAMT = "lossamt"; // 头寸损益
    public static final String HEAD_FEEPAYER = "feepayer"; // 手续费付款方
    public static final String HEAD_FEEACTBANK = "feeactbank"; // 手续费付方开户行
    public static final String HEAD_FEECURRENCY = "feecurrency"; // 手续费币别
    public static final String HEAD_FEE = "fee"; // 手续费
    public static final String HEAD_ISCROSSPAY = "iscrosspay"; // 是否跨境
    public static final String HEAD_CROSSTRANTYPE = "crosstrantype"; // 跨境交易类型
    /**
     * 'contractno' and HEAD_CONTRACT's 'contract' are two different keys, even though both carry
     * the same contract-number label.
     */
    public static final String HEAD_CONTRACTNO = "contractno"; // 合同号
    public static final String HEAD_RECEMAIL = "recemail"; // 收款人邮箱 or 传真
    public static final String HEAD_CONTACTADDRESS = "contactaddress"; // 收款联系人地址
    public static final String HEAD_RECBANKADDRESS = "recbankaddress"; // 收款银行地址
    public static final String HEAD_RECADDRESS = "recaddress"; // 收款人注册地址
    public static final String HEAD_RECSWIFTCODE = "recswiftcode"; // 收款方swiftcode
    public static final String HEAD_RECROUTINGNUM = "recroutingnum"; // 收款方ABA/Routing
    public static final String HEAD_RECOTHERCODE = "recothercode"; // 收款方其他国际代码
    public static final String HEAD_INSTRUCTMSG = "instructmsg"; // 附言

    /* 以下字段为与国际有关的字段 */
    /**
     * 审批参数
     */
    public static final String HEAD_AUDITPARAM = "auditparam";
    /**
     * 交易类型
     */
    public static final String HEAD_TRANSTYPE = "transtype";

    /* =================================================== */
    /**
     * 支付方式
     */
    public static final String HEAD_PAYMETHOD = "paymethod";

    /* =================================================== */
    /**
     * 服务级别
     */
    public static final String HEAD_SERLEVEL = "serlevel";
    /**
     * 代理银行
     */
    public static final String HEAD_PAYPROXYBANK = "payproxybank";
    /**
     * 支票类型
     */
    public static final String HEAD_CHECKTYPE = "checktype";
    /**
     * 寄送方式
     */
    public static final String HEAD_SENDWAY = "sendway";
    /**
     * 支票用途
     */
    public static final String HEAD_CHECKUSE = "checkuse";
    /* =================================================== */
    /**
     * 付款国别
     */
    public static final String HEAD_PAYCOUNTRY = "paycountry";
    /**
     * 结算方式
     */
    public static final String HEAD_SETTLEMENTMETHOD = "settlementmethod";
    /**
     * 手机号
     */
    public static final String HEAD_MOBILE = "mobile";
    /**
     * 申请人
     */
    public static final String HEAD_APPLYID = "applyid";
    public static final String HEAD_APPLYNAME = "applyname";
    /**
     * 申请人电话
     */
    public static final String HEAD_APPLYPHONE = "applyphone";
    /**
     * 付款性质
     */
    public static final String HEAD_PAYNATURE = "paynature";
    /**
     * 是否保税
     */
    public static final String HEAD_ISBONDED = "isbonded";
    /**
     * 合同号
     */
    public static final String HEAD_CONTRACT = "contract";
    /**
     * 合同金额
     */
    public static final String HEAD_CONTRACTAMOUNT = "contractamount";
    /**
     * 发票号码
     */
    public static final String HEAD_INVOICENUMBER = "invoicenumber";

    /**
     * 申报业务类型
     */
    public static final String HEAD_REPORTBIZTYPE = "reportbiztype";
    /**
     * 交易编码
     */
    public static final String HEAD_TRANSACTIONCODE = "transactioncode";
    /**
     * 交易金额
     */
    public static final String HEAD_TRANSACTIONAMOUNT = "transactionamount";

    /**
     * 交易附言
     */
    public static final String HEAD_TRANSACTIONPOSTSCRIPT = "transactionpostscrip";
    /**
     * 收款人用途
     */
    public static final String HEAD_PAYEEUSE = "payeeuse";

    /**
     * 本地业务编码
     */
    public static final String HEAD_BANKLOCALCODE = "banklocalcode";
    /**
     * 行号
     */
    public static final String HEAD_BRANCHCODE = "branchcode";

    /**
     * These are generic keys with no bill-specific prefix: 'id' and 'billstatus'.
     */
    public static final String HEAD_ID = "id";
    public static final String HEAD_BILLSTATUS = "billstatus";
    /**
     * 'e_sourcebillid' differs from the header 'sourcebillid' only by its prefix, so picking the
     * wrong constant addresses the other level.
     */
    public static final String ENTRY_SOURCEBILLID = "e_sourcebillid"; // 源单Id
    public static final String ENTRY_SOURCEBILLENTRYID = "e_sourcebillentryid"; // 源单分录
    public static final String HEAD_DRAFTBILL = "draftbill";
    /**
     * This is a header field key; PayScheBillConstants.PARAM_INIT_IS_WAIT_SCHE
     * ('isInitIsWaitSche') is a separate parameter key and not interchangeable with it.
     */
    public static final String HEAD_ISWAITSCHE = "iswaitsche";
    public static final String HEAD_ISHEADPUSH = "isheadpush";
    /**
     * 'sourceentryid' and 'sourceentry' are two separate keys that differ only by the trailing
     * 'id'.
     */
    public static final String HEAD_SOURCEENTRYID = "sourceentryid";
    public static final String HEAD_SOURCEENTRY = "sourceentry";
    // 优先级
    public static final String HEAD_ISTOP = "istop"; // 是否置顶
    public static final String HEAD_PRIORITY = "priority"; // 优先级

    /**
     * 统一社会信用代码
     */
    public static final String HEAD_UNIFORMSOCIALCREDITCODE = "uniformsocialcreditcode";

    /**
     * 付款方编码
     */
    public static final String HEAD_PAYER_NUMBER = "payernumber";

    /**
     * 收款方编码
     */
    public static final String HEAD_PAYEE_NUMBER = "payeenumber";

    /**
     * 编码
     */
    public static final String HEAD_ORG_NUMBER = "number";

    /**
     * 名称
     */
    public static final String HEAD_NAME = "name";
    /**
     * 'orgv' and 'payeenamev' are distinct from any key without the trailing 'v', such as
     * 'payeename'.
     */
    public static final String HEAD_ORGV = "orgv";
    public static final String HEAD_PAYEENAMEV = "payeenamev";

    // 代表账户
    public static final String HEAD_HOTACCOUNT = "hotaccount";
    // 内部账户面板
    public static final String FLEX_INNERACCOUNT = "flex_inneraccount";

    /**
     * 内部账户
     */
    public static final String HEAD_INNERACCOUNT = "inneraccount";
    /**
     * 内部账户币别
     */
    public static final String HEAD_INNERACCOUNTCURRENCY = "inneraccountcurrency";
    /**
     * 内部账户金额
     */
    public static final String HEAD_INNERACCOUNTAMOUNT = "inneraccountamount";
    // 是否冻结
    public static final String ENTRY_ISFREEZE = "e_isfreeze";
    // 冻结金额
    public static final String ENTRY_FREEZEAMT = "e_freezeamt";
    // 线上退票单ID
    public static final String HEAD_REFUNDBILLID = "refundbillid";
    // 经营日期
    public static final String ENTRY_BIZ_DATE = "entrybizdate";
    // button
    public static final String SUBMIT = "submit";
    // 付款总金额
    public static final String HEAD_TOTALPAYAMT = "totalpayamt";
    // 付款要素
    public static final String PAYQUOTATION = "payquotation";
    /**
     * These quotation keys have no HEAD_ prefix; the 'dp' one lines up with the dp group of keys.
     */
    public static final String DPPAYQUOTATION = "dppayquotation";
    public static final String AGREEDQUOTATION = "agreedquotation";
    // 单边单
    public static final String HEAD_SINGLESTREAM = "singlestream"; // 是否为单边单
    public static final String HEAD_FEEPAY = "feepay";// 手续费支付
    public static final String HEAD_FEEPAYDATE = "feepaydate"; // 手续费支付日期
    // 中间行
    public static final String HEAD_PROXYBEBANK = "proxybebank";// 中间行
    /**
     * Seven keys share the 'proxybebank' prefix, and a prefix match on that string finds exactly
     * these, because HEAD_PAYPROXYBANK ('payproxybank') does not start with it.
     */
    public static final String HEAD_PROXYBEBANKNAME = "proxybebankname";// 中间行名称
    public static final String HEAD_PROXYBEBANKSC = "proxybebanksc";// 国际代码
    public static final String HEAD_PROXYBEBANKAD = "proxybebankad";// 地址
    public static final String HEAD_PROXYBEBANKCOUNTRY = "proxybebankcountry";// 国家

    public static final String HEAD_PROXYBEBANKACTNO = "proxybebankactno";// 账号
    public static final String HEAD_PROXYBEBANKACTNAME = "proxybebankactname";// 账号名称

    // 供应商银行账号ID
    public static final String HEAD_SUPPLIERBANKID = "supplierBankId";

    // 票据判别
    public static final String IS_BILL_DIBS = "isbilldibs";

    // 收票单据号
    public static final String RECEIVE_ID = "receiveid";

    // 支付要素
    public static final String HEAD_PAYMENT_IDENTIFY = "paymentidentify";

    // 父账号
    public static final String HEAD_PARENT_ACCT = "parentacct";

    // 匹配标识
    public static final String HEAD_MATCH_FLAG = "matchflag";

    // 变更状态
    public static final String HEAD_CHANGESTATUS = "changestatus";

    // 特殊付款类型
    public static final String ENTRY_E_PAYMENTTYPE = "e_paymenttype";

    // 多支付类型
    public static final String HEAD_MULTIPAYMENTTYPE = "multipaymenttype";

    // 现金支出
    public static final String HEAD_CASHOUT = "cashout";

    // 现金收入
    public static final String HEAD_CASHIN = "cashin";

    // 银行对账标志(查询使用)
    public static final String HEAD_BANKCHECKFLAG_TAG = "bankcheckflag_tag";

    // 委托金额
    public static final String HEAD_ENTRUST_AMT = "entrustamt";

    // 分录待提现金额（垫资使用）
    public static final String E_DPAMT = "e_dpamt";
    
    // 单据退款总剩余可退
    public static final String TOTAL_REMAIN_REFUNDAMT = "totalremainrefundamt";
    
    // 单据退款总已退
    public static final String TOTAL_REFUNDED_AMT = "totalrefundedamt";
    // 申报类型
    public static final String HEAD_DECLARETYPE = "declaretype";
    // 是否历史账户
    public static final String HEAD_ISHISTORY = "ishistory";

    // 转账状态
    public static final String HEAD_TRANS_STATUS = "transstatus";
    /**
     * A bare lowercase key like most header keys; HEAD_SUPPLIERBANKID ('supplierBankId') is the
     * one constant in this class whose key is camelCase, and key comparison is case-sensitive.
     */
    public static final String HEAD_ISFROMWRITEOFF = "isfromwriteoff";


    // 源票据编号
    public static final String HEAD_SRCDRAFTBILLNO = "srcdraftbillno";
    //收款对象类型
    public static final String HEAD_ITEMPAYEETYPE="itempayeetype";

    // 收款对象币别
    public static final String HEAD_PAYEECURRENCY = "payeecurrency";

    // 收款对象英文名称
    public static final String HEAD_PAYEEENNAME = "payeeenname";
}
