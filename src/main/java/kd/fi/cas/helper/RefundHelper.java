/*
 * Finds the payment bills (cas_paybill) and agent-pay bills (cas_agentpaybill) that a receipt bill
 * (cas_recbill) can be matched against, and works out how refund amounts are spread over their
 * entries. The "Renote" lookups first match the receipt's refundbatchseqid against batchseqid and
 * fall back to filters built from account, org, currency and status only when that finds nothing;
 * the "Refund" lookups go straight to currency, org and status filters. Payment lookups run twice,
 * once for same-currency bills (isdiffcur "0") and once for different-currency bills matched on
 * dpcurrency (isdiffcur "1"), and the two results are concatenated. Other helpers derive
 * remaining-refund totals on loaded bills, rebuild historical rows in the T_CAS_*_REV relation
 * tables, link payment bills to their payment application entries, and build bill filters from a
 * bank transaction detail. The class keeps no mutable state, and every lookup reads the database
 * again.
 */
package kd.fi.cas.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.Pair;
import kd.fi.cas.consts.DBRouteConst;
import kd.fi.cas.consts.RefundConstants;
import kd.fi.cas.enums.BillStatusEnum;
import kd.fi.cas.enums.PayAndRecBizTypeEnum;
import kd.fi.cas.enums.SettleMentTypeEnum;
import kd.fi.cas.util.DateUtils;
import kd.fi.cas.util.EmptyUtil;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 冲退
 */
public class RefundHelper {
    // 付款单字段
    public static final String PAYBILL_SELECT_PROPERTIES = "id,billno,payeracctbank.bankaccountnumber,actpayamt,payee,payeename,payeebanknum,sourcebilltype,description,usage,dpamt,dpcurrency.id,currency.id,recaccbankname,payeebank.name,bizdate,settletype.id,paymentchannel";
    // 代发单字段
    public static final String AGENTPAYBILL_SELECT_PROPERTIES = "id,billno,payeracctbank.bankaccountnumber,payamount,currency.id,isencryption,entry.id,entry.payeename,entry.e_encryptamount,entry.payeeacctbank,entry.e_remark,sourcebilltype,description,entry.e_issuccess,entry.e_isrefund,fee,entry.e_remainrefundamt,bizdate,settletype.id,paymentchannel,entry.e_amount,entry.payeebankname";

    // 收款单字段
    private static final String REC_BILL_SELECT_PROPERTIES = "refundbatchseqid,actrecamt,fee,accountbank.id,org.id,currency.id,receivingtype.ispartreceivable,settletype.settlementtype";

    /**
     * Settlement types for which buildPaymentBillQFilters leaves out the payer bank account
     * condition. The set is filled once in the initializer block of an anonymous HashSet subclass,
     * and the shown code only reads it afterwards.
     */
    private static final Set<String> NOTE_SETTLE_TYPE_SET = new HashSet<String>() {
        {
            add(SettleMentTypeEnum.DRAFT.getValue());
            add(SettleMentTypeEnum.BUSINESS.getValue());
            add(SettleMentTypeEnum.BANK.getValue());
        }
    };

    // 列表字段
    public static final String[] LIST_FIELDS = {"id", "targetbilltype", "billno", "payeracctbank", "currency",
            "actpayamt", "payee", "payeerealname", "payeebanknum", "payeebank", "bizdate", "settletype",
            "paymentchannel", "description", "usage", "sourcebilltype", "billtype", "entryid"};

