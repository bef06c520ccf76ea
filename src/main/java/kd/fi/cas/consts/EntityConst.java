/*
 * Gathers the string keys of entities and forms across cash management and the modules it reads
 * from or pushes to, such as base data, bank interfaces, bills of exchange, loans and treasury
 * trades. Every member is a public static final String set from a literal, so Java inlines it into
 * callers at compile time. The prefix of each value, for example "cas_", "bd_", "bei_", "cdm_" or
 * "tm_", keeps the keys grouped. Values are not unique: ENTITY_BANK and ENTITY_BD_FINORGINFO both
 * hold "bd_finorginfo", and ENTITY_ACCOUNTBANK ("bd_accountbanks") and ENTITY_AM_ACCOUNTBANK
 * ("am_accountbank") are different keys with similar names. Nothing in the class checks for
 * clashes.
 */
package kd.fi.cas.consts;

import kd.sdk.annotation.SdkDeprecated;

/**
 * The whole class carries the SDK deprecation annotation, and some fields also carry the standard
 * Deprecated annotation. Neither changes a field's value, so a deprecated key still equals any
 * other constant that holds the same string.
 */
@SdkDeprecated
public class EntityConst {
    // 资金管理系统初始化
    public static final String ENTITY_CASHMGTINIT = "cas_cashmgtinit";
    // 现金账户
    public static final String ENTITY_ACCOUNTCASH = "cas_accountcash";
    // 银行账户
    public static final String ENTITY_ACCOUNTBANK = "bd_accountbanks";
    // 账户多组织分配
    @Deprecated
    public static final String ENTITY_ACCOUNTASSIGN = "cas_accountassign";
    //  期初余额录入
    public static final String ENTITY_JOURNALBALANCE = "cas_journalbalance";
    // 收款业务类型
    public static final String ENTITY_RECEIVINGBILLTYPE = "cas_receivingbilltype";
    // 付款业务类型
    public static final String ENTITY_PAYMENTBILLTYPE = "cas_paymentbilltype";
    // 现金流量项目
    public static final String ENTITY_FUNDFLOWITEM = "cas_fundflowitem";
    // 账户性质
    @Deprecated
    public static final String ENTITY_ACCOUNTPROPERTY = "cas_accountproperty";
    // 期末结账
    public static final String ENTITY_FINALCHECKOUT = "cas_finalcheckout";
    // 操作员
    public static final String ENTITY_USER = "bos_user";
    // 供应商
    public static final String ENTITY_SUPPLIER = "bd_supplier";
    /**
     * Holds the same literal as ENTITY_SUPPLIER, "bd_supplier". Because equal string literals are
     * interned, the two fields refer to one String object, and equals or == treat them as the same
     * key.
     */
    @Deprecated
    public static final String ENTITY_SUPPLIER2 = "bd_supplier";
    // 客户
    public static final String ENTITY_CUSTOMER = "bd_customer";
    /**
     * Matches ENTITY_CUSTOMER exactly ("bd_customer"), so either field can be compared against a
     * form key with the same result. Only this one carries the Deprecated annotation.
     */
    @Deprecated
    public static final String ENTITY_CUSTOMER2 = "bd_customer";
    // 币别
    public static final String ENTITY_CURRENCY = "bd_currency";
    // 对方单位账户
    public static final String ENTITY_BEBANK = "bd_bebank";
    // 现金日记账
    public static final String ENTITY_CASHJOURNAL = "cas_cashjournal";
    // 银行日记账
    public static final String ENTITY_BANKJOURNAL = "cas_bankjournal";
    // 付款单
    public static final String ENTITY_PAYMENTBILL = "cas_paybill";
    // 调度周期
    public static final String ENTITY_SCHEDULEJOB = "be_schedulejob";
    // 银行对账单
    public static final String ENTITY_BANKSTATEMENT = "cas_bankstatement";
    // 银行对账单导入-调度
    @Deprecated
    public static final String ENTITY_BANKSTATESCHEDULE = "cas_bankstateschedule";
    // 现金收款单
    @Deprecated
    public static final String ENTITY_CASHRECEIVINGBILL = "cas_cashrecbill";
    // 收款单
    public static final String ENTITY_COMMONRECEIVINGBILL = "cas_recbill";
    // 银行付款单
    @Deprecated
    public static final String ENTITY_BANKPAYINGBILL = "be_bankpaying";
    // 银行付款单
    public static final String ENTITY_TMCBANKPAYBILL = "bei_bankpaybill";
    // 代理收款单
    public static final String ENTITY_AGENTRECEIVINGBILL = "cas_agentrecbill";
    // 银行交易明细
    public static final String ENTITY_TRANSDETAIL = "bei_transdetail_cas";
    /**
     * Differs from ENTITY_TRANSDETAIL only by the missing "_cas" suffix: "bei_transdetail" here
     * against "bei_transdetail_cas" above. The two are separate keys, and an exact comparison
     * never treats one as the other.
     */
    public static final String ENTITY_BEIDETAIL = "bei_transdetail";
    // 现金日记账报表
    public static final String ENTITY_CASHJOURNALRPT = "cas_cashjournalformrpt";
    // 银行日记账报表
    public static final String ENTITY_BANKJOURNALRPT = "cas_bankjournalformrpt";
    // 银行代理付款单:增删改查操作实体
    public static final String ENTITY_AGENTPAYBILL = "cas_agentpaybill";
    /*
     * 银行代理付款单:定时调度检查的实体
     * 加此实体更新本张表，要同步着更新ENTITY_BANKAGENTPAYBILL同字段的值
     */
    @Deprecated
    public static final String ENTITY_BANKAGENTPAY = "be_bankagentpay";
    // 银行代理付款单:定时调度检查银行代发结果的实体
    public static final String ENTITY_BANKAGENTPAYBILL = "bei_bankagentpay";
    // 企业未达账
    public static final String ENTITY_COMPANYUNREACH = "cas_companyunreach";
    //企业凭证匹配
    public static final String ENTITY_BANKVCCHECK = "cas_bankvccheck";
    //对帐结果
    public static final String ENTITY_CHECKRESULT = "cas_checkresult";
    //已对帐记录
    public static final String ENTITY_CHECKEDRESULT = "cas_checkedresult";
    //自动对帐规则
    public static final String ENTITY_RECONCILIATIONRULE = "cas_reconciliationrule";
    //当前组织
    public static final String ENTITY_ORGRESULT = "bos_org";
    //金融机构
    public static final String ENTITY_BANK = "bd_finorginfo";
    //银企对账 方案
    public static final String ENTITY_CHECKSCHEME = "cas_checkscheme";
    //银行账户对账方案
    public static final String ENTITY_CHECKSCHEMESET = "cas_checkschemeset";
    //服务商参数配置
    @Deprecated
    public static final String ENTITY_SERVICECONFIG = "be_serviceconfig";
    //余额查询结果
    public static final String ENTITY_BALANCEINQUIRE = "bei_bankbalance";
    //查看已对账明细暂存
    public static final String ENTITY_SHOWCHECKEDDETAIL = "cas_showcheckeddetail";
    //银企日志
    public static final String ENTITY_BEBANKLOG = "be_banklog";
    //余额调节
    public static final String ENTITY_BALANCEADJUST = "cas_balanceadjust";
    //结算回单
    public static final String ENTITY_RECEIPT = "bei_elecreceipt";
    // 未匹配结算回单
    @Deprecated
    public static final String ENTITY_UNMATCHRECEIPT = "cas_unmatchreceipt";
    // 自动计算结果表
    public static final String ENTITY_CAS_AUTOCALRESULT = "cas_autocalresult";
    // 匹配规则
    public static final String ENTITY_MATCHINGRULE = "cas_matchingrule";
    // 智能凭证匹配方案
    public static final String ENTITY_CAS_SMARTMATCH = "cas_smartmatch";
    // 核销规则
    public static final String ENTITY_CAS_WRITEOFFRULE = "cas_writeoff_rule";
    // 核销方案
    public static final String ENTITY_CAS_WRITEOFFMATCHPLAN = "cas_writeoffmatchplan";
    // 核销范围
    public static final String ENTITY_CAS_WRITEOFFBILLRANGE = "cas_writeoffbillrange";
    // 自动核销结果
    public static final String ENTITY_CAS_AUTOWRITEOFFRESULT = "cas_autowriteoffresult";
    // 自动对帐-匹配方案
    public static final String ENTITY_CAS_MATCHPLAN = "cas_matchplan";


