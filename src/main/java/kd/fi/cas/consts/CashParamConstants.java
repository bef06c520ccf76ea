/*
 * Defines the string keys that name cash-management parameters, mostly flags and limits for
 * automatic auditing, automatic bank-direct payment, refunds and claims. The class has only public
 * static final String fields and no methods or state. Each field is set from a literal, so it is a
 * compile-time constant that Java copies into every class that reads it. Changing a value
 * therefore only reaches callers after they are recompiled. Most values are the field name in
 * lower case, such as CS001 holding "cs001". Some are not, such as DETAIL_TO_REC_AUTO_REFUND
 * holding "detail_auto_refund" and INTERNAL_ACCOUNT_SOURCE holding "internalaccsource".
 */
package kd.fi.cas.consts;

/**
 * The Javadoc on each field is the only record here of what its key controls. Where two fields
 * share a description, their values still keep them apart: CS092 and CS088 carry the same text but
 * hold "cs092" and "cs088", and CS104 and CS1052 do the same. Declaration order is not numeric,
 * for example CS127 sits between CS103 and CS104, and the order has no effect. The four-digit keys
 * begin with three-digit ones: "cs1041" through "cs1046" all start with "cs104". An exact match
 * keeps them apart, but a prefix test on "cs104" would also hit those six.
 */
public class CashParamConstants {
    /**
     * 账户级别动账时间参数
     */
    public static final String CS001 = "cs001";

    /**
     * 是否使用预算管理项目参数
     */
    public static final String CS047 = "cs047";

    /**
     * 提交时是否管控预算参数
     */
    public static final String CS048 = "cs048";

    /**
     * 查询6天内模式重复的参数
     */
    public static final String CS103 = "cs103";

    /**
     * 查询单据同模式 bank_paydegree  bank_paydeductfee  bank_batchpay  bank_pay  bank_netpay
     */
    public static final String CS127 = "cs127";

    /**
     * 是否校验影像对账文件与单据信息
     */
    public static final String CS104 = "cs104";

    /**
     * 查询单据同日期  ×1、resubmit 重新提交提醒 ×0、checknum 审核同号提醒 ×重复校验ruleServiceCheckDupNo ruleServiceCheckVC
     */
    public static final String CS106 = "cs106";

    /**
     * 是否校验影像与单据信息
     */
    public static final String BE001 = "be001";

    /**
     *  校验影像是否重复
     */
    public static final String BE002 = "be002";

    /**
     * 自动审核不通过，最大执行次数
     */
    public static final String CS087 = "cs087";

    /**
     * 自动审核成功后自动提交流程
     */
    public static final String CS092 = "cs092";

    /**
     * 自动审核提交流程不通过，最大执行次数
     */
    public static final String CS093 = "cs093";

    /**
     * 自动审核成功后自动提交流程
     */
    public static final String CS088 = "cs088";

    /**
     * 付款申请单自动下推付款单时候,是否自动执行支付流程
     */
    public static final String CS107 = "cs107";

    /**
     * 付款单自动直连网银时，是否自动执行支付流程
     */
    public static final String CS108 = "cs108";

    /**
     * 付款单自动直连网银时，提交单据时，只处理【企业直连】数据
     */
    public static final String CS109 = "cs109";

    /**
     * 付款单自动直连网银时，提交单据时，只处理【复核直连】数据
     */
    public static final String CS110 = "cs110";

    /**
     * 付款单自动直连网银时，提交单据时，只处理【自动复核】数据
     */
    public static final String CS111 = "cs111";

    /**
     * 付款单自动直连网银时，提交单据时，只处理【自动结算】数据
     */
    public static final String CS112 = "cs112";

    /**
     * 付款单自动直连网银时，只处理【自动直连】数据
     */
    public static final String CS113 = "cs113";

    /**
     * 付款单自动直连网银时，提交单据时，处理失败后自动执行流程
     */
    public static final String CS115 = "cs115";

    /**
     * 付款单自动直连网银时，提交单据时，确认状态失败后自动执行流程
     */
    public static final String CS114 = "cs114";

    /**
     * 付款单自动直连网银时，提交单据时，只处理【选择的网银进行操作】数据
     */
    public static final String CS116 = "cs116";