    /**
     * 是否已收款
     * 
     * @param recbillId
     *            收款单ID
     */
    @SdkDeprecated
    public static boolean isPaid(Long recbillId) {
        // True only when a receipt with this id exists and its billstatus equals the PAY value. An
        // id that matches no receipt gives false.
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("id", QCP.equals, recbillId));
        qFilters.add(new QFilter("billstatus", QCP.equals, BillStatusEnum.PAY.getValue()));
        return QueryServiceHelper.exists("cas_recbill", qFilters.toArray(new QFilter[0]));
    }

    /**
     * 是否退款 true 是退款收款单
     *
     * @param recbillId
     *            收款单ID
     */
    public static boolean isRefund(Long recbillId) {
        // Same existence check as isPaid, but on the receipt's isrefund flag, which is stored as
        // the string "1".
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("id", QCP.equals, recbillId));
        qFilters.add(new QFilter("isrefund", QCP.equals, "1"));
        return QueryServiceHelper.exists("cas_recbill", qFilters.toArray(new QFilter[0]));
    }

    /**
     * 查询符合条件的付款单
     * 
     * @deprecated 已废弃 勿使用
     * @param recbillId
     *            收款单ID
     * @return 付款单集合
     */
    @Deprecated
    public static DynamicObject[] loadPaymentBillsRenote(Long recbillId) {
        // 查询相同支付币别的
        DynamicObject[] notDifferPayBills = loadPaymentRenoteBills(recbillId, null, false);
        // 查询不同支付币别的
        DynamicObject[] differPayBills = loadPaymentRenoteBills(recbillId, null, true);
        // The result is a new array with the same-currency bills first and, after them, the
        // different-currency bills that the first pass did not already give.
        return ArrayUtils.addAll(notDifferPayBills, Arrays.stream(differPayBills)
            .filter(bill -> Arrays.stream(notDifferPayBills).noneMatch(same -> same.getLong("id") == bill.getLong("id"))).toArray(DynamicObject[]::new));
    }

    /**
     * 查询符合条件的付款单
     * 
     * @param recbillId
     *            收款单ID
     * @param lstFilters
     *            付款单过滤条件
     * @return 付款单集合
     * @deprecated 已废弃 勿使用
     */
    @Deprecated
    public static DynamicObject[] loadPaymentBillsRenote(Long recbillId, List<QFilter> lstFilters) {
        // 查询相同支付币别的
        DynamicObject[] notDifferPayBills = loadPaymentRenoteBills(recbillId, lstFilters, false);
        // 查询不同支付币别的
        DynamicObject[] differPayBills = loadPaymentRenoteBills(recbillId, lstFilters, true);
        return ArrayUtils.addAll(notDifferPayBills, Arrays.stream(differPayBills)
            .filter(bill -> Arrays.stream(notDifferPayBills).noneMatch(same -> same.getLong("id") == bill.getLong("id"))).toArray(DynamicObject[]::new));
    }

    /**
     * Each pass loads the receipt separately. When the receipt has a refundbatchseqid, both passes
     * run the identical batch query, because that path ignores isDifferCurrency and lstFilters,
     * so the second pass adds only the rows the first one lacks.
     */
    public static DynamicObjectCollection loadPaymentBillRenote(Long recbillId, List<QFilter> lstFilters) {
        // 查询相同支付币别的
        DynamicObjectCollection notDifferPayBills = loadPaymentRenoteBill(recbillId, lstFilters, false);
        // 查询不同支付币别的
        DynamicObjectCollection differPayBills = loadPaymentRenoteBill(recbillId, lstFilters, true);
        // addAll appends into the first collection, so the collection returned is the one built by
        // the same-currency pass.
        differPayBills.removeIf(bill -> notDifferPayBills.stream().anyMatch(same -> same.getLong("id") == bill.getLong("id")));
        notDifferPayBills.addAll(differPayBills);
        return notDifferPayBills;
    }

    /**
     * 查询符合条件的付款单
     *
     * @param recbillId
     *            收款单ID
     * @param lstFilters
     *            付款单过滤条件
     * @param isDifferCurrency
     *            true 是不同币别的付款单
     * @return 付款单集合
     * @deprecated 已废弃 勿使用
     */
    @Deprecated
    public static DynamicObject[] loadPaymentRenoteBills(Long recbillId, List<QFilter> lstFilters, boolean isDifferCurrency) {
        // Thin array wrapper around loadPaymentRenoteBill. The lookup order and the fallback are
        // the same.
        DynamicObjectCollection paybills = loadPaymentRenoteBill(recbillId, lstFilters, isDifferCurrency);
        return paybills.toArray(new DynamicObject[0]);
    }

    /**
     * 查询符合条件的付款单
     *
     * @param recbillId
     *            收款单ID
     * @param lstFilters
     *            付款单过滤条件
     * @param isDifferCurrency
     *            true 是不同币别的付款单
     * @return 付款单集合
     */
    public static DynamicObjectCollection loadPaymentRenoteBill(Long recbillId, List<QFilter> lstFilters, boolean isDifferCurrency) {
        // recbillId must name an existing receipt, because the fields read below are taken from
        // this row without any check.
        DynamicObject recbill =
            QueryServiceHelper.queryOne("cas_recbill", REC_BILL_SELECT_PROPERTIES, new QFilter("id", QCP.equals, recbillId).toArray());
        // 查询满足条件的付款单数据包
        DynamicObjectCollection paybills = null;
        List<QFilter> payBillsFilters = new ArrayList<>();
        // Batch path. Only batchseqid is matched here, so the caller's lstFilters and the currency
        // split take effect only in the fallback below.
        if (StringUtils.isNotEmpty(recbill.getString("refundbatchseqid"))) {
            payBillsFilters.add(new QFilter("batchseqid", QCP.equals, recbill.get("refundbatchseqid")));
            paybills = QueryServiceHelper.query("cas_paybill", PAYBILL_SELECT_PROPERTIES, payBillsFilters.toArray(new QFilter[0]));
        }
        // The fallback runs when the receipt has no batch id, or when the batch id matches no
        // payment bill.
        if (null == paybills || paybills.isEmpty()) { // 一般情况下不会走这个逻辑
            // 构建付款单查询条件
            payBillsFilters = buildPaymentBillQFilters(lstFilters, recbill, isDifferCurrency);
            paybills = QueryServiceHelper.query("cas_paybill", PAYBILL_SELECT_PROPERTIES, payBillsFilters.toArray(new QFilter[0]));
        }
        return paybills;
    }

    /**
     * 检查是否存在付款单
     * 
     * @param recbillId
     *            收款单ID
     */
    public static boolean existsPaymentBillsRenote(Long recbillId) {
        // 检查是否存在相同支付币别的
        boolean existsNotDifferPayBill = existsPaymentRenoteBills(recbillId, false);
        // 查询不同支付币别的
        boolean existsDifferPayBill = existsPaymentRenoteBills(recbillId, true);
        return existsNotDifferPayBill || existsDifferPayBill;
    }

    /**
     * 检查是否存在付款单
     *
     * @param recbillId
     *            收款单ID
     * @param isDifferCurrency
     *            true 是不同币别的付款单
     */
    public static boolean existsPaymentRenoteBills(Long recbillId, boolean isDifferCurrency) {
        // Mirrors loadPaymentRenoteBill but only tests existence. It runs the batch check first,
        // then the filter-based check if nothing was found.
        QFilter filter = new QFilter("id", QCP.equals, recbillId);
        DynamicObject recbill = QueryServiceHelper.queryOne("cas_recbill", REC_BILL_SELECT_PROPERTIES, filter.toArray());
        boolean exists = false;
        // 查询满足条件的付款单数据包
        List<QFilter> payBillsFilters = new ArrayList<>();
        // 批量序列ID有值的话，就用批量序列ID从付款单中找
        if (StringUtils.isNotEmpty(recbill.getString("refundbatchseqid"))) {
            payBillsFilters.add(new QFilter("batchseqid", QCP.equals, recbill.get("refundbatchseqid")));
            exists = QueryServiceHelper.exists("cas_paybill", payBillsFilters.toArray(new QFilter[0]));
        }
        // 若批量序列ID找不到，再用其他条件从付款单中找
        if (!exists) { // 一般情况下不会执行这边逻辑
            // 构建付款单查询条件
            payBillsFilters = buildPaymentBillQFilters(null, recbill, isDifferCurrency);
            // The fallback passes no external filters, so only the conditions built from the
            // receipt apply.
            exists = QueryServiceHelper.exists("cas_paybill", payBillsFilters.toArray(new QFilter[0]));
        }
        return exists;
    }

    /**
     * 构建付款单的过滤条件
     * @param lstFilters 外部过滤条件
     * @param recbill 收款单数据包
     * @param isDifferCurrency 是否匹配不同付款币别
     * @return 拼接好后的过滤条件
     */
    private static List<QFilter> buildPaymentBillQFilters(List<QFilter> lstFilters, DynamicObject recbill, boolean isDifferCurrency) {
        // Conditions are stacked in a fixed order: caller filters, then the payer account, then
        // org, then the currency and status group. QFilter objects from lstFilters are added by
        // reference, not copied.
        List<QFilter> payBillsFilters = new ArrayList<>();
        if (lstFilters != null) { // 若外部的过滤条件有，则优先添加到条件集合
            payBillsFilters.addAll(lstFilters);
        }
        // 票据类结算方式不使用付款银行账号作为过滤
        if (!NOTE_SETTLE_TYPE_SET.contains(recbill.getString("settletype.settlementtype"))) {
            payBillsFilters.add(new QFilter("payeracctbank", QCP.equals, recbill.getLong("accountbank.id")));
        }
        payBillsFilters.add(new QFilter("org.id", QCP.equals, recbill.getLong("org.id")));
        // The different-currency branch matches dpcurrency, requires PAY status, requires a zero
        // totalrefundedamt and requires isdiffcur "1". The same-currency branch accepts PAY,
        // RENOTE or REFUND status and requires isdiffcur "0".
        if (isDifferCurrency) {
            refundAddDifferFilters(payBillsFilters, recbill);
        } else {
            payBillsFilters.add(new QFilter("currency", QCP.equals, recbill.getLong("currency.id")));
            Set<String> statusSet = getCanRefundStatus();
            payBillsFilters.add(new QFilter("billstatus", QCP.in, statusSet));
            payBillsFilters.add(new QFilter("isdiffcur", QCP.equals, "0"));
        }
        return payBillsFilters;
    }

    /**
     * 查询满足条件的代发单
     *
     * @deprecated 已废弃 勿使用
     * @param recbillId 收款单id
     * @return 代发单数据包集合
     */
    @Deprecated
    public static DynamicObject[] loadAgentPayBillsRenote(Long recbillId) {
        // Passes null filters, so only the conditions built from the receipt apply in the
        // fallback.
        return loadAgentRenotePayBills(recbillId, null);
    }

    /**
     * 查询满足条件的代发单
     * 
     * @deprecated 已废弃 勿使用
     * @param recbillId 收款单id
     * @param lstFilters 代发单查询条件集合
     * @return 代发单数据包集合
     */
    @Deprecated
    public static DynamicObject[] loadAgentPayBillsRenote(Long recbillId, List<QFilter> lstFilters) {
        return loadAgentRenotePayBills(recbillId, lstFilters);
    }

    /**
     * 根据recbillId 查询符合条件的代发单
     *
     * @param recbillId 收款单id
     * @param lstFilters 代发单查询条件集合
     * @deprecated 已废弃 勿再使用
     * @return 代发单数据包集合
     */
    @Deprecated
    public static DynamicObject[] loadAgentRenotePayBills(Long recbillId, List<QFilter> lstFilters) {
        // Thin array wrapper around loadAgentRenotePayBill.
        DynamicObjectCollection agentrpaybills = loadAgentRenotePayBill(recbillId, lstFilters);
        return agentrpaybills.toArray(new DynamicObject[0]);
    }
    /**
     * 根据recbillId 查询符合条件的代发单
     * @param recbillId 收款单id
     * @param lstFilters 代发单查询条件集合
     * @return 代发单数据包集合
     */
    public static DynamicObjectCollection loadAgentRenotePayBill(Long recbillId, List<QFilter> lstFilters) {
        // Only the batch id, account, org and currency are read from the receipt, because the
        // agent fallback filter needs nothing else.
        DynamicObject recbill =
            QueryServiceHelper.queryOne("cas_recbill", "refundbatchseqid,accountbank.id,org.id,currency.id", new QFilter("id", QCP.equals, recbillId).toArray());
        // 查询满足条件的代发单数据包
        DynamicObjectCollection agentpaybills = null;
        List<QFilter> agentPayBillsFilters = new ArrayList<>();
        // Batch path. As with payment bills, lstFilters are ignored when the batch id finds rows.
        if (StringUtils.isNotEmpty(recbill.getString("refundbatchseqid"))) { // 通过批量序列号找寻代发单
            agentPayBillsFilters.add(new QFilter("batchseqid", QCP.equals, recbill.get("refundbatchseqid")));
            agentpaybills = QueryServiceHelper.query("cas_agentpaybill", AGENTPAYBILL_SELECT_PROPERTIES, agentPayBillsFilters.toArray(new QFilter[0]));
        }
        // The fallback filter always includes the payer account. Unlike payment bills, there is no
        // exception for note settlement types.
        if (null == agentpaybills || agentpaybills.isEmpty()) { // 若通过批量序列号找不到，则通过其他条件寻找
            agentPayBillsFilters = buildAgentBillQFilters(lstFilters, recbill);
            agentpaybills = QueryServiceHelper.query("cas_agentpaybill", AGENTPAYBILL_SELECT_PROPERTIES, agentPayBillsFilters.toArray(new QFilter[0]));
        }
        return agentpaybills;
    }
    /**
     * 根据recbillId 查询符合条件的代发单是否存在
     *
     * @param recbillId 收款单id
     * @return 是否存在满足条件的代发单
     */
    public static boolean existsAgentPayBillsRenote(Long recbillId) {
        // Delegates directly. The receipt is reloaded inside existsAgentRenotePayBills.
        return existsAgentRenotePayBills(recbillId);
    }

    /**
     * 查询是否存在符合条件的代发单
     * 
     * @param recbillId 收款单id
     * @return 是否存在满足条件的代发单
     */
    public static boolean existsAgentRenotePayBills(Long recbillId) {
        // Loads the receipt through BusinessDataServiceHelper.loadSingle rather than queryOne. The
        // fields and the batch-then-fallback order are the same as in loadAgentRenotePayBill.
        DynamicObject recbill =
            BusinessDataServiceHelper.loadSingle(recbillId, "cas_recbill", "refundbatchseqid,accountbank.id,org.id,currency.id");
        boolean exists = false;
        // 查询满足条件的代发单数据包
        List<QFilter> agentPayBillsFilters = new ArrayList<>();
        if (StringUtils.isNotEmpty(recbill.getString("refundbatchseqid"))) { // 通过批量序列号找寻代发单
            agentPayBillsFilters.add(new QFilter("batchseqid", QCP.equals, recbill.get("refundbatchseqid")));
            exists = QueryServiceHelper.exists("cas_agentpaybill", agentPayBillsFilters.toArray(new QFilter[0]));
        }
        if (!exists) { // 若通过批量序列号找不到，则通过其他条件寻找
            // The fallback passes no external filters here either.
            agentPayBillsFilters = buildAgentBillQFilters(null, recbill);
            exists = QueryServiceHelper.exists("cas_agentpaybill", agentPayBillsFilters.toArray(new QFilter[0]));
        }
        return exists;
    }

    /**
     * 构建代发单的查询过滤条件
     * @param lstFilters 外部过滤条件
     * @param recbill 收款单数据包
     * @return 拼接好后的过滤条件
     */
    private static List<QFilter> buildAgentBillQFilters(List<QFilter> lstFilters, DynamicObject recbill) {
        // Requires an agent-bill entry that succeeded (e_issuccess "1") and has not yet been
        // refunded (e_isrefund "0"), on the receipt's account, org and currency.
        List<QFilter> agentPayBillsFilters = new ArrayList<>();
        if (lstFilters != null) {
            agentPayBillsFilters.addAll(lstFilters);
        }
        agentPayBillsFilters.add(new QFilter("payeracctbank", QCP.equals, recbill.getLong("accountbank.id")));
        agentPayBillsFilters.add(new QFilter("org.id", QCP.equals, recbill.getLong("org.id")));
        agentPayBillsFilters.add(new QFilter("currency", QCP.equals, recbill.getLong("currency.id")));
        agentPayBillsFilters.add(new QFilter("entry.e_issuccess", QCP.equals, "1"));
        agentPayBillsFilters.add(new QFilter("entry.e_isrefund", QCP.equals, "0"));
        return agentPayBillsFilters;
    }

    /**
     * 检查是否存在满足条件的付款单
     * 
     * @param recbillId
     *            收款单ID
     */
    @SdkDeprecated
    public static boolean isExistPayBills(Long recbillId) {
        // 判断是否存在付款单
        boolean existsPayBill = existsPaymentBillsRenote(recbillId);
        // 判断是否存在代发单
        boolean existsAgentPayBill = existsAgentPayBillsRenote(recbillId);
        // Both checks run before the OR. Between them the receipt is loaded up to three times,
        // once in each payment-currency check and once in the agent check.
        return existsPayBill || existsAgentPayBill;
    }

    /**
     * 查询符合条件的付款单
     * 
     * @param recbillId
     *            收款单ID
     * @return 付款单集合
     */
    public static DynamicObject[] loadPaymentBillsRefund(Long recbillId) {
        // 查询相同支付币别的
        DynamicObject[] notDifferPayBills = loadPaymentBills(recbillId, null, false);
        // 查询不同支付币别的
        DynamicObject[] differPayBills = loadPaymentBills(recbillId, null, true);
        // Unlike the Renote variants, this path has no batch-id lookup. Both passes filter only on
        // currency, org and status.
        return ArrayUtils.addAll(notDifferPayBills, differPayBills);
    }

    /**
     * 查询符合条件的付款单
     * 
     * @param recbillId
     *            收款单ID
     * @param lstFilters
     *            付款单过滤条件
     * @return 付款单集合
     */
    @Deprecated
    @SdkDeprecated
    public static DynamicObject[] loadPaymentBillsRefund(Long recbillId, List<QFilter> lstFilters) {
        // 查询相同支付币别的
        DynamicObject[] notDifferPayBills = loadPaymentBills(recbillId, lstFilters, false);
        // 查询不同支付币别的
        DynamicObject[] differPayBills = loadPaymentBills(recbillId, lstFilters, true);
        return ArrayUtils.addAll(notDifferPayBills, differPayBills);
    }

    /**
     * Same-currency rows come first. The different-currency rows are appended into that same
     * collection, which is then returned.
     */
    public static DynamicObjectCollection loadPaymentBillRefund(Long recbillId, List<QFilter> lstFilters) {
        // 查询相同支付币别的
        DynamicObjectCollection notDifferPayBills = loadRefundPaymentBill(recbillId, lstFilters, false);
        // 查询不同支付币别的
        DynamicObjectCollection differPayBills = loadRefundPaymentBill(recbillId, lstFilters, true);
        notDifferPayBills.addAll(differPayBills);
        return notDifferPayBills;
    }
    /**
     * 查询符合条件的付款单
     *
     * @param recbillId
     *            收款单ID
     * @param lstFilters
     *            付款单过滤条件
     * @param isDifferCurrency
     *            是否查询不同币别的付款，true 是不同币别的付款单
     * @return 付款单集合
     * @deprecated 已废弃 勿使用
     */
    @Deprecated
    public static DynamicObject[] loadPaymentBills(Long recbillId, List<QFilter> lstFilters, boolean isDifferCurrency) {
        // Thin array wrapper around loadRefundPaymentBill.
        DynamicObjectCollection paybills = loadRefundPaymentBill(recbillId, lstFilters, isDifferCurrency);
        return paybills.toArray(new DynamicObject[0]);
    }

    /**
     * 查询符合条件的付款单
     *
     * @param recbillId
     *            收款单ID
     * @param lstFilters
     *            付款单过滤条件
     * @param isDifferCurrency
     *            是否查询不同币别的付款，true 是不同币别的付款单
     * @return 付款单集合
     */
    public static DynamicObjectCollection loadRefundPaymentBill(Long recbillId, List<QFilter> lstFilters, boolean isDifferCurrency) {
        // Of the fields read here, the common filter builder uses only currency.id and org.id.
        DynamicObject recbill = QueryServiceHelper.queryOne("cas_recbill", "actrecamt,fee,currency.id,org.id,receivingtype.ispartreceivable",
            new QFilter("id", QCP.equals, recbillId).toArray());
        // 构造公共的筛选条件
        List<QFilter> payBillsFilters = getPayBillRefundCommonFilters(isDifferCurrency, recbill);
        if (lstFilters != null) {
            payBillsFilters.addAll(lstFilters);
        }
        // 查询满足条件的付款单数据包
        return QueryServiceHelper.query("cas_paybill", PAYBILL_SELECT_PROPERTIES, payBillsFilters.toArray(new QFilter[0]));
    }

    /**
     * 构造付款单退款公共查询条件
     * @param isDifferCurrency 是否是不同币别
     * @param recbill 收款单信息
     * @return 公共查询条件
     */
    private static List<QFilter> getPayBillRefundCommonFilters(boolean isDifferCurrency, DynamicObject recbill) {
        // Unlike buildPaymentBillQFilters, this has no payer account condition, so any payer
        // account in the receipt's org qualifies. The org condition is added last, after the
        // currency branch.
        List<QFilter> payBillsFilters = new ArrayList<>();
        if (isDifferCurrency) {
            refundAddDifferFilters(payBillsFilters, recbill);
        } else {
            payBillsFilters.add(new QFilter("currency", QCP.equals, recbill.getLong("currency.id")));
            // 业务状态
            Set<String> statusSet = getCanRefundStatus();
            payBillsFilters.add(new QFilter("billstatus", QCP.in, statusSet));
            // 为查询过滤掉不同币别的付款单
            payBillsFilters.add(new QFilter("isdiffcur", QCP.equals, "0"));
        }
        payBillsFilters.add(new QFilter("org.id", QCP.equals, recbill.getLong("org.id")));
        return payBillsFilters;
    }

    /**
     * 查询满足条件的代发单
     * 
     * @param recbillId
     *            收款单ID
     * @return 代发单集合
     */
    public static DynamicObject[] loadAgentPayBillsRefund(Long recbillId) {
        // Passes null, so only the common currency, org and entry-success conditions apply.
        return loadAgentPayBills(recbillId, null);
    }

    /**
     * 查询满足条件的代发单
     * 
     * @param recbillId
     *            收款单ID
     * @param lstFilters
     *            代发单过滤条件
     * @return 代发单集合
     */
    @SdkDeprecated
    @Deprecated
    public static DynamicObject[] loadAgentPayBillsRefund(Long recbillId, List<QFilter> lstFilters) {
        return loadAgentPayBills(recbillId, lstFilters);
    }

    /**
     * 查询满足条件的代发单
     *
     * @param recbillId
     *            收款单ID
     * @param lstFilters
     *            代发单过滤条件
     * @return 代发单集合
     */
    public static DynamicObject[] loadAgentPayBills(Long recbillId, List<QFilter> lstFilters) {
        // Thin array wrapper around loadAgentRefundPayBill.
        DynamicObjectCollection agentpaybills = loadAgentRefundPayBill(recbillId,lstFilters);
        return agentpaybills.toArray(new DynamicObject[0]);
    }

    public static DynamicObjectCollection loadAgentRefundPayBill(Long recbillId, List<QFilter> lstFilters) {
        // Only currency and org are needed from the receipt, because the common agent filter uses
        // nothing else.
        DynamicObject recbill = QueryServiceHelper.queryOne("cas_recbill", "currency.id,org.id", new QFilter("id", QCP.equals, recbillId).toArray());
        List<QFilter> agentPayBillsFilters = getAgentRefundCommonFilter(recbill);
        if (null != lstFilters) {
            agentPayBillsFilters.addAll(lstFilters);
        }
        // 查询满足条件的代发单数据包
        return QueryServiceHelper.query("cas_agentpaybill", AGENTPAYBILL_SELECT_PROPERTIES, agentPayBillsFilters.toArray(new QFilter[0]));
    }

    /**
     * 构造代发单查询公共条件
     * @param recbill 收款单数据包
     * @return 公共查询条件
     */
    private static List<QFilter> getAgentRefundCommonFilter(DynamicObject recbill) {
        // Unlike buildAgentBillQFilters, this does not require e_isrefund "0" or a matching payer
        // account. Agent bills whose successful entries were already refunded can therefore match.
        List<QFilter> agentPayBillsFilters = new ArrayList<>();
        agentPayBillsFilters.add(new QFilter("currency", QCP.equals, recbill.getLong("currency.id")));
        agentPayBillsFilters.add(new QFilter("org.id", QCP.equals, recbill.getLong("org.id")));
        // 代发单分录是代发成功
        agentPayBillsFilters.add(new QFilter("entry.e_issuccess", QCP.equals, "1"));
        return agentPayBillsFilters;
    }

    /**
     * 检查是否存在满足条件的付款单
     * 
     * @param recbillId
     *            收款单ID
     */
    @SdkDeprecated
    public static boolean isExistPayBillsRefund(Long recbillId) {
        // 查询收款单信息
        DynamicObject recbill = QueryServiceHelper.queryOne("cas_recbill", "actrecamt,fee,currency.id,org.id,receivingtype.ispartreceivable",
            new QFilter("id", QCP.equals, recbillId).toArray());
        // 构造付款单公共筛选条件-不同币别
        List<QFilter> differPayBillsFilters = getPayBillRefundCommonFilters(true, recbill);
        // 构造付款单公共筛选条件-相同币别
        List<QFilter> notDifferPayBillsFilters = getPayBillRefundCommonFilters(false, recbill);

        // 构造代发单公共的筛选条件
        List<QFilter> agentRefundCommonFilter = getAgentRefundCommonFilter(recbill);
        // The three existence checks short-circuit in order: payment bills built with
        // isDifferCurrency true, then payment bills built with false, then agent bills. The first
        // match stops the remaining queries.
        return QueryServiceHelper.exists("cas_paybill", differPayBillsFilters.toArray(new QFilter[0]))
            || QueryServiceHelper.exists("cas_paybill", notDifferPayBillsFilters.toArray(new QFilter[0]))
            || QueryServiceHelper.exists("cas_agentpaybill", agentRefundCommonFilter.toArray(new QFilter[0]));
    }

    /**
     * 是否已结算
     * 
     * @param recbillId
     *            收款单ID
     */
    @SdkDeprecated
    public static boolean isSettled(Long recbillId) {
        // True when any entry of this receipt has an e_settledamt greater than zero.
        // isSettled(DynamicObject) below does the same test on a bill already in memory.
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("id", QCP.equals, recbillId));
        // 存在已结算金额大于零的数据
        qFilters.add(new QFilter("entry.e_settledamt", ">", BigDecimal.ZERO));
        return QueryServiceHelper.exists("cas_recbill", qFilters.toArray(new QFilter[0]));
    }

    /**
     * 付款时，校验是否已生成转账待办数据包
     */
    @SdkDeprecated
    public static boolean isExistTransHandleBillsRefund(long recBillId) {
        // Matches transfer-handling bills whose agentpayeraccount is the receipt's bank account,
        // on top of the common conditions from buildIfmQFilter.
        DynamicObject recBill = BusinessDataServiceHelper.loadSingle(recBillId, "cas_recbill",
            "payername,actrecamt,fee,receivingtype.ispartreceivable,receivingtype.ispartreceivable,payer,currency.id,inneraccount.company.id,accountbank.id");
        List<QFilter> lstFilters = new ArrayList<>(1);
        lstFilters.add(new QFilter("agentpayeraccount.id", QCP.equals, recBill.getLong("accountbank.id")));
        return QueryServiceHelper.exists("ifm_transhandlebill", buildIfmQFilter(recBill, lstFilters).toArray(new QFilter[0]));
    }

    /**
     * 付款时，校验是否已生成转账待办数据包
     */
    @SdkDeprecated
    public static boolean isExistTransHandleBillsRefundMoney(long recBillId) {
        // This variant does not read accountbank. It matches on payee equal to the receipt's payer
        // instead of on the account.
        DynamicObject recBill = BusinessDataServiceHelper.loadSingle(recBillId, "cas_recbill",
            "payername,actrecamt,fee,receivingtype.ispartreceivable,receivingtype.ispartreceivable,payer,currency.id,inneraccount.company.id");
        List<QFilter> lstFilters = new ArrayList<>(1);
        lstFilters.add(new QFilter("payee", QCP.equals, recBill.get("payer")));
        return QueryServiceHelper.exists("ifm_transhandlebill", buildIfmQFilter(recBill, lstFilters).toArray(new QFilter[0]));
    }

    /**
     * 构建转账待办的查询条件
     * @param recBill 收款单信息
     * @param lstFilters 外部查询条件
     * @return 拼接好的查询条件
     */
    public static List<QFilter> buildIfmQFilter(DynamicObject recBill, List<QFilter> lstFilters) {
        // The amounts are compared in the receipt's currency against the inner account company's
        // org. The partial-payment flag must equal the receipt's partial-receivable flag.
        List<QFilter> qFilterList = new ArrayList<>();
        // 业务数据表（转账待办）
        qFilterList.add(new QFilter("paidstatus", QCP.equals, "D"));
        qFilterList.add(new QFilter("paymenttype.ispartpayment", QCP.equals, recBill.get("receivingtype.ispartreceivable")));
        qFilterList.add(new QFilter("currency.id", QCP.equals, recBill.get("currency.id")));
        qFilterList.add(new QFilter("org.id", QCP.equals, recBill.get("inneraccount.company.id")));
        // The threshold is actrecamt plus fee. For example, actrecamt 100 and fee 2 require
        // actpayamt >= 102. If fee is null, actrecamt alone is used.
        BigDecimal actrecamt = recBill.getBigDecimal("actrecamt");
        BigDecimal fee = recBill.getBigDecimal("fee");
        if (actrecamt != null && fee != null) {
            actrecamt = actrecamt.add(fee);
        }
        qFilterList.add(new QFilter("actpayamt", QCP.large_equals, actrecamt));
        // External filters are appended last, so they only narrow the result.
        if (lstFilters != null) {
            qFilterList.addAll(lstFilters);
        }
        return qFilterList;
    }

    public static DynamicObjectCollection loadIfmTransHandleBills(DynamicObject recBill, List<QFilter> lstFilters) {
        // recBill must carry the fields read by buildIfmQFilter: receivingtype.ispartreceivable,
        // currency.id, inneraccount.company.id, actrecamt and fee.
        String select =
                "id,billno,payeracctbank.number,currency.id,actpayamt,payeename,payeebanknum,"
                        + "description,usage,sourcebilltype,recaccbankname,payeebank.name,bizdate,settletype.id,paymentchannel";
        return QueryServiceHelper.query("ifm_transhandlebill", select, buildIfmQFilter(recBill, lstFilters).toArray(new QFilter[0]), null);
    }

    /**
     * 可参与退款的业务状态
     * @return 业务状态集合
     */
    private static Set<String> getCanRefundStatus() {
        // 业务状态
        Set<String> statusSet = new HashSet<>(3);
        // A new set is built on every call, so callers may change it without affecting other
        // callers.
        statusSet.add(BillStatusEnum.PAY.getValue());
        statusSet.add(BillStatusEnum.RENOTE.getValue());
        statusSet.add(BillStatusEnum.REFUND.getValue());
        return statusSet;
    }

    /**
     * 获取退款分录集合和退款金额
     *
     * @param paybill
     *            付款单
     * @param reles
     *            关联关系
     * @param releWithInfo
     *            true 关联关系有分录相关信息
     * @return 分录集合和退款金额Map
     */
    public static Pair<List<DynamicObject>, Map<Long, BigDecimal>> getRefundEntryAndAmt(DynamicObject paybill, List<DynamicObject> reles,
        boolean releWithInfo) {
        // Returns the entries to refund and a map from entry id to refund amount.
        // Different-currency bills refund every entry in full. Otherwise the amount either comes
        // from the bill-level relation row and is spread over entries, or is read per entry from
        // the relation rows.
        DynamicObjectCollection entryList = paybill.getDynamicObjectCollection("entry");
        if (paybill.getBoolean("isdiffcur")) {
            // 不同支付币别，按分录应付金额全额退款
            Map<Long, BigDecimal> entryIdWithRefundAmt =
                entryList.stream().collect(Collectors.toMap(e -> e.getLong("id"), e -> e.getBigDecimal("e_payableamt")));
            return new Pair<>(entryList, entryIdWithRefundAmt);
        }
        List<DynamicObject> refundEntryList;
        Map<Long, BigDecimal> entryIdWithRefundAmt;
        if (!releWithInfo) { // 关联关系不携带分录相关信息，按退款金额依次分配到分录
            refundEntryList = new ArrayList<>(entryList.size());
            // 分录ID和退款金额
            entryIdWithRefundAmt = new HashMap<>((int)(entryList.size() / 0.75) + 1);

            // Sorts the paybill's own entry collection in place, in ascending order of remaining
            // refundable amount. Negative remainders are consumed first, then the smallest
            // positive ones, and the caller's paybill keeps the new order.
            entryList.sort(Comparator.comparing(e -> e.getBigDecimal("e_remainrefundamt")));

            // The amount to spread is taken from the first relation row whose id equals this
            // bill's primary key. When none matches, it stays zero and the loop exits at once with
            // empty results.
            BigDecimal currentRefundAmt = reles.stream().filter(r -> r.getLong("id") == ((Long)paybill.getPkValue()).longValue())
                .map(r -> r.getBigDecimal("currentrefundamt")).findFirst().orElse(BigDecimal.ZERO);

            // Worked example: remainders 30 and 50 with a refund of 60. The first entry takes its
            // full 30 and 30 is left. 50 is more than 30, so the second entry takes 30 and the
            // amount reaches zero. The result is {e1: 30, e2: 30}.
            for (DynamicObject entry : entryList) {
                if (currentRefundAmt.compareTo(BigDecimal.ZERO) == 0) {
                    break;
                }
                BigDecimal remainRefundAmt = entry.getBigDecimal("e_remainrefundamt");
                // Entries with nothing left to refund are skipped and not added to
                // refundEntryList.
                if (remainRefundAmt.compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                } else if ((remainRefundAmt.compareTo(BigDecimal.ZERO) < 0 && currentRefundAmt.compareTo(BigDecimal.ZERO) > 0)
                    || remainRefundAmt.abs().compareTo(currentRefundAmt.abs()) <= 0) { // 分录剩余可退款金额为负数且要退款的金额是正数，或剩余可退款金额不大于要退款的金额，都按剩余可退款金额退款
                    // 剩余可退款额就是当前退款金额
                    entryIdWithRefundAmt.put((Long)entry.getPkValue(), remainRefundAmt);
                    // A negative remainder makes the outstanding amount grow. With a refund of 60,
                    // an entry at -10 takes -10, and the next entries must cover 70.
                    currentRefundAmt = currentRefundAmt.subtract(remainRefundAmt);
                } else { // 此时剩余可退款额大于当前退款金额
                    // Only the rest of the refund goes to this entry. The amount is set to zero so
                    // the next iteration stops the loop.
                    entryIdWithRefundAmt.put((Long)entry.getPkValue(), currentRefundAmt);
                    currentRefundAmt = BigDecimal.ZERO;
                }
                refundEntryList.add(entry);
            }
        } else { // 关联关系携带分录ID和退款金额
            // Rows with a zero currentrefundamt are dropped. A repeated entryid among the rest
            // makes Collectors.toMap throw.
            entryIdWithRefundAmt =
                reles.stream().filter(r -> BigDecimal.ZERO.compareTo(r.getBigDecimal("currentrefundamt")) != 0)
                    .collect(Collectors.toMap(r -> r.getLong("entryid"), r -> r.getBigDecimal("currentrefundamt")));
            // Only entries named in the relation rows are returned, in the bill's own entry order.
            refundEntryList =
                entryList.stream().filter(e -> entryIdWithRefundAmt.containsKey(e.getLong("id"))).collect(Collectors.toList());
        }
        return new Pair<>(refundEntryList, entryIdWithRefundAmt);
    }

    /**
     * 设置部分退款相关字段信息
     *
     * @param bills
     *            付款单or代发单 数据包
     * @param entityType
     *            单据类型
     */
    public static void setSomeRefundAmtFields(DynamicObject[] bills, String entityType) {
        // Per-entry payable amount. Any entityType other than cas_paybill is treated as an agent
        // bill. For an agent bill the encrypted amount is decoded for successful entries, and
        // failed entries count as zero.
        Function<DynamicObject, BigDecimal> amtFun;
        if ("cas_paybill".equals(entityType)) {
            amtFun = payBillEntry -> payBillEntry.getBigDecimal("e_payableamt");
        } else {
            amtFun = agentBillEntry -> {
                if (agentBillEntry.getBoolean("e_issuccess")) {
                    return AgentPayBillHelper.decodeAmount(agentBillEntry.getString("e_encryptamount"));
                } else {
                    return BigDecimal.ZERO;
                }
            };
        }
        for (DynamicObject bill : bills) {
            DynamicObjectCollection entryList = bill.getDynamicObjectCollection("entry");
            // Bills with no entries keep their header totals unchanged.
            if (CollectionUtils.isEmpty(entryList)) {
                continue;
            }
            // 总的应付金额
            BigDecimal payableAmtSum = BigDecimal.ZERO;

            // 总的已退款金额
            BigDecimal totalRefundedAmt = BigDecimal.ZERO;
            for (DynamicObject entry : entryList) {
                BigDecimal ePayableAmt = amtFun.apply(entry);
                BigDecimal refundAmt = entry.getBigDecimal("e_refundamt");
                // Worked example: payable 100 and already refunded 40 give an e_remainrefundamt of
                // 60. Header totals are summed over all entries in the same pass.
                entry.set("e_remainrefundamt", ePayableAmt.subtract(refundAmt));
                payableAmtSum = payableAmtSum.add(ePayableAmt);
                totalRefundedAmt = totalRefundedAmt.add(refundAmt);
            }
            bill.set("totalrefundedamt", totalRefundedAmt);

            // 总的剩余可退款金额
            BigDecimal totalRemainRefundAmt = payableAmtSum.subtract(totalRefundedAmt);
            bill.set("totalremainrefundamt", totalRemainRefundAmt);

            BigDecimal exchangeRate = bill.getBigDecimal("exchangerate");
            // A missing or zero rate is treated as 1. This keeps the indirect-quotation division
            // below from dividing by zero, and it leaves the local amounts equal to the bill
            // amounts.
            if (exchangeRate == null || exchangeRate.compareTo(BigDecimal.ZERO) == 0) {
                exchangeRate = BigDecimal.ONE;
            }
            // With payquotation "0" the local amount is the amount times the rate; otherwise it is
            // the amount divided by the rate. For example, a remainder of 60 at rate 2 gives 120
            // in the first case and 30.0000000000 in the second, kept to 10 decimals and rounded
            // down.
            if ("0".equals(bill.getString("payquotation"))) { // 直接汇率
                // 本币已退款金额
                bill.set("localrefundedamt", totalRefundedAmt.multiply(exchangeRate));

                // 本币剩余可退款金额
                bill.set("localremainrefundamt", totalRemainRefundAmt.multiply(exchangeRate));
            } else {
                // 本币已退款金额
                bill.set("localrefundedamt", totalRefundedAmt.divide(exchangeRate, 10, RoundingMode.DOWN));

                // 本币剩余可退款金额
                bill.set("localremainrefundamt", totalRemainRefundAmt.divide(exchangeRate, 10, RoundingMode.DOWN));
            }
        }
    }

    /**
     * 查询历史已经退款的单据，全金额退款和部分退款的都查询出来。 关联关系表中没有数据时，从单据上查询历史数据并存储到关联关系表中。
     * 
     * @param revId 收款单ID
     * @param entityName 单据类型
     */
    public static DynamicObject[] queryHadRefundBills(Long revId, String entityName) {
        // Only payment and agent bills have relation tables. Any other entity name returns an
        // empty array without querying.
        if (!"cas_paybill".equals(entityName) && !"cas_agentpaybill".equals(entityName)) {
            return new DynamicObject[0];
        }
        String billIdSql;
        if ("cas_paybill".equals(entityName)) {
            // group by fid collapses the several relation rows of one bill into one id.
            billIdSql = "select fid from T_CAS_PAYMENTBILL_REV where frevid = ? group by fid";
        } else {
            billIdSql = "select fid from T_CAS_AGENTPAYBILL_REV where frevid = ? group by fid";
        }
        Set<Long> ids = new HashSet<>();
        try (DataSet dataSet = DB.queryDataSet("queryBillIds", DBRouteConst.cas, billIdSql, new Object[] {revId})) {
            for (Row row : dataSet) {
                Long payOrAgentId = row.getLong("fid");
                ids.add(payOrAgentId);
            }
        }
        if (ids.isEmpty()) { // 处理历史数据，关联关系表中查不到说明该数据尚未同步到关联关系表
            // Falls back to the bill tables. That method also inserts the relation rows it finds,
            // so a later call for the same receipt is served by the query above.
            ids = queryOldBillIds(revId, entityName);
        }
        if (ids.isEmpty()) {
            return new DynamicObject[0];
        }
        // Loads the full bills with every field of the entity type, in whatever order the ids come
        // out of the set.
        return BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType(entityName));
    }

    /**
     * 查询历史数据，将历史已退款数据同步至付款单或者代发单关联关系表中
     *
     * @param revId 收款单id
     * @param entityName 单据类型
     * @return 已退款的单据ID集合
     */
    private static Set<Long> queryOldBillIds(Long revId, String entityName) {
        // For payment bills the receipt is linked at header level through refundbillid. For agent
        // bills it is linked per entry, and the entry must also be marked e_isrefund. Both require
        // a non-zero e_refundamt.
        QFilter filter;
        String sql;
        if ("cas_paybill".equals(entityName)) {
            // 查询条件是找这张付款单身上是否存在退款金额不为零的退款记录
            filter = new QFilter("refundbillid", QCP.equals, revId).and("entry.e_refundamt", QCP.not_equals, BigDecimal.ZERO);
            sql = "insert into T_CAS_PAYMENTBILL_REV (fid,fentryid,fseq,frevid,fpentryid,frefundamt) values(?,?,?,?,?,?)";
        } else {
            // 查询已退款且退款金额不为零的代发单分录
            filter = new QFilter("entry.refundbillid", QCP.equals, revId).and("entry.e_isrefund", QCP.equals, true).and("entry.e_refundamt",
                QCP.not_equals, BigDecimal.ZERO);
            sql = "insert into T_CAS_AGENTPAYBILL_REV (fid,fentryid,fseq,frevid,fpentryid,frefundamt) values(?,?,?,?,?,?)";
        }
        DynamicObjectCollection billWithEntryList =
            QueryServiceHelper.query(entityName, "id,entry.id,entry.e_refundamt", filter.toArray());
        if (CollectionUtils.isNotEmpty(billWithEntryList)) {
            List<Object[]> paramList = new ArrayList<>(billWithEntryList.size());
            // One relation row is written per returned bill-entry pair. fid is the bill id,
            // fentryid is a newly generated global id, fseq is fixed at 1, frevid is the receipt
            // and fpentryid is the bill's entry id carrying that e_refundamt.
            for (DynamicObject billEntry : billWithEntryList) {
                Object[] param = {billEntry.getLong("id"), DBServiceHelper.genGlobalLongId(), 1, revId, billEntry.getLong("entry.id"),
                    billEntry.get("entry.e_refundamt")};
                paramList.add(param);
            }
            // The batch insert runs before the ids are returned, so the returned set matches the
            // rows just stored.
            DB.executeBatch(DBRouteConst.cas, sql, paramList);
            // A bill with several refunded entries appears only once in the returned set.
            return billWithEntryList.stream().map(b -> b.getLong("id")).collect(Collectors.toSet());
        }
        return new HashSet<>(0);
    }

    /**
     * 根据付款单分录id获取付款申请单分录，根据源单id查付款申请单
     * 
     * @param paymentBillIdSet 付款单id
     * @param releBillType 关联单据类型
     * @return key:付款单分录ID,value:付款申请单分录信息
     */
    public static Map<Long, DynamicObject> getPayEntryIdAndPayApplyEntryMap(Set<Long> paymentBillIdSet, String releBillType) {
        // Other bill types get an empty map. For payment bills, only those whose sourcebilltype is
        // cas_payapplybill are loaded, and the entry-level map of the pair is returned.
        Map<Long, DynamicObject> payEntryIdAndPayApplyEntryMap = new HashMap<>(16);
        // 如果是付款单,还需要关联付款申请单
        if ("cas_paybill".equals(releBillType)) {
            QFilter qFilter = new QFilter("id", QCP.in, paymentBillIdSet).and("sourcebilltype",
                QCP.equals, "cas_payapplybill");
            DynamicObject[] payBills = BusinessDataServiceHelper.load("cas_paybill",
                String.join(",", RefundConstants.PAY_BILL_SELECT_FIELDS), qFilter.toArray());
            Pair<Map<Long, DynamicObject>, Map<Long, DynamicObject>> pair = getPayBillRelaPayApplyData(payBills);

            return pair.getValue();
        }

        return payEntryIdAndPayApplyEntryMap;
    }

    /**
     * 根据付款单数据包集合， 查询关联的付款申请单数据包
     * 
     * @param payBills 付款单数据包集合
     * @return 付款单id : 付款申请单数据包
     */
    public static Map<Long, DynamicObject> getPayIdAndPayApplyBillMap(DynamicObject[] payBills) {
        Map<Long, DynamicObject> payIdAndPayApplyBillMap = new HashMap<>(16);
        if (EmptyUtil.isNoEmpty(payBills)) {
            // Each payment bill's sourcebillid is taken as a payment application id. The set
            // collapses bills that share one application.
            Set<Long> payApplyBillIdSet = Arrays.stream(payBills).map(pay -> pay.getLong("sourcebillid"))
                .collect(Collectors.toSet());
            if (EmptyUtil.isNoEmpty(payApplyBillIdSet)) {
                DynamicObject[] payApplyBills =
                    BusinessDataServiceHelper.load("cas_payapplybill",
                        String.join(",", RefundConstants.PAY_APPLY_BILL_SELECT_FIELDS), new QFilter("id", QCP.in, payApplyBillIdSet).toArray());
                // The merge function keeps the first of any duplicate ids.
                Map<Long, DynamicObject> idAndPayApplyBillMap =
                    Arrays.stream(payApplyBills).collect(Collectors.toMap(payApply -> payApply.getLong("id"), dy -> dy, (m1, m2) -> m1));
                Arrays.stream(payBills)
                    .forEach(pay -> {
                        DynamicObject payApplyBill = idAndPayApplyBillMap.get(pay.getLong("sourcebillid"));
                        // Payment bills whose application was not loaded are left out of the
                        // result rather than mapped to null.
                        if (EmptyUtil.isNoEmpty(payApplyBill)) {
                            payIdAndPayApplyBillMap.put(pay.getLong("id"), payApplyBill);
                        }
                    });
            }
        }

        return payIdAndPayApplyBillMap;
    }

    /**
     * 查询付款单关联的付款申请单分录
     *
     * @param payBills 付款单
     * @return 付款单id与付款申请单、付款单分录id与付款申请单分录
     */
    public static Pair<Map<Long, DynamicObject>, Map<Long, DynamicObject>> getPayBillRelaPayApplyData(DynamicObject[] payBills) {
        // 获取付款单的付款申请单数据包
        Map<Long, DynamicObject> payIdAndPayApplyBillMap = RefundHelper.getPayIdAndPayApplyBillMap(payBills);
        // Starts from the bill-to-application map, so payment bills without a linked application
        // contribute no entries.
        Map<Long, DynamicObject> payEntryIdAndPayApplyEntryMap = new HashMap<>(16);
        if (EmptyUtil.isNoEmpty(payBills)) {
            Map<Long, DynamicObject> idAndPayBillMap = Arrays.stream(payBills)
                .collect(Collectors.toMap(pay -> pay.getLong("id"), dy -> dy, (m1, m2) -> m1));
            for (Map.Entry<Long, DynamicObject> entry : payIdAndPayApplyBillMap.entrySet()) {
                DynamicObject payBill = idAndPayBillMap.get(entry.getKey());
                DynamicObject payApplyBill = entry.getValue();
                DynamicObjectCollection payEntries = payBill.getDynamicObjectCollection("entry");
                DynamicObjectCollection payApplyEntries =
                    payApplyBill.getDynamicObjectCollection("cas_payinfo");
                // Each payment entry is matched to the cas_payinfo entry whose primary key equals
                // its e_sourcebillentryid. The key must be a Long for equals to succeed. The scan
                // is linear for each entry, and entries without a match are skipped.
                for (DynamicObject payEntry : payEntries) {
                    DynamicObject matchPayApplyEntry = payApplyEntries.stream().filter(
                        patApplyEntry -> patApplyEntry.getPkValue().equals(payEntry.getLong("e_sourcebillentryid"))).findFirst()
                        .orElse(null);
                    if (EmptyUtil.isNoEmpty(matchPayApplyEntry)) {
                        payEntryIdAndPayApplyEntryMap.put(Long.parseLong(payEntry.getPkValue().toString()), matchPayApplyEntry);
                    }
                }
            }
        }

        return new Pair<>(payIdAndPayApplyBillMap, payEntryIdAndPayApplyEntryMap);
    }

    /**
     * 更新收款单委托金额
     * 
     * @param bill
     *            收款单
     * @param refundAmt
     *            退款金额
     * @param cancelRefund
     *            true 取消退款
     */
    public static void updateEntrustAmt(DynamicObject bill, BigDecimal refundAmt, boolean cancelRefund) {
        // The in-memory bill supplies only the agreed rate and quotation. The amount being changed
        // is re-read from storage, so the adjustment applies to the stored value rather than to
        // the copy passed in.
        BigDecimal agreedrate = bill.getBigDecimal("agreedrate");
        String agreedquotation = bill.getString("agreedquotation");
        // 直接查一次数据库获取最新的委托金额
        DynamicObject updateBill = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), bill.getDataEntityType().getName(), "id,entrustamt");
        BigDecimal entrustamt = updateBill.getBigDecimal("entrustamt");
        // 按约定汇率折算退款金额
        BigDecimal dpRefundAmt = QuotationHelper.callToCurrency(refundAmt, agreedrate, agreedquotation, 10);
        BigDecimal newEntrustAmt;
        // Worked example: with a stored entrustamt of 500 and a converted refund of 100, a refund
        // saves 400 and a cancelled refund saves 600.
        if (cancelRefund) { // 取消退款
            newEntrustAmt = entrustamt.add(dpRefundAmt);
        } else {
            newEntrustAmt = entrustamt.subtract(dpRefundAmt);
        }
        updateBill.set("entrustamt", newEntrustAmt);
        // Only the freshly loaded id/entrustamt object is saved. The bill passed in keeps its old
        // entrustamt.
        SaveServiceHelper.update(updateBill);
    }

    /**
     * 将源单ID覆盖到关联关系表中
     * 
     * @param sourceBillId
     *            源单ID
     * @param refundEntryList
     *            退款分录集合
     * @param reles
     *            关联关系
     * @param entityName
     *            单据标识
     * @return 拼接好源单ID的关联关系
     */
    public static List<DynamicObject> copyReles(Long sourceBillId, List<DynamicObject> refundEntryList, List<DynamicObject> reles,
        boolean releWithInfo, String entityName) {
        // Keyed by each refund entry's primary key. Two entries with the same key make
        // Collectors.toMap throw.
        Map<Long, DynamicObject> refundEntryMap = refundEntryList.stream().collect(Collectors.toMap(re -> (Long)re.getPkValue(), re -> re));
        boolean isPayBill = "cas_paybill".equals(entityName);
        List<DynamicObject> copyReles = new ArrayList<>(reles.size());
        for (DynamicObject rele : reles) {
            // 复制关联关系并将ID替换为源单ID
            DynamicObjectType releType = rele.getDynamicObjectType();
            DynamicObject copyRele = new DynamicObject(releType);
            // Every serialisable property is copied one by one into a new object of the same type,
            // so the original relation rows stay unchanged.
            for (IDataEntityProperty property : releType.getJsonSerializerProperties()) {
                String name = property.getName();
                copyRele.set(name, rele.get(name));
            }
            // The copy is re-pointed at the source bill, so the relation now refers to it instead
            // of the refund bill.
            copyRele.set("id", sourceBillId);

            // Only when the relation row carries an entry id is that id swapped for the matching
            // source-side entry id. The entry must be present in refundEntryList.
            if (releWithInfo && rele.getLong("entryid") != 0) {
                DynamicObject refundEntry = refundEntryMap.get(rele.getLong("entryid"));
                // 付款单取源单分录ID，代发单取sourceentryid
                if (isPayBill) {
                    copyRele.set("entryid", refundEntry.getLong("e_sourcebillentryid"));
                } else {
                    copyRele.set("entryid", refundEntry.getLong("sourceentryid"));
                }
            }
            copyReles.add(copyRele);
        }
        return copyReles;
    }

    /**
     * 替换相同pk的数据为委托单源单
     *
     * @param bills 单据集合
     * @param entrustSourceBills 委托单源单集合
     */
    public static List<DynamicObject> replaceEntrustBills(DynamicObject[] bills, Map<Long, DynamicObject> entrustSourceBills) {
        // The input order is kept. Each bill is swapped for its entrust source bill when one is
        // mapped under the same primary key, and kept otherwise.
        List<DynamicObject> writeBackBills = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            DynamicObject sourceBill = entrustSourceBills.get((Long)bill.getPkValue());
            if (sourceBill != null) {
                writeBackBills.add(sourceBill);
            } else {
                writeBackBills.add(bill);
            }
        }
        return writeBackBills;
    }

    /**
     * 过滤关联关系
     * @param relaList 关联关系list
     * @return 过滤后的关联关系集合
     */
    @SdkDeprecated
    public static DynamicObjectCollection filterNotZeroRelaList(List<DynamicObject> relaList) {
        // 过滤掉currentrefundamt = 0的退款详情
        return relaList.stream()
                .filter(rela -> rela.getBigDecimal("currentrefundamt").compareTo(BigDecimal.ZERO) != 0)
                .collect(Collectors.toCollection(DynamicObjectCollection::new));
    }

    /**
     * 通过交易明细 构建付款单过滤条件
     * @param transDetailBill 交易明细数据包
     * @return 拼接好的付款单过滤条件
     */
    @Deprecated
    public static QFilter buildPayBillFilterByTransBill(DynamicObject transDetailBill) {
        // Same-currency matching with no lower date bound. Through the next overload, isHaveFee is
        // true, so actpayamt is compared with >=.
        return buildPayBillFilterByTransBill(transDetailBill, false, null);
    }

    /**
     * 通过交易明细 构建付款单过滤条件
     * @param transDetailBill 交易明细数据包
     * @param isDifferCurrency 收款单头是否为不同币别
     * @param queryDays 查询时间范围
     * @return 拼接好的付款单过滤条件
     */
    public static QFilter buildPayBillFilterByTransBill(DynamicObject transDetailBill, boolean isDifferCurrency, String queryDays) {
        // Defaults isHaveFee to true, which lets payment bills whose amount is at or above the
        // transaction amount qualify.
        return buildPayBillFilterByTransBill(transDetailBill, isDifferCurrency, queryDays, true);
    }

    /**
     * 通过交易明细 构建付款单过滤条件
     * @param transDetailBill 交易明细数据包
     * @param isDifferCurrency 收款单头是否为不同币别
     * @param queryDays 查询时间范围
     * @param isHaveFee 是否有手续费
     * @return 拼接好的付款单过滤条件
     */
    public static QFilter buildPayBillFilterByTransBill(DynamicObject transDetailBill, boolean isDifferCurrency, String queryDays, boolean isHaveFee) {
        // The payment bill must come from the transaction's bank account, have PAY status and not
        // yet be refunded. Its bizdate must be earlier than the next day after the transaction
        // date, as produced by DateUtils.getDataFormat.
        QFilter filter = new QFilter("payeracctbank", QCP.equals, transDetailBill.getLong("accountbank.id"));
        Date nextDay = DateUtils.getNextDay(transDetailBill.getDate("bizdate"), 1);
        Date transBillDate = DateUtils.getDataFormat(nextDay, true);
        filter.and("bizdate", QCP.less_than, transBillDate);
        // A lower bizdate bound, queryDays before the transaction date, is added only when
        // queryDays is numeric. Otherwise the search has no lower date limit.
        if (StringUtils.isNumeric(queryDays)) {
            Date frontDay = DateUtils.getFrontDay(transDetailBill.getDate("bizdate"), Integer.parseInt(queryDays));
            filter.and("bizdate", QCP.large_equals, DateUtils.getDataFormat(frontDay, true));
        }
        filter.and("billstatus", QCP.equals, BillStatusEnum.PAY.getValue());
        // 已退款金额为0
        filter.and("totalrefundedamt", QCP.equals, BigDecimal.ZERO);
        Long currencyId = transDetailBill.getLong("currency.id");
        BigDecimal creditamount = transDetailBill.getBigDecimal("creditamount");
        // Uses the credit amount when EmptyUtil considers it present. Otherwise it uses the debit
        // amount negated; for example, a debit of 50 gives -50.
        BigDecimal detailAmt = EmptyUtil.isNoEmpty(creditamount) ? creditamount : transDetailBill.getBigDecimal("debitamount").negate();
        if (isDifferCurrency) {
            return getDifferCurrencyQFilter(currencyId, detailAmt, filter, isHaveFee);
        } else {
            filter.and("currency", QCP.equals, currencyId);
            // With a fee, the payment may exceed the transaction amount, so >= is used. Without a
            // fee, the amounts must be equal.
            if (isHaveFee) {
                filter.and("actpayamt", QCP.large_equals, detailAmt);
            } else {
                filter.and("actpayamt", QCP.equals, detailAmt);
            }
            // 为查询过滤掉不同币别的付款单
            filter.and("isdiffcur", QCP.equals, "0");
        }
        return filter;
    }

    /**
     * 查询不同币别的付款单，支付币别为流水的币别，支付金额和流水的收支金额匹配
     * @param currencyId 流水币别Id
     * @param detailAmt 流水金额
     * @param filter 付款单查询条件
     * @param isHaveFee 收款单是否录入手续费
     * @return 查询条件
     */
    private static QFilter getDifferCurrencyQFilter(Long currencyId, BigDecimal detailAmt, QFilter filter, boolean isHaveFee) {
        // The operator is one of two fixed strings, so only ">=" or "=" is ever joined into the
        // SQL. The currency, amount and flag go in as bound parameters.
        String amtOperator = isHaveFee ? ">=" : "=";
        Object[] params = new Object[] {currencyId, detailAmt, "1"};
        String countSql = "select count(fid) as countid from t_cas_paymentbill_e where fdpcurrency = ? and fdpamt " + amtOperator + " ? and fisdiffcur = ?";
        int countid = 0;
        // The count uses only currency, amount and the different-currency flag. The date, status
        // and account conditions already in filter are applied later by the entity query.
        try (DataSet countDataSet = DB.queryDataSet("countDifferRefundPaybillIds", DBRouteConst.cas, countSql, params)) {
            countid = countDataSet.next().getInteger("countid");
        }
        // No candidates returns an always-false filter. The caller's filter is discarded in that
        // case.
        if (countid == 0) {
            return QFilter.of("1 != 1");
        }
        // 数量较少时直接查出单据ID，用in 参数的方式减少关联查询
        if (countid < 200) {
            String sql = "select fid from t_cas_paymentbill_e where fdpcurrency = ? and fdpamt " + amtOperator + " ? and fisdiffcur = ?";
            Set<Long> paybillIds = new HashSet<>(countid);
            try (DataSet dataSet = DB.queryDataSet("queryDifferRefundPaybillIds", DBRouteConst.cas, sql, params)) {
                for (Row row : dataSet) {
                    paybillIds.add(row.getLong("fid"));
                }
            }
            filter.and("id", QCP.in, paybillIds);
            return filter;
        } else {
            filter.and("dpcurrency", QCP.equals, currencyId);
            if (isHaveFee) {
                filter.and("dpamt", QCP.large_equals, detailAmt);
            } else {
                filter.and("dpamt", QCP.equals, detailAmt);
            }
            // 只查询不同币别的付款单
            filter.and("isdiffcur", QCP.equals, "1");
        }
        return filter;
    }

    /**
     * 通过交易明细 构建代发单过滤条件
     * @param transDetailBill 交易明细数据包
     * @return 拼接好的代发单过滤条件
     */
    public static QFilter buildAgentBillFilterByTransBill(DynamicObject transDetailBill) {
        // Matches successful agent-bill entries that are not yet refunded or repaid, on the
        // transaction's account and currency, up to the day after its date. Amount is not filtered
        // here; filterAgentAmtByTransDetail does that afterwards.
        QFilter filter = new QFilter("payeracctbank", QCP.equals, transDetailBill.getLong("accountbank.id"));
        filter.and("currency", QCP.equals, transDetailBill.get("currency.id"));
        Date nextDay = DateUtils.getNextDay(transDetailBill.getDate("bizdate"), 1);
        Date transBillDate = DateUtils.getDataFormat(nextDay, true);
        filter.and("bizdate", QCP.less_than, transBillDate);
        filter.and("billstatus", QCP.equals, BillStatusEnum.PAY.getValue());
        filter.and("entry.e_isrefund", QCP.equals, "0");
        filter.and("entry.e_issuccess", QCP.equals, "1");
        filter.and("entry.e_isrepaid", QCP.equals, "0");
        return filter;
    }

    /**
     * 根据流水金额进一步筛选代发单
     * @param agentBills 代发单数据包集合
     * @param transDetailBill 交易明细数据包
     * @return 进行金额筛选后的代发单集合
     */
    public static List<DynamicObject> filterAgentAmtByTransDetail(List<DynamicObject> agentBills, DynamicObject transDetailBill) {
        // Each element must be a flattened per-entry row that carries isencryption and the entry
        // amount fields, as returned by QueryServiceHelper.query with "entry." fields.
        if (CollectionUtils.isEmpty(agentBills)) {
            return new ArrayList<>(0);
        }
        // Both amounts are read, and a row matches when its amount equals either one. compareTo
        // ignores scale, so 100.00 matches 100.
        BigDecimal creditAmount = transDetailBill.getBigDecimal("creditamount");
        BigDecimal debitAmount = transDetailBill.getBigDecimal("debitamount");
        return agentBills.stream().filter(ag -> {
            if (ag.getBoolean("isencryption")) {
                BigDecimal amt = AgentPayBillHelper.decodeAmount(ag.getString("entry.e_encryptamount"));
                // Encrypted rows are compared on the decoded amount. For example, a debit of 80
                // matches an entry amount of -80.
                return amt.compareTo(creditAmount) == 0 || amt.compareTo(debitAmount.negate()) == 0;
            } else {
                BigDecimal amount = ag.getBigDecimal("entry.e_amount");
                return amount.compareTo(creditAmount) == 0 || amount.compareTo(debitAmount.negate()) == 0;
            }
        }).collect(Collectors.toList());
    }

    /**
     * 可退款条件添加 不同币别条件过滤
     * @param payBillsFilters 原条件集合
     * @param recbill 收款单数据包
     */
    private static void refundAddDifferFilters(List<QFilter> payBillsFilters, DynamicObject recbill) {
        // 不同币别时使用收款单币别匹配付款单的支付币别
        payBillsFilters.add(new QFilter("dpcurrency", QCP.equals, recbill.getLong("currency.id")));
        // 业务状态
        payBillsFilters.add(new QFilter("billstatus", QCP.equals, BillStatusEnum.PAY.getValue()));
        // 已退款金额为0
        payBillsFilters.add(new QFilter("totalrefundedamt", QCP.equals, BigDecimal.ZERO));
        // 只查询不同币别的付款单
        payBillsFilters.add(new QFilter("isdiffcur", QCP.equals, "1"));
    }

    /**
     * Sets each bill's refundandrepay flag from the system parameter of its payment org. The
     * parameter is fetched once for all distinct orgs, and bills without a payorg get false.
     */
    public static void initHeadRefundAndRepay(DynamicObject[] dataEntities) {
        // payorg可能为空
        List<Long> orgIdList = Arrays.stream(dataEntities)
            .map(data -> data.getDynamicObject("payorg"))
            .filter(EmptyUtil::isNoEmpty)
            .map(payOrg -> payOrg.getLong("id"))
            .distinct()
            .collect(Collectors.toList());
        Map<String, Object> refundAndRepayMap = SystemParameterHelper.getSystemParamsByOrgIds(orgIdList, "refundandrepay");
        for (DynamicObject data : dataEntities) {
            DynamicObject payOrg = data.getDynamicObject("payorg");
            // The parameter map is keyed by org id as a string, so the Long id is turned into a
            // string before the lookup.
            data.set("refundandrepay", EmptyUtil.isNoEmpty(payOrg) && SystemParameterHelper.getBoolean(refundAndRepayMap, payOrg.getLong("id") + ""));
        }
    }

    /**
     * 是否进行退款重复校验
     */
    public static boolean getIsRefundSourceCheck(Long orgId) {
        // With no org, the check defaults to on.
        if (EmptyUtil.isEmpty(orgId)) {
            return true;
        }
        Map<String, Object> paramMap = SystemParameterHelper.getSystemParamsByOrgIds(Collections.singletonList(orgId), "isrefundsourcecheck");
        Object value = paramMap.get(String.valueOf(orgId));
        // A parameter that is absent for the org also leaves the check on.
        if(value == null) {
            return true;
        }
        return SystemParameterHelper.getBoolean(value);
    }

    /**
     * 校验单据是否已结算
     * @param bill 单据数据包
     * @return true:已结算, false:未结算
     */
    public static boolean isSettled(DynamicObject bill) {
        // In-memory version of isSettled(Long). A null or empty entry collection, and null settled
        // amounts, count as not settled.
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entry");
        if (entries != null && !entries.isEmpty()) {
            return entries.stream().anyMatch(
                    entry -> entry.getBigDecimal("e_settledamt") != null && entry.getBigDecimal("e_settledamt").compareTo(BigDecimal.ZERO) > 0);
        }
        return false;
    }

    /**
     * 校验单据的收款类型是否为结算中心归集
     * @param bill 单据数据包
     * @return true:是结算中心归集, false:不是结算中心归集
     */
    public static boolean isSettleCenterCollect(DynamicObject bill) {
        // Requires receivingtype to be loaded on the bill. A bill without one is never treated as
        // a settlement-center collection.
        DynamicObject receivingType = bill.getDynamicObject("receivingtype");
        if (receivingType == null) {
            return false; // 收款类型为空时，直接返回false
        }
        // 判断收款类型的业务类型是否为结算中心归集
        return PayAndRecBizTypeEnum.SETTLCENTER_COLLECT.getValue().equals(receivingType.getString("biztype"));
    }
}