    // 收付自动转换规则
    public static final String ENTITY_RECPAYRULE = "cas_recpayrule";
    // 商务伙伴
    public static final String ENTITY_BIZPARTNER = "bd_bizpartner";
    //电子支付服务商参数配置
    @Deprecated
    public static final String ENTITY_AGENTPACKAGECONFIG = "be_bankagentpayconfig";
    // 付款预警设置
    public static final String ENTITY_PAYWARNSET = "cas_paywarnset";
    // 单据类型精灵页面编辑使用
    public static final String ENTITY_BOSBILLTYPE = "bos_billtype";

    /**
     * Uses the "am_" prefix shared with ENTITY_AM_ACCOUNTBANK rather than the "cas_" prefix its
     * field name suggests. Callers compare against the stored value, so the name does not affect
     * lookups.
     */
    public static final String ENTITY_CASSCHEDULEBYACCOUNT = "am_acctbank_schedule";
    // 组织关系
    public static final String ENTITY_ORG_TYPERELATION = "bos_org_typerelation";
    // 组织关系
    public static final String ENTITY_ORG_ORGRELATION = "bos_org_orgrelation";
    // 应收单
    public static final String ENTITY_AR_FINARBILL = "ar_finarbill";
    // 应付单
    public static final String ENTITY_AP_FINAPBILL = "ap_finapbill";
    // 应收票据
    public static final String ENTITY_CDM_RECEIVABLEBILL = "cdm_receivablebill";