    /**
     * 付款单自动直连网银时，提交单据时，只处理【退票状态】数据
     */
    public static final String CS117 = "cs117";

    /**
     * 付款单自动直连网银时，提交单据时，只处理【确认状态】数据
     */
    public static final String CS118 = "cs118";

    /**
     * 付款单自动直连网银时，提交单据时，自动退票
     */
    public static final String CS095 = "cs095";

    /**
     * 付款单自动直连网银时，提交单据时，定时退票
     */
    public static final String CS096 = "cs096";

    /**
     * 付款单自动直连网银时，定时退票，截止日期参数
     */
    public static final String CS119 = "cs119";

    /**
     * 付款单自动直连网银时，定时退票，超过截止日期以后，自动执行退票
     */
    public static final String CS120 = "cs120";

    /**
     * 付款单自动直连网银时，超期自动退票 时间
     */
    public static final String CS099 = "cs099";

    /**
     * 付款单自动直连网银时，自动进行  自动确认 操作
     */
    public static final String CS1041 = "cs1041";

    /**
     * 付款单自动直连网银时，自动进行  自动退票 操作
     */
    public static final String CS1042 = "cs1042";

    /**
     * 付款单自动直连网银时，自动进行  同步状态 操作
     */
    public static final String CS1043 = "cs1043";

    /**
     * 付款单自动直连网银时，自动进行 查询可用余额
     */
    public static final String CS1044 = "cs1044";

    /**
     * 付款单自动直连网银时，自动进行 银企对账；进行银企对账的前提是银企关系栏与查询可用余额间隔控制
     */
    public static final String CS1045 = "cs1045";

    /**
     * 付款单自动直连网银时，自动进行  银企对账 操作
     */
    public static final String CS1046 = "cs1046";

    /**
     * 付款单自动直连网银时，自动进行  查询银行凭证 操作
     */
    public static final String CS1050 = "cs1050";

    /**
     * 付款单自动直连网银时，时间选择参数
     */
    public static final String CS126 = "cs126";

    /**
     * 提交时客户是否与登录组织相关
     */
    public static final String CS195 = "cs195";

    /**
     * 付款单自动直连网银时，自动进行  查询进度 操作
     */
    public static final String CS1051 = "cs1051";

    /**
     * 默认选择对方收付款类型
     */
    public static final String SELECTALLPAYERTYPE = "selectallpayertype";

    /**
     * 默认选择对方收付款单位类型
     */
    public static final String SELECTALLPAYEETYPE = "selectallpayeetype";

    /**
     * 撤销时客户是否与登录组织相关
     */
    public static final String CS128 = "cs128";

    /**
     * 银行回单未匹配时是否自动生成虚拟净退款
     */
    public static final String REFUNDANDREPAY = "refundandrepay";

    /**
     * 生成银行来账时是否自动生成净退款
     */
    public static final String BANK_AUTO_REFUND = "bank_auto_refund";

    /**
     * 银行交易明细生成收款单是否自动生成虚拟净退款
     */
    public static final String DETAIL_TO_REC_AUTO_REFUND = "detail_auto_refund";

    /**
     * 虚拟净退款还是否被占用
     */
    public static final String RECLAIM_REDVIRTUAL = "reclaim_redvirtual";

    /**
     * 认领单默认虚拟净退款结算类型
     */
    public static final String DEFAULT_VIRTUAL_SETTTYPE = "default_virtual_setttype";

    /**
     * 认领方式允许部分确认参数
     */
    public static final String CLAIM_PART_CONFIRM = "claimpartconfirm";

    /**
     * 是否自动生成内部账户
     */
    public static final String INTERNAL_ACCOUNT_SOURCE = "internalaccsource";

    /**
     * 是否校验影像对账文件与单据信息
     */
    public static final String CS1052 = "cs1052";

    /**
     * 查询6天内模式重复的参数，资金模块支持设置业务日期对比
     */
    public static final String CS1053 = "cs1053";

    /**
     * 核心单据是否不校验
     */
    public static final String ISCORENOCHECK = "iscorenocheck";

}
