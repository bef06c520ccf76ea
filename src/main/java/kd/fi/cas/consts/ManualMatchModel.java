/*
 * Collects the string keys used by the manual matching page and its model: buttons and toolbar
 * items, the left tab, filter and hidden fields, the unmatched-amount totals, eight list keys and
 * two collection keys, plus four sets of status codes that decide which rows can be queried. There
 * are no methods; everything is static and final and is set once when the class loads. Each String
 * set from a literal is a compile-time constant that Java copies into every class that reads it,
 * so a changed value reaches a caller only after that caller is recompiled. The four sets are
 * built at class initialisation, are read by membership, and keep no order.
 */
package kd.fi.cas.consts;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Also exposes whatever BaseDataModel declares, so a name reached through ManualMatchModel may
 * come from either class; a constant declared here with the same name as one there hides it.
 */
public class ManualMatchModel extends BaseDataModel {

    /* ====================页面====================start */
    public static final String BTN_RESET = "btn_reset";                     // 重置
    public static final String BTN_QUERY = "btn_query";                     // 查询

    /**
     * The dropdown button key is separate from BTN_QUERY and BTN_RESET, so a handler that branches
     * on the clicked key needs its own case for it.
     */
    public static final String BTN_FILTER = "btn_filter";                   // 下拉框
    // 工具栏按钮
    public static final String TOOLBARAP = "toolbarap";                       // AP工具栏
    /**
     * The seven toolbar item keys below, from routinematch through refresh, are distinct lowercase
     * strings, so one switch over an item key can tell all of them apart.
     */
    public static final String ROUTINE_MATCH = "routinematch";              // 常规匹配
    public static final String REVERSE_MATCH = "reversematch";              // 反向匹配
    public static final String DIFFER_MATCH = "differmatch";                // 差异匹配
    public static final String SINGLE_MATCH = "singlematch";                // 单边匹配
    public static final String AUTO_MATCH = "automatch";                    // 自动匹配
    public static final String MATCH_RULE_SETTING = "matchrulesetting";     // 匹配规则设置
    public static final String REFRESH = "refresh";                         // 刷新

    //左侧Tab页
    public static final String TABAP = "tabap";                             //切换AP的Tab页，或者切换到其他业务模块的名称

    // 过滤字段
    // 基本字段
    public static final String FILTER_ORG = "filter_org";                   // 组织
    public static final String FILTER_ACCOUNTBANK = "filter_accountbank";   // 账户
    public static final String FILTER_CURRENCY = "filter_currency";         // 货币

    /**
     * Start and end dates are two separate keys; code that builds a date range has to read both.
     */
    public static final String BIZSTARTDATE = "bizstartdate";               // 业务开始日期
    public static final String BIZENDDATE = "bizenddate";                   // 业务结束日期

    // 业务字段
    public static final String BIZ_BILL_NAME = "bizbillname";               // 业务单据名称

    // 隐藏字段
    public static final String BIZ_BILL_ID = "bizbillid";                   // 业务单据
    /**
     * These hidden single-value keys are distinct from the camelCase collection keys further down,
     * such as transDetailIdList, even though they share a stem.
     */
    public static final String TRANS_DETAIL_ID = "transdetailid";           // 交易明细

    // 非下拉框
    public static final String AUTO_FILTER = "autofilter";                  // 自动过滤
    public static final String AMT_PRECISE_MATCH = "amtprecisematch";       // 金额精确匹配
    public static final String AGENT_AMT_FILTER = "agentamtfilter";         // 代发单金额过滤
    public static final String BIZDATE_PRECISE_MATCH = "bizdateprecisematch";                       // 业务日期精确匹配
    public static final String TARGETACCT_PRECISE_MATCH = "targetacctprecisematch";                 // 对方账户精确匹配
    /**
     * Grouped with the non-dropdown switches above, but it has no label; its key is the constant
     * name in lower case with the underscores removed.
     */
    public static final String MATCH_AUTO_CONFIRM = "matchautoconfirm";

    // 未匹配流水金额汇总字段
    public static final String UNMATCHRECAMTSUM = "unmatchrecamtsum";       //未匹配收款流水金额合计
    /**
     * Receipt and payment totals are separate keys, one per direction.
     */
    public static final String UNMATCHPAYAMTSUM = "unmatchpayamtsum";       //未匹配付款流水金额合计

    // AP业务事件类型
    public static final String LIST_BEI_TRANSDETAIL_CAS = "list_bei_transdetail_cas";       // 企业账户流水接口
    /**
     * All eight list keys begin with 'list_', and each continues with a distinct name.
     */
    public static final String LIST_CAS_PAYBILL = "list_cas_paybill";       // 付款单接口
    public static final String LIST_CAS_RECBILL = "list_cas_recbill";       // 收款单接口
    public static final String LIST_CAS_AGENTPAYBILL = "list_cas_agentpaybill";       // 代发单接口
    public static final String LIST_FCA_TRANSUPBILL = "list_fca_transupbill";       // 内部帐户提现单接口
    public static final String LIST_FCA_TRANSDOWNBILL = "list_fca_transdownbill";       // 内部帐户充值单接口
    public static final String LIST_IFM_TRANSHANDLEBILL = "list_ifm_transhandlebill";       // 转账单接口
    public static final String LIST_CAS_EXCHANGEBILL = "list_cas_exchangebill";         //  汇兑损溢单接口

    /* ============================Model相关================================  */
    // 集合
    public static final String TRANS_DETAIL_ID_LIST = "transDetailIdList";   // 明细列表
    /**
     * Unlike the page keys, the two collection keys are camelCase and must be matched exactly,
     * because String comparison is case-sensitive; the constant name says IDS while the key says
     * 'bizBillIdList'.
     */
    public static final String BIZ_BILL_IDS_LIST = "bizBillIdList";          // 单据列表

    // 代发单
    public static final Set<String> AGENT_ENTRY_PAY_PAYSTATUS = Stream.of(       // 代发单中付款状态为以下值的数据可以查询
            "BP",
            "OP",
            "OS",
            "NC",
            "TS",
            "OF")
            .collect(Collectors.toSet());

    // 内部账户转账单
    public static final Set<String> FCA_TRANS_BILL_STATUS = Stream.of(          // 内部账户转账单中，单据状态为以下值的可以查询
            "A",
            "B",
            "C",
            "P",
            "D")
            .collect(Collectors.toSet());

    // 内部子账户转账单分录
    public static final Set<String> FCA_TRANS_ENTRY_PAYSTATUS = Stream.of(      // 内部子账户转账单分录结算状态为“银企联审核中”、“银企联提现中”、”银企联提现成功“、”不确认“和”未提现“的，可以查询；
            "beiproc",
            "payproc",
            "paysuccess",
            "noconfirm",
            "init")
            .collect(Collectors.toSet());

    // 转账单
    public static final Set<String> IFM_TRANSHANDL_PAYSTATUS = Stream.of(       // 转账单分录付款状态为以下值的，可以进行查询。
            "A",
            "B",
            "D",
            "E",
            "F")
            .collect(Collectors.toSet());

}