    /**
     * Sits among the "cdm_" keys between the receivable and payable bill entries. Its value keeps
     * the field name's underscores in lower case: "cdm_electronic_sign_deal".
     */
    public static final String ENTITY_CDM_ELECTRONIC_SIGN_DEAL = "cdm_electronic_sign_deal";
    // 应付票据
    public static final String ENTITY_CDM_PAYABLEBILL = "cdm_payablebill";
    // 电票交易操作
    public static final String ENTITY_CDM_DRAFTTRAN = "cdm_drafttradebill";
    //付款申请单
    public static final String ENTITY_AP_PAYAPPLY = "ap_payapply";
    // 辅助表
    public static final String ENTITY_CAS_IDE_REPORTCONFIG = "cas_ide_reportconfig";
    // 单据下推预算方案
    public static final String ENTITY_CAS_INTERPAYPLAN = "cas_interpayplan";
    // 应付往来核销
    public static final String ENTITY_CAS_PAYBIZINFO = "cas_paybizinfo";
    // 付款单操作确认
    public static final String ENTITY_CAS_OPERATIONCONFIRM = "cas_operationconfirm";
    // 自动对帐结果
    public static final String ENTITY_CAS_AUTOMATCHRESULT = "cas_automatchresult";
    // 分录批量录入和删除
    public static final String ENTITY_CAS_ENTERCONFIRM = "cas_enterconfirm";
    // 智能付款
    public static final String ENTITY_CAS_INTELPAY = "cas_intelpay";

    // 付款交易明细-导入
    public static final String ENTITY_BEI_BETRANSDETAIL_IMP = "bei_betransdetail_imp";

    // 收款预警期设置
    public static final String ENTITY_CAS_RECWARNSET = "cas_recwarnset";
    // 收款预警期预警结果
    public static final String ENTITY_CAS_RECWARNRESULT = "cas_recwarnresult";
    // 收款预警期预警消息
    public static final String ENTITY_CAS_RECWARNMSG = "cas_recwarnmsg";
    // 日账户余额表
    @Deprecated
    public static final String ENTITY_MON_ACCOUNTBALANCE = "mon_accountbalance";

    /**
     * Shares the suffix "accountbalance" with the deprecated ENTITY_MON_ACCOUNTBALANCE but uses
     * the "cas_" prefix. The full strings differ, so the two never match each other.
     */
    public static final String ENTITY_CAS_ACCOUNTBALANCE = "cas_accountbalance";

    // 银行账户
    public static final String ENTITY_AM_ACCOUNTBANK = "am_accountbank";

    // 金融机构
    public static final String ENTITY_BD_FINORGINFO = "bd_finorginfo";
    // 账户用途
    public static final String ENTITY_BD_ACCTPURPOSE = "bd_acctpurpose";
    //汇率体系
    public static final String ENTITY_BD_EXRATE_TREE = "bd_exrate_tree";

    /**
     * 智能收款实体
     */
    public static final String ENTITY_CAS_INTELREC = "cas_intelrec";
    //代发工资单：报盘实体
    public static final String ENTITY_HSAS_AGENCYPAYBILL = "hsas_agencypaybill";
    //认领通知单
    public static final String ENTITY_CAS_CLAIMANNOUNCE = "cas_claimannounce";
    //认领单
    public static final String ENTITY_CAS_CLAIMBILL = "cas_claimbill";
    //认领通知中心
    public static final String ENTITY_CAS_CLAIMNOTICEBILL = "cas_claimcenterbill";
    //通知认领
    public static final String ENTITY_CAS_NOTICECLAIM = "cas_noticeclaim";
    //认领规则
    public static final String ENTITY_CAS_NOTIFISCHEMES = "cas_notifischemes";
    //用户组
    public static final String ENTITY_FBD_USERGROUP = "fbd_usergroup";
    //驳回认领结果
    public static final String ENTITY_CAS_REJECTCLAIMRES = "cas_rejectclaimres";
    //核销记录
    public static final String ENTITY_AP_SETTLERECORD = "ap_settlerecord";
    //收款单变更主表
    public static final String ENTITY_CAS_RECBILL_CHANGE = "cas_recbill_change";
    //收款变更单
    public static final String ENTITY_CAS_RECCHGBILLE = "cas_recchgbill";
    // 认领依据
    public static final String ENTITY_CAS_CLAIMAPPEAL = "cas_claimappeal";
    /**
     * Starts a group of three keys that all begin with "fr_glreim_". A prefix test on that string
     * matches all three.
     */
    public static final String ENTITY_FR_GLREIM_PAYBILL = "fr_glreim_paybill";
    /**
     * The group's second key, ending in "_recbill" where the first ends in "_paybill".
     */
    public static final String ENTITY_FR_GLREIM_RECBILL = "fr_glreim_recbill";
    /**
     * The last of the three "fr_glreim_" keys, and the shortest: "fr_glreim_bill" is also a prefix
     * of neither of the other two values.
     */
    public static final String ENTITY_FR_GLREIM_BILL = "fr_glreim_bill";
    // 销售订单
    public static final String ENTITY_SM_SALORDER = "sm_salorder";
    // 智能付款标识
    public static final String ENTITY_CAS_HANDSELECTBILL = "cas_handselectbill";
    /*
     * 智能付款,智能收款,智能付款列表,  智能收款列表  页面新增实体
     */

    public static final String ENTITY_BEI_INTELPAY = "bei_intelpay";
    // 智能收款
    public static final String ENTITY_BEI_INTELREC = "bei_intelrec";
    // 智能付款列表
    public static final String ENTITY_BEI_INTELPAY_LIST = "bei_intelpay_list";
    // 智能收款列表
    public static final String ENTITY_BEI_INTELREC_LIST = "bei_intelrec_list";
    /**
     * This is the only value in the class written in mixed case, "CmpAgentPayBill", and it has no
     * underscore prefix. String.equals is case-sensitive, so a lower-cased form key such as
     * "cmpagentpaybill" does not match it.
     */
    public static final String ENTITY_SHR_CMPAGENTPAYBILL = "CmpAgentPayBill";
    /*
     * 柔性化改造 收付款单单据类型变更，保留原实体作为同义词
     */

    public static final String ENTITY_PAYMENTBILL_SYNONYM = "cas_paybill_synonym";
    /**
     * Extends the payment bill key "cas_paybill" with a suffix, as the synonym entry above does.
     * For example, startsWith("cas_paybill") is true for ENTITY_PAYMENTBILL, the synonym, this
     * key, ENTITY_PAYMENTBILL_DCEP and CAS_PAYMENTBILL_SPANMAINPART. Only equals tells them apart.
     */
    public static final String ENTITY_PAYMENTBILL_CASH = "cas_paybill_cash";

    /**
     * Completes the "cas_paybill_" variants with "_dcep". Like the cash variant, it differs from
     * ENTITY_PAYMENTBILL only by what follows "cas_paybill".
     */
    public static final String ENTITY_PAYMENTBILL_DCEP = "cas_paybill_dcep";

    /*
     * 账户批量转账
     */
    public static final String ENTITY_CAS_EXCHANGEBILL = "cas_exchangebill";

    /*
     * 直联参数配置
     */
    public static final String ENTITY_BD_BANKCGSETTING = "bd_bankcgsetting";

    /*
     * 转款还款指令
     */
    public static final String ENTITY_CAS_RECOPLOGBILL = "cas_recoplogbill";

    /**
     *  结算方式，直联新增
     */
    public static final String ENTITY_BD_SETTLEMENTTYPE = "bd_settlementtype";


    /**
     *  凭证簿
     */
    public static final String ENTITY_CAS_VOUCHERBOOK = "cas_voucherbook";

    /**
     * One of a pair of "fca_" keys that differ only in "up" or "down" before "bill".
     */
    public static final String ENTITY_FCA_TRANSUPBILL = "fca_transupbill";
    /**
     * The second key of the pair, holding "fca_transdownbill"; it is the counterpart of
     * ENTITY_FCA_TRANSUPBILL.
     */
    public static final String ENTITY_FCA_TRANSDOWNBILL = "fca_transdownbill";

    /**
     * Has the same stem as ENTITY_BEI_BETRANSDETAIL_IMP but uses the "cas_" prefix and no "_imp"
     * suffix: "cas_betransdetail" against "bei_betransdetail_imp".
     */
    public static final String ENTITY_CAS_BETRANSDETAIL = "cas_betransdetail";

    // 还款单
    public static final String ENTITY_CFM_REPAYMENTBILL = "cfm_repaymentbill";
    // 计息单,
    public static final String ENTITY_CFM_INTERESTBILL = "cfm_interestbill";

    // 利息录入单，未到期的计息单
    public static final String ENTITY_CFM_PREINTERESTBILL = "cfm_preinterestbill";

    // 借款单
    public static final String ENTITY_CFM_LOANBILL = "cfm_loanbill";

    // 国结子系统 投资到期单
    public static final String ENTITY_CIM_INVEST_REPAYBILL = "cim_invest_repaybill";

    // 投资利息单
    public static final String ENTITY_CIM_INVEST_INTERESTBILL = "cim_invest_interestbill";

    // 电票池
    public static final String ENTITY_CDM_BILLPOOL = "cdm_billpool";

    //选框 电子票据
    public static final String ENTITY_CAS_PAYMENT_SELECTDRAFT = "cas_payment_selectdraft";
    /**
     * Pairs with ENTITY_CAS_PAYMENT_SELECTDRAFT above. The two values share the "cas_" prefix and
     * the "_selectdraft" suffix and differ in "payment" or "receiver". The same stem, with
     * "_selectcredit", appears in CAS_PAYMENT_SELECTCREDIT.
     */
    public static final String ENTITY_CAS_RECEIVER_SELECTDRAFT = "cas_receiver_selectdraft";

    //付款申请单
    public static final String CAS_PAYAPPLYBILL = "cas_payapplybill";
    /**
     * From here several fields drop the "ENTITY_" prefix and are named after their value in upper
     * case, as "LC_ARRIVAL" holds "lc_arrival". Callers look them up by field name, so the missing
     * prefix does not change their use.
     */
    public static final String LC_ARRIVAL = "lc_arrival";
    /**
     * A second "lc_" key next to LC_ARRIVAL; LC_LETTERCREDIT below completes the group of three.
     */
    public static final String LC_PRESENT = "lc_present";
    //信用证
    public static final String LC_LETTERCREDIT = "lc_lettercredit";


    //信用证
    public static final String CAS_PAYMENT_SELECTCREDIT = "cas_payment_selectcredit";

    //国际结算 - 业务主表
    public static final String TM_BUSINESSBILL = "tm_businessbill";
    //结构性存款
    public static final String TM_STRUCTDEPOSIT = "tm_structdeposit";
    //利率互换
    public static final String TM_RATESWAP = "tm_rateswap";
    //固定利率债券
    public static final String TM_BOND_FIX = "tm_bond_fix";
    //浮动利率债券
    public static final String TM_BOND_FLOAT = "tm_bond_float";
    //外汇期权
    public static final String TM_FOREX_OPTIONS = "tm_forex_options";

    //基础设置 - 导入导出模板
    public static final String FBD_EXPORT_TEMPLATE = "fbd_export_template";
    // 付款变更单
    public static final String CAS_PAYCHGBILL = "cas_paychgbill";
    // 关联付款申请单
    public static final String CAS_PAYCHGBILL_PAYAPPLY = "cas_paychgbill_payapply";

    //增量同步MQ对应表
    public static final String CAS_MQ_RECORD = "cas_mq_record";

    //扩展配置表
    public static final String CAS_EXTEND_CONFIG = "cas_extend_config";

    /**
     * The literal has no space after the equals sign, unlike the fields around it. This does not
     * change the value "cas_transferapply".
     */
    public static final String CAS_TRANSFERAPPLY ="cas_transferapply";

    // 跨账期明细表
    public static final String CAS_PAYMENTBILL_SPANMAINPART = "cas_paybill_spanmainpart";

    //报盘导入（银行流水文件导入）
    public static final String CAS_BANKSTAIMPSCHE = "cas_bankstaimpsche";
    //银行字段字段规则
    public static final String CAS_BANKSTAFIELDRULE = "cas_bankstafieldrule";

    //自动排程交易明细
    public static final String CAS_PAYSCHE_RECORD = "cas_paysche_record";

    //edc账号关联表
    public static final String CAS_REC_EDC = "cas_rec_edc";

    //edc停启用日志
    public static final String CAS_REC_STOPEDCLOG = "cas_rec_stopedclog";

    //收款单接入初始化
    public static final String CAS_REC_INIT = "cas_rec_init";

    // 中间业务标识
    public static final String IFM_TRANS_HANDLE_BILL = "ifm_transhandlebill";

    // 代理业务单
    public static final String CFM_FEEBILL = "cfm_feebill";

    //日常费用报销单
    public static final String ENTITY_ER_DAILYREIMBURSEBILL = "er_dailyreimbursebill";

    //单据转换字段配置表
    public static final String ENTITY_CAS_BILLCONVERTFIELDCFG = "cas_billconvertfieldcfg";

    //认领单字段扩展配置表
    public static final String ENTITY_CAS_CLAIMFIELDEXTCFG = "cas_claimfieldextcfg";
    //付款申请单分录字段扩展
    public static final String ENTITY_CAS_PAYAPPLYENTRYFIELDEXT = "cas_payapplyentryfieldext";
    /** 手工财务匹配 */
    public static final String ENTITY_CAS_MANUALMATCH = "cas_manualmatch";
    /** 核心金额分配申请 */
    public static final String ENTITY_CAS_PARTAMTALLOTCONFIRM = "cas_partamtallotconfirm";
    /**
     * Named after its value without the "ENTITY_" prefix, like the other "CAS_" fields in this
     * part of the class.
     */
    public static final String CAS_FLOWCONFIRMLOG = "cas_flowconfirmlog";
    //差额匹配
    public static final String ENTITY_CAS_DIFFERMATCH = "cas_differmatch";

    /**
     * 核心单据推资金，推送设置
     */
    public static final String CAS_COREBILL_SETTING = "cas_corebill_setting";

    //差旅费报销单
    public static final String ENTITY_ER_TRIPREIMBURSEBILL = "er_tripreimbursebill";

    /** 明细信息扩展设置 */
    public static final String ENTITY_CAS_DETAILINFOEXTCFG = "cas_detailinfoextcfg";

    /** 境内业务日历  自定义工作月，周末 */
    public static final String CAS_BANK_WORK_CALENDAR = "cas_bank_work_calendar";

    /** 下推条件配置 */
    public static final String BOTP_CONDITION = "botp_condition";

    /** 下推字段配置*/
    public static final String BOTP_SELECT_FIELD = "botp_selectfield";

    /**
     *单据操作表 操作类型，操作时间
     */
    public static final String CAS_BILL_OPERATION = "cas_bill_operation";

    /**
     * 资金提前下班时间
     */
    public static final String CAS_BANK_WORK_TIME = "cas_bank_work_time";

    /**
     * 银行工作日历确认
     */
    public static final String CAS_BANK_WORK_CAL_CONFIRM = "cas_bankworkcal_confirm";

    /**
     * 国家地区
     */
    public static final String BD_ADMIN_DIVISION ="bd_admindivision";

    /**
     * 国家
     */
    public static final String BD_COUNTRY = "bd_country";

    /**
     * 手工流程配置表
     */
    public static final String CAS_MANUALWF_CONFIG ="cas_manualwf_config";

    /**
     * 认领自动确认log表
     */
    public static final String CAS_CLAIM_CONFIRM ="cas_claim_confirm";

    /**
     * 认领自动确认单结果表
     */
    public static final String CAS_CLAIM_CONFIRM_RES ="cas_claimconfirmres";

    /**
     * 用途代码表
     */
    public static final String CAS_PAY_PURPOSE_CODE ="cas_pay_purpose_code";

    /**
     * 自由辅助账
     */
    public static final String BD_FREE_CHOICE ="bd_freechoice";

    /**
     * 回写任务日志
     */
    public static final String WRITE_BACK_TASK_LOG ="cas_writebacktask_log";

    /** 贷款评估 */
    public static final String CIM_INVEST_LOANBILL = "cim_invest_loanbill";

    /**
     * The last key in the class and the only one with the "msbd_" prefix. New keys are appended
     * here, and their position has no effect because every access is by field name.
     */
    public static final String ENTITY_MSBD_TRADINGTAXRECORD = "msbd_tradingtaxrecord";
}
