/*
 * Static helpers that link cash payment and receipt bills with draft records. They classify a
 * bill's settlement type, read org-level draft parameters to build warning messages, and query or
 * update the related-cash-bill entries kept on payable and receivable drafts. Several methods feed
 * one another: getKey turns a settlement type into the parameter key that isParameterDraftOn and
 * getWarnMesg read, and checkRefusedData prunes the draft set built inside getRelatedBillNoSet.
 * updateDraftCasEntry and getBatchDealCasBillId only change objects in memory or fill
 * caller-supplied collections, and saving is left to the caller. The promissory-note checks
 * combine issue date, draft status and downstream trade bill links to sort selected notes into
 * near and far groups, and addCheckPromissoryEvent stops one selection from mixing the two.
 */
package kd.fi.cas.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.BasedataEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.fi.cas.dao.QueryDynamic;
import kd.fi.cas.enums.BillStatusEnum;
import kd.fi.cas.enums.SettleMentTypeEnum;
import kd.fi.cas.util.DateUtils;
import kd.fi.cas.util.EmptyUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * All members are static and the logger is the only shared field, so calls depend on nothing but
 * their arguments and the data they query.
 */
public class DraftHelper {
    private static Log logger = LogFactory.getLog(DraftHelper.class);

    /**
     * 判断单据中否包含票据支付信息
     *
     * @param recbillId
     * @param entityName
     * @return true：是票据支付
     */
    public static boolean isDraftBill(Long recbillId, String entityName) {
        // Both filters must hold, so the result is true only when a bill with this id exists in
        // entityName and its settlement type category is one of the four draft-type categories. An
        // id that is not found simply yields false.
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("id", "=", recbillId));
        qFilters.add(new QFilter("settletype.settlementtype", "in", new String[]{SettleMentTypeEnum.BUSINESS.getValue(), SettleMentTypeEnum.BANK.getValue(), SettleMentTypeEnum.PROMISSORY.getValue(), SettleMentTypeEnum.CHECK.getValue()}));
        return QueryServiceHelper.exists(entityName, qFilters.toArray(new QFilter[0]));
    }

    /**
     * 判断结算方式类别是否为商业承兑汇票或银行承兑汇票
     *
     * @param settletype
     * @return
     */
    @SdkDeprecated
    public static boolean isSettlePromise(Object settletype) {
        // A null or empty settletype returns false. Otherwise the value must be a DynamicObject
        // carrying settlementtype, or the cast fails. Only the BUSINESS and BANK categories count
        // here, unlike isSettle, which also accepts PROMISSORY and CHECK.
        if (!CasHelper.isEmpty(settletype)) {
            DynamicObject settle = (DynamicObject) settletype;
            String type = settle.getString("settlementtype");
            if (SettleMentTypeEnum.BUSINESS.getValue().equals(type)
                    || SettleMentTypeEnum.BANK.getValue().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 结算方式类别是否为票据类
     *
     * @param settletype
     * @return true 是
     */
    public static boolean isSettle(Object settletype) {
        // Same shape as isSettlePromise but with the wider set of four categories, the same list
        // that isDraftBill filters on in the database.
        if (!CasHelper.isEmpty(settletype)) {
            DynamicObject settle = (DynamicObject) settletype;
            String type = settle.getString("settlementtype");
            if (SettleMentTypeEnum.BUSINESS.getValue().equals(type)
                    || SettleMentTypeEnum.BANK.getValue().equals(type)
                    || SettleMentTypeEnum.PROMISSORY.getValue().equals(type)
                    || SettleMentTypeEnum.CHECK.getValue().equals(type)
            ) {
                return true;
            }
        }
        return false;
    }


    /**
     * 单据所属组织是否开启结算方式对应的票据参数
     *
     * @param primaryKeyValue
     * @param entityPaymentbill
     * @return
     */
    public static boolean isParameterDraftOn(Long primaryKeyValue, String entityPaymentbill) {
        // Loads the full bill, takes its org id and reads the cdm parameter that getKey names for
        // the bill's settlement type. The result is simply that parameter's boolean value. The
        // bill is expected to exist and to have an org, because both are dereferenced directly.
        DynamicObject payBill = BusinessDataServiceHelper.loadSingle(primaryKeyValue, entityPaymentbill);
        long orgId = (Long) payBill.getDynamicObject("org").getPkValue();
        boolean isOpen = SystemParameterHelper.getCdmParameterBoolean(orgId, DraftHelper.getKey(payBill.get("settletype")));
        if (!isOpen) {
            return false;
        }
        return true;
    }


    /**
     * The checks run in a fixed order, and each early exit returns an empty string, meaning no
     * warning. The exits are: an empty key, the cdm parameter for key switched off, a payment bill
     * whose draft entries are all unpaid payable drafts, selectDraftFlag set, or a receipt bill
     * that already has draft entries. The message is built only when every check passes.
     */
    public static String getWarnMesg(DynamicObject info, String key, String entity, boolean selectDraftFlag) {

        if (CasHelper.isEmpty(key)) {
            return "";
        }
        long orgId = (Long) info.getDynamicObject("org").getPkValue();
        // tip holds the localized word for payment when entity is cas_paybill, and the word for
        // receipt for any other entity. It fills both the second and the third placeholder of the
        // message below.
        String tip = "cas_paybill".equals(entity) ? ResManager.loadKDString("付款", "DraftHelper_0", "fi-cas-common") : ResManager.loadKDString("收款", "DraftHelper_1", "fi-cas-common");
        List<String> typeList = new ArrayList<>();
        boolean isOpen = SystemParameterHelper.getCdmParameterBoolean(orgId, key);
        if (!isOpen) {
            return "";
        }
        if ("cas_paybill".equals(entity) && isAllPayDrafBill(info.getDynamicObjectCollection("draftbill"))) {
            return "";
        }
        if (selectDraftFlag) {
            return "";
        }
        if ("cas_recbill".equals(entity)) {
            DynamicObjectCollection draftBillCol = info.getDynamicObjectCollection("draftbill");
            if (draftBillCol != null && draftBillCol.size() > 0) {
                return "";
            }
        }

        // The message lists every draft category the org has enabled, not only the one behind key.
        // Example: isdraft and ischeck on with ispromissorynote off gives two names joined by the
        // localized "or". With none enabled, the joined list is empty.
        boolean isdraft = SystemParameterHelper.getCdmParameterBoolean(orgId, "isdraft");
        boolean ischeck = SystemParameterHelper.getCdmParameterBoolean(orgId, "ischeck");
        boolean ispromissorynote = SystemParameterHelper.getCdmParameterBoolean(orgId, "ispromissorynote");
        if (true == isdraft) {
            typeList.add(ResManager.loadKDString("汇票", "DraftHelper_4", "fi-cas-common"));
        }
        if (true == ischeck) {
            typeList.add(ResManager.loadKDString("支票", "DraftHelper_5", "fi-cas-common"));
        }
        if (true == ispromissorynote) {
            typeList.add(ResManager.loadKDString("本票", "DraftHelper_6", "fi-cas-common"));
        }

        return String.format(ResManager.loadKDString( "结算方式类别为%1$s的%2$s单不支持确认%3$s。", "DraftHelper_7", "fi-cas-common" ), String.join(ResManager.loadKDString("或", "DraftHelper_8", "fi-cas-common"), typeList), tip, tip);
    }

    /**
     * Convenience overload that loads the bill by id and reads system parameter cs122 for its org
     * as selectDraftFlag. A true value there suppresses the warning in the main overload.
     */
    public static String getWarnMesg(Long primaryKeyValue, String key, String entity) {

        DynamicObject payBill = BusinessDataServiceHelper.loadSingle(primaryKeyValue, entity);
        boolean selectDraftFlag = SystemParameterHelper.getParameterBoolean(payBill.getDynamicObject("org").getLong("id"), "cs122");
        return getWarnMesg(payBill, key, entity, selectDraftFlag);
    }


    /**
     * Receipt-side variant of getWarnMesg that reads cdm parameters already fetched into
     * systemParamsCdmMap, keyed first by org id and then by parameter name, instead of querying on
     * each call. It skips the draft-entry and selectDraftFlag checks, so only an empty key or a
     * disabled parameter suppresses the message. The map must contain orgId and key, because the
     * values are read and unboxed directly.
     */
    public static String getRecWarnMesg(Map<String, Map<String, Object>> systemParamsCdmMap, String key, String orgId) {

        if (CasHelper.isEmpty(key)) {
            return "";
        }
        String tip = ResManager.loadKDString("收款", "DraftHelper_1", "fi-cas-common");
        List<String> typeList = new ArrayList<>();
        Boolean isOpen = (Boolean) systemParamsCdmMap.get(orgId).get(key);
        if (!isOpen) {
            return "";
        }
        Boolean isdraft = (Boolean) systemParamsCdmMap.get(orgId).get("isdraft");
        Boolean ischeck = (Boolean) systemParamsCdmMap.get(orgId).get("ischeck");
        Boolean ispromissorynote = (Boolean) systemParamsCdmMap.get(orgId).get("ispromissorynote");
        if (true == isdraft) {
            typeList.add(ResManager.loadKDString("汇票", "DraftHelper_4", "fi-cas-common"));
        }
        if (true == ischeck) {
            typeList.add(ResManager.loadKDString("支票", "DraftHelper_5", "fi-cas-common"));
        }
        if (true == ispromissorynote) {
            typeList.add(ResManager.loadKDString("本票", "DraftHelper_6", "fi-cas-common"));
        }
        return String.format(ResManager.loadKDString( "结算方式类别为%1$s的%2$s单不支持确认%3$s。", "DraftHelper_7", "fi-cas-common" ), String.join(ResManager.loadKDString("或", "DraftHelper_8", "fi-cas-common"), typeList), tip, tip);
    }

    //判断是否全部为未付清的应付票据
    public static boolean isAllPayDrafBill(DynamicObjectCollection draftBills) {
        // A null or empty collection returns false, so a bill with no draft entries is never
        // treated as all payable. Otherwise a single entry whose draft is not of paybill type, or
        // is already payoffed, makes the whole result false, and the loop stops at that entry.
        if (draftBills == null || draftBills.isEmpty()) {
            return false;
        }
        boolean result = true;
        for (DynamicObject draftBill : draftBills) {
            if (!"paybill".equals(((DynamicObject) draftBill.get("fbasedataid")).getString("rptype")) ||
                    "payoffed".equals(((DynamicObject) draftBill.get("fbasedataid")).getString("draftbillstatus"))) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Maps the settlementtype code to a cdm parameter key: codes 5 and 6 share isdraft, 1 gives
     * ischeck and 2 gives ispromissorynote. Any other code, or an empty settletype, yields an
     * empty string, which getWarnMesg and getRecWarnMesg treat as no warning.
     */
    public static String getKey(Object settletype) {
        if (!CasHelper.isEmpty(settletype)) {
            DynamicObject settle = (DynamicObject) settletype;
            String type = settle.getString("settlementtype");
            switch (type) {
                case "5":
                case "6":
                    return "isdraft";
                case "1":
                    return "ischeck";
                case "2":
                    return "ispromissorynote";
                default:
                    break;
            }
        }
        return "";
    }

    /**
     * 是否需要将票据推送至票据管理中
     *
     * @param recbillId
     * @return
     */
    public static boolean isNoticeTicketPush(Object recbillId) {
        // Reads the receipt bill's source bill type and id. If several rows come back the last one
        // wins. If none come back, srcBillType stays empty and the method returns false.
        boolean isNoticeTicket = false;
        String srcBillType = "";
        Long srcBillId = null;
        try (DataSet ds = QueryServiceHelper.queryDataSet("DraftHelperQuery1", "cas_recbill", "sourcebilltype,sourcebillid",
                new QFilter[]{new QFilter("id", "=",
                        recbillId)}, null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                srcBillType = row.getString("sourcebilltype");
                srcBillId = row.getLong("sourcebillid");
            }
        }
        // Only receipts created from a cas_claimcenterbill are considered. The result becomes true
        // when that source bill's businesstype is recticket.
        if ("cas_claimcenterbill".equals(srcBillType)) {
            try (DataSet ds1 = QueryServiceHelper.queryDataSet("DraftHelperQuery2", srcBillType, "businesstype",
                    new QFilter[]{new QFilter("id", "=",
                            srcBillId)}, null)) {
                while (ds1.hasNext()) {
                    Row row = ds1.next();
                    if ("recticket".equals(row.getString("businesstype"))) {
                        isNoticeTicket = true;
                    }
                }
            }
        }
        return isNoticeTicket;
    }


    /**
     * Returns true at the first entry whose referenced draft has rptype receivebill, and skips
     * entries with no referenced draft. The collection itself must not be null.
     */
    public static boolean isHasRecDrafBill(DynamicObjectCollection drafBills) {
        for (DynamicObject drafBill : drafBills) {
            DynamicObject basedata = (DynamicObject) drafBill.get("fbasedataid");
            if (basedata != null && "receivebill".equals(basedata.getString("rptype"))) {
                return true;
            }
        }
        return false;
    }

    //查询结算方式对应的票据类型
    public static List<Object> getBillTypeIdList(Object settlementTypeId, String settlementType) {
        // First looks up bill types linked to settlementTypeId through their settlementtypebd base
        // data entries.
        List<Object> ids = new ArrayList<>();
        try (DataSet ds = QueryServiceHelper.queryDataSet("DraftHelperQuery3", "cdm_billtype", "id",
                new QFilter[]{new QFilter("settlementtypebd.fbasedataid.id", "in", settlementTypeId)}, null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                ids.add(row.getLong("id"));
            }
        }
        // Fallback when no bill type is linked directly: bill types whose settlementtype category
        // equals settlementType and that have no settlementtypebd link at all. A specific link
        // therefore always takes precedence over a category match, and an empty list means neither
        // matched.
        if (ids.size() == 0) {
            try (DataSet ds = QueryServiceHelper.queryDataSet("DraftHelperQuery4", "cdm_billtype", "id",
                    new QFilter[]{new QFilter("settlementtype", "=", settlementType),
                            QFilter.isNull("settlementtypebd.fbasedataid.id")}, null)) {
                while (ds.hasNext()) {
                    Row row = ds.next();
                    ids.add(row.getLong("id"));
                }
            }
        }
        return ids;

    }

    /**
     * Finds the draft numbers of this payment bill's payable drafts that other payment bills
     * already use. It collects the paybill-type draft ids from the bill, confirms they exist in
     * cdm_payandrecdraft_f7, and loads every other cas_paybill that references them. It returns an
     * empty set if those bills' paid amounts total zero. Otherwise it collects the matching draft
     * numbers and drops drafts whose payment-bill links are all refused.
     */
    public static Set<String> getRelatedBillNoSet(DynamicObject payBillInfo) {
        Set<String> hasRelatedSet = new HashSet<>();
        DynamicObjectCollection draftBillList = payBillInfo.getDynamicObjectCollection("draftbill");
        if (EmptyUtil.isEmpty(draftBillList)) {
            return hasRelatedSet;
        }
        // Only drafts of rptype paybill are considered, so receivable drafts on the bill never
        // reach the later queries.
        Set<Object> ids = draftBillList.stream().filter(e -> "paybill".equals(e.getString("fbasedataid.rptype"))).map(e -> {
            return e.get("fbasedataid.id");
        }).collect(Collectors.toSet());
        Set<Long> draftIds = new HashSet<>(ids.size());
        try (DataSet ds = QueryServiceHelper.queryDataSet("DraftHelperQuery5", "cdm_payandrecdraft_f7",
                "id", new QFilter[]{ new QFilter("id", "in", ids)},
                null)) {
            while(ds.hasNext()) {
                Row row = ds.next();
                draftIds.add(row.getLong("id"));
            }
        }
        // When none of the ids exist in cdm_payandrecdraft_f7 there is nothing to compare, so the
        // empty set is returned before any payment bill is loaded.
        if (EmptyUtil.isEmpty(draftIds)) {
            return hasRelatedSet;
        }
        QFilter filter = new QFilter("draftbill.fbasedataid", "in", draftIds);
        // A saved bill would otherwise find itself through its own draft entries. A new bill not
        // yet in the database has no row to exclude.
        if (payBillInfo.getDataEntityState().getFromDatabase()) {
            filter.and(new QFilter("id", "!=", payBillInfo.getPkValue()));
        }

        DynamicObject[] payBillList = BusinessDataServiceHelper.load("cas_paybill", "id,draftbill.fbasedataid,actpayamt,billstatus", new QFilter[]{filter});
        Map<Long, String> draftIdAndNumMap = new HashMap<>(8);
        Set<Long> allDraftIdSet = new HashSet<>(8);
        Set<Long> payDraftIdSet = new HashSet<>(8);
        Set<Long> recDraftIdSet = new HashSet<>(8);
        // Only bills in PAY status count toward the total, and a missing actpayamt counts as zero.
        // Example: one related bill paid with 500 and one unpaid with 300 give a total of 500, and
        // the method continues. If the only related bill is unpaid, the total is zero and an empty
        // set is returned even though drafts are shared.
        if (EmptyUtil.isNoEmpty(payBillList)) {
            //已付款单据的实付金额合计
            BigDecimal sum = Arrays.stream(payBillList).filter((payBill) -> {
                return StringUtils.equals(payBill.getString("billstatus"), BillStatusEnum.PAY.getValue());
            }).map((payBill) -> {
                return EmptyUtil.isNoEmpty(payBill.get("actpayamt")) ? payBill.getBigDecimal("actpayamt") : BigDecimal.ZERO;
            }).reduce(BigDecimal.ZERO, BigDecimal::add);
            if (BigDecimal.ZERO.compareTo(sum) == 0) {
                return hasRelatedSet;
            }

            // Once the total is non-zero, every loaded bill is scanned, paid or not. Only draft
            // entries whose id is in draftIds are recorded. They are split into payable and
            // receivable id sets so that checkRefusedData can be asked about each draft entity
            // separately.
            Arrays.stream(payBillList).forEach((payBill) -> {
                DynamicObjectCollection draftBillListFromDB = payBill.getDynamicObjectCollection("draftbill");
                draftBillListFromDB.stream().filter(Objects::nonNull).forEach((draftBill) -> {
                    DynamicObject base = draftBill.getDynamicObject("fbasedataid");
                    if (EmptyUtil.isNoEmpty(base) && draftIds.contains(base.getLong("id"))) {
                        String draftbillno = base.getString("draftbillno");
                        String rptypeStr = base.getString("rptype");
                        long draftId = base.getLong("id");
                        hasRelatedSet.add(draftbillno);
                        draftIdAndNumMap.put(draftId, draftbillno);
                        allDraftIdSet.add(draftId);
                        if ("paybill".equals(rptypeStr)) {
                            payDraftIdSet.add(draftId);
                        } else {
                            recDraftIdSet.add(draftId);
                        }
                    }

                });
            });

        }

        // 剔除关联付款单已全部拒付的票据
        if (EmptyUtil.isNoEmpty(hasRelatedSet) && hasRelatedSet.size() > 0) {
            // Drafts whose cas_paybill links are all refused are dropped, and the remaining ids
            // are mapped back to draft numbers. If every draft is dropped, the result is the empty
            // newDraftIdSet rather than hasRelatedSet. Example: drafts A and B are shared and A
            // has only refused payment-bill links, so only B's number is returned.
            Set<String> newDraftIdSet = new HashSet<>();
            Set<Long> needRemovepayDraftIdSet = checkRefusedData(payDraftIdSet, "cdm_payablebill");
            if (EmptyUtil.isNoEmpty(needRemovepayDraftIdSet) && needRemovepayDraftIdSet.size() > 0) {
                allDraftIdSet.removeAll(needRemovepayDraftIdSet);
            }
            Set<Long> needRemoverecDraftIdSet = checkRefusedData(recDraftIdSet, "cdm_receivablebill");
            if (EmptyUtil.isNoEmpty(needRemoverecDraftIdSet) && needRemoverecDraftIdSet.size() > 0) {
                allDraftIdSet.removeAll(needRemoverecDraftIdSet);
            }
            if (EmptyUtil.isNoEmpty(allDraftIdSet) && allDraftIdSet.size() > 0) {
                newDraftIdSet = allDraftIdSet.stream().map(e -> {
                    return draftIdAndNumMap.get(e);
                }).collect(Collectors.toSet());
            }
            return newDraftIdSet;
        }
        return hasRelatedSet;

    }

    /**
     * Produces a single-entry map from the bill id to its payable draft ids. This happens only
     * when every non-empty draft entry has the same rptype and that rptype is paybill. A bill that
     * mixes payable and receivable drafts, or holds none, yields an empty map.
     */
    public static Map<Long, Set<Long>> getOnlyUsePayDraftBillMap(DynamicObject payBill) {
        Map<Long, Set<Long>> needUpdatePayDraftBillMap = new HashMap<>(16);
        DynamicObjectCollection payBillDrafts = payBill.getDynamicObjectCollection("draftbill");
        Set<Long> payDraftBillIdSet = new HashSet<>(16);
        //单据关联的票据单据类型
        Set<String> rptypeSet = new HashSet<>(16);
        for (DynamicObject payBillDraft : payBillDrafts) {
            DynamicObject fbasedataid = payBillDraft.getDynamicObject("fbasedataid");
            if (EmptyUtil.isNoEmpty(fbasedataid)) {
                String rpTypeStr = fbasedataid.getString("rptype");
                rptypeSet.add(rpTypeStr);
                if ("paybill".equals(rpTypeStr)) {
                    payDraftBillIdSet.add(fbasedataid.getLong("id"));
                }
            }

        }
        if (rptypeSet.size() == 1 && payDraftBillIdSet.size() > 0) {
            needUpdatePayDraftBillMap.put(payBill.getLong("id"), payDraftBillIdSet);
        }
        return needUpdatePayDraftBillMap;
    }


    /**
     * Adds or removes this cash bill's row in releatedcasbillentrys for each draft in draftIdSet,
     * loading the drafts from the entity named by billType. Only the drafts that changed are
     * returned. Nothing is saved here, so the caller must persist them.
     */
    public static Set<DynamicObject> updateDraftCasEntry(DynamicObject casBill, Set<Long> draftIdSet, String billType, String addOrDelete, String batchStr) {
        Set<DynamicObject> needUpdateDySet = new HashSet<>(16);
        if (EmptyUtil.isEmpty(draftIdSet)) {
            return needUpdateDySet;
        }
        String selectPayPropStr = "id,releatedcasbillentrys," +
                "releatedcasbillentrys.rel_billtype,releatedcasbillentrys.rel_billno,releatedcasbillentrys.rel_billid," +
                "releatedcasbillentrys.rel_bizdate,releatedcasbillentrys.rel_billamount,releatedcasbillentrys.rel_isrefuse," +
                "releatedcasbillentrys.rel_createtime,releatedcasbillentrys.rel_modifytime,releatedcasbillentrys.rel_batchuseflag";

        String billno = casBill.getString("billno");
        String casBillType = casBill.getDataEntityType().getName();
        // For receipt bills the draft's rectype is loaded as well; the related-entry fields are
        // the same for both bill kinds.
        if (casBillType.equalsIgnoreCase("cas_recbill")) {
            selectPayPropStr = "id,rectype,releatedcasbillentrys," +
                    "releatedcasbillentrys.rel_billtype,releatedcasbillentrys.rel_billno,releatedcasbillentrys.rel_billid," +
                    "releatedcasbillentrys.rel_bizdate,releatedcasbillentrys.rel_billamount,releatedcasbillentrys.rel_isrefuse," +
                    "releatedcasbillentrys.rel_createtime,releatedcasbillentrys.rel_modifytime,releatedcasbillentrys.rel_batchuseflag";
        }
        long casBillId = casBill.getLong("id");
        DynamicObject[] draftBills = BusinessDataServiceHelper.load(billType, selectPayPropStr, new QFilter[]{new QFilter("id", "in", draftIdSet)});
        for (DynamicObject data : draftBills) {
            DynamicObjectCollection releatedcasbillEntrys = data.getDynamicObjectCollection("releatedcasbillentrys");
            // A row matches when it points at this cash bill and is not refused. Refused rows are
            // ignored, so a refused link is neither removed nor counted as an existing link.
            Set<DynamicObject> matchCasBills = releatedcasbillEntrys.stream().filter((e) -> {
                return (casBillId == e.getLong("rel_billid")) && !e.getBoolean("rel_isrefuse");
            }).collect(Collectors.toSet());

            // There are four cases. Matches with delete removes them. Matches with add does
            // nothing, so a repeated add never duplicates a row. No match with add appends a new
            // row. No match with any other value does nothing, so an addOrDelete other than add or
            // delete leaves the draft untouched.
            if ((!EmptyUtil.isEmpty(matchCasBills) && matchCasBills.size() != 0) || !"add".equals(addOrDelete)) {
                if (EmptyUtil.isNoEmpty(matchCasBills) && "delete".equals(addOrDelete)) {
                    releatedcasbillEntrys.removeAll(matchCasBills);
                    needUpdateDySet.add(data);
                }
            } else {
                //新增关联明细：单据id、单据编号、单据类型、业务日期、金额、创建时间、修改时间
                Date bizdate = casBill.getDate("bizdate");
                // The recorded amount is actpayamt for cas_paybill and actrecamt for cas_recbill.
                // Any other cash bill type records zero.
                BigDecimal actpayamt = BigDecimal.ZERO;
                DynamicObject newCasBillEntry = releatedcasbillEntrys.addNew();
                newCasBillEntry.set("rel_billid", casBillId);
                newCasBillEntry.set("rel_billno", billno);
                if (casBillType.equalsIgnoreCase("cas_paybill")) {
                    actpayamt = casBill.getBigDecimal("actpayamt");
                } else if (casBillType.equalsIgnoreCase("cas_recbill")) {
                    actpayamt = casBill.getBigDecimal("actrecamt");
                }
                newCasBillEntry.set("rel_billtype", casBillType); //付款/收款
                newCasBillEntry.set("rel_bizdate", bizdate);
                newCasBillEntry.set("rel_billamount", actpayamt);
                newCasBillEntry.set("rel_createtime", new Date());
                newCasBillEntry.set("rel_modifytime", new Date());
                // The batch flag is written only when one is given. getBatchDealCasBillId later
                // uses this value to find bills that share a draft within one batch.
                if (EmptyUtil.isNoEmpty(batchStr)) {
                    newCasBillEntry.set("rel_batchuseflag", batchStr);
                }
                needUpdateDySet.add(data);
            }
        }
        return needUpdateDySet;

    }


    /**
     * 获取关联了未拒付付款单的票据id集合
     * @param payFilter
     * @param cdmConstant
     * @return
     */
    public static Set<Long> getReleatedCasPayBill(QFilter payFilter, String cdmConstant) {
        // Returns the ids of drafts in the cdmConstant entity that match payFilter and have
        // related entries of type cas_paybill with rel_isrefuse equal to 0. An empty query result
        // leaves the set empty.
        Set<Long> hasCasPayIdSet = new HashSet<>(8);
        DynamicObjectCollection hasCasPayBillRecDraft = QueryServiceHelper.query(cdmConstant, "id,releatedcasbillentrys,releatedcasbillentrys.rel_billtype", new QFilter[]{payFilter,
                new QFilter("releatedcasbillentrys.rel_billtype", "=", "cas_paybill"),
                new QFilter("releatedcasbillentrys.rel_isrefuse", "=", "0")
        });
        if (EmptyUtil.isNoEmpty(hasCasPayBillRecDraft)) {
            hasCasPayIdSet = hasCasPayBillRecDraft.stream().map(e -> {
                return e.getLong("id");
            }).collect(Collectors.toSet());
        }
        return hasCasPayIdSet;
    }

    /**
     * 获取关联了收款单的票据id集合
     * @param payFilter
     * @param cdmConstant
     * @return
     */
    public static Set<Long> getReleatedRecPayBill(QFilter payFilter, String cdmConstant) {
        // Unlike getReleatedCasPayBill, no refusal condition is applied here. A draft linked to a
        // receipt bill therefore counts even if that link was refused.
        Set<Long> hasCasRecIdSet = new HashSet<>(8);
        DynamicObjectCollection hasCasRecBillRecDraft = QueryServiceHelper.query(cdmConstant, "id,releatedcasbillentrys,releatedcasbillentrys.rel_billtype", new QFilter[]{payFilter,
                new QFilter("releatedcasbillentrys.rel_billtype", "=", "cas_recbill")
        });
        if (EmptyUtil.isNoEmpty(hasCasRecBillRecDraft)) {
            hasCasRecIdSet = hasCasRecBillRecDraft.stream().map(e -> {
                return e.getLong("id");
            }).collect(Collectors.toSet());
        }
        return hasCasRecIdSet;
    }


    public static void addCasDraftInfoEntry(DynamicObjectCollection draftInfoEntries,DynamicObject draftBill){
        // Appends one row per call, using the draft's full amount as the transfer amount. The
        // draft must carry a currency, because its primary key is read directly.
        DynamicObject newDraftEntry = draftInfoEntries.addNew();
        newDraftEntry.set("transamount",draftBill.get("amount"));
        newDraftEntry.set("paybillcurrency",draftBill.getDynamicObject("currency").getPkValue());
        newDraftEntry.set("draftbillinfo",draftBill);
    }

    /**
     * 获取票据最新可用余额
     */
    public static Map<Long,BigDecimal> getNewestAvailamountMap(DynamicObjectCollection draftbillColl,String settlenumberOrDraft){
        // settlenumberOrDraft says what the collection holds. settlenumber means entry rows that
        // point at drafts through fbasedataid, and draft means the draft objects themselves. Any
        // other value leaves both id sets and the map empty.
        Map<Long,BigDecimal> draftIdAndAvailaAmountMap = new HashMap<>(8);
        if(EmptyUtil.isEmpty(draftbillColl)){
            return draftIdAndAvailaAmountMap;
        }
        Set<Long> payDraftIdSet  = new HashSet<>(8);
        Set<Long> recDraftIdSet  = new HashSet<>(8);
        if("settlenumber".equals(settlenumberOrDraft)){
            for(DynamicObject entryInfoDy: draftbillColl){
                DynamicObject fbasedataid = entryInfoDy.getDynamicObject("fbasedataid");
                if(EmptyUtil.isNoEmpty(fbasedataid)){
                    long draftId = fbasedataid.getLong("id");
                    String rptype = fbasedataid.getString("rptype");
                    // Any rptype other than paybill, including a missing one, is treated as a
                    // receivable draft and read from cdm_receivablebill.
                    if("paybill".equalsIgnoreCase(rptype)){
                        payDraftIdSet.add(draftId);
                    }else{
                        recDraftIdSet.add(draftId);
                    }
                }
            }

        }else if("draft".equals(settlenumberOrDraft)){
            for(DynamicObject draftDy: draftbillColl){
                long draftId = draftDy.getLong("id");
                String rptype = draftDy.getString("rptype");
                if("paybill".equalsIgnoreCase(rptype)){
                    payDraftIdSet.add(draftId);
                }else{
                    recDraftIdSet.add(draftId);
                }
            }
        }
        // Payable amounts are added first and receivable amounts after, so an id present in both
        // results keeps the receivable value. The map holds availableamount as stored at query
        // time.
        if(EmptyUtil.isNoEmpty(payDraftIdSet)){
            DynamicObjectCollection payDraftDyColl = QueryServiceHelper.query("cdm_payablebill", "id,availableamount",new QFilter[]{
                    new QFilter("id","in",payDraftIdSet)
            });
            Map<Long,BigDecimal> payDraftIdMap = payDraftDyColl.stream().collect(Collectors.toMap(e -> e.getLong("id"), e -> e.getBigDecimal("availableamount")));
            if(EmptyUtil.isNoEmpty(payDraftDyColl)){
                draftIdAndAvailaAmountMap.putAll(payDraftIdMap);
            }
        }
        if(EmptyUtil.isNoEmpty(recDraftIdSet)){
            DynamicObjectCollection recDraftDyColl = QueryServiceHelper.query("cdm_receivablebill", "id,availableamount",new QFilter[]{
                    new QFilter("id","in",recDraftIdSet)
            });
            Map<Long,BigDecimal> recDraftIdMap = recDraftDyColl.stream().collect(Collectors.toMap(e -> e.getLong("id"), e -> e.getBigDecimal("availableamount")));
            if( EmptyUtil.isNoEmpty(recDraftDyColl)){
                draftIdAndAvailaAmountMap.putAll(recDraftIdMap);
            }
        }
        return draftIdAndAvailaAmountMap;
    }

    /**
     * Returns the ids of drafts in cdmConstant whose related entries contain no unrefused
     * cas_paybill row. A draft with no related entries at all is skipped rather than returned.
     * Example: entries [cas_paybill refused, cas_recbill not refused] count as all refused, so
     * that draft id is returned, while a single unrefused cas_paybill row keeps a draft out.
     */
    public static Set<Long> checkRefusedData(Set<Long> payDraftIdSet, String cdmConstant) {
        Set<Long> needRemoveDraftIdSet = new HashSet<>(16);
        if (EmptyUtil.isNoEmpty(payDraftIdSet) && payDraftIdSet.size() > 0) {
            DynamicObject[] hasCasPayBillRecDraftArr = BusinessDataServiceHelper.load(cdmConstant, "id,releatedcasbillentrys,releatedcasbillentrys.rel_billtype,releatedcasbillentrys.rel_isrefuse", new QFilter[]{new QFilter("id", "in", payDraftIdSet)});
            for (DynamicObject hasCasPayBillRecDraft : hasCasPayBillRecDraftArr) {
                DynamicObjectCollection releatedcasbillentrys = hasCasPayBillRecDraft.getDynamicObjectCollection("releatedcasbillentrys");
                if (!EmptyUtil.isNoEmpty(releatedcasbillentrys) || releatedcasbillentrys.size() == 0) {
                    continue;
                }
                Set<DynamicObject> not_refuseSet = releatedcasbillentrys.stream().filter((e) -> {
                    return ("cas_paybill".equals(e.getString("rel_billtype")) && !e.getBoolean("rel_isrefuse"));
                }).collect(Collectors.toSet());
                if (EmptyUtil.isEmpty(not_refuseSet) || not_refuseSet.size() == 0) {
                    long needRemoveDraftId = hasCasPayBillRecDraft.getLong("id");
                    needRemoveDraftIdSet.add(needRemoveDraftId);
                }
            }
        }
        return needRemoveDraftIdSet;
    }


    /**
     * Finds cash bills that share a draft and a batch flag with bills in paybills but are not
     * themselves in paybills. Only bills with exactly one cas_draftinfo row take part. The result
     * maps each bill id to those outside bill ids. The method also fills the three caller-owned
     * collections, so repeated calls with the same dealReleRecIdSet never report one outside bill
     * twice.
     */
    public static Map<Long, Set<Long>> getBatchDealCasBillId(DynamicObject[] paybills, Set<Long> dealReleRecIdSet, Map<Long, Long> releaIdAndPayIdMap, Map<Long, Set<Long>> payIdAndDraftIdSetMap) {
        //找出与传入单据同批次使用同一票据、但不在本次处理范围内的其他单据

        Map<Long, Set<Long>> map = new HashMap<>(16);
        Map<Long, List<DynamicObject>> payDraftBillsMap = new HashMap<>(16);
        Map<Long, List<DynamicObject>> recDraftBillsMap = new HashMap<>(16);
        List<Long> casBillIds = Arrays.stream(paybills).map((o) -> {
            return o.getLong("id");
        }).collect(Collectors.toList());
        Set<Long> payDraftIdSet = new HashSet<>(16);
        Set<Long> recDraftIdSet = new HashSet<>(16);
        //先按应付/应收归集只关联一张票据的单据的票据id
        for (DynamicObject info : paybills) {
            DynamicObjectCollection draftInfoEntrys = info.getDynamicObjectCollection("cas_draftinfo");
            if (draftInfoEntrys.size() == 1) {
                DynamicObject draftDy = draftInfoEntrys.get(0).getDynamicObject("draftbillinfo");
                String rptype = draftDy.getString("rptype");
                if (rptype.equals("paybill")) {
                    payDraftIdSet.add(draftDy.getLong("id"));
                } else {
                    recDraftIdSet.add(draftDy.getLong("id"));
                }
            }
        }

        if (EmptyUtil.isNoEmpty(payDraftIdSet)) {
            // The query returns one row per related entry. Grouping by id therefore gives each
            // draft the list of all its related rows.
            DynamicObjectCollection payDraftBills = QueryServiceHelper.query("cdm_payablebill", "id,releatedcasbillentrys,releatedcasbillentrys.rel_billtype,releatedcasbillentrys.rel_billno,releatedcasbillentrys.rel_billid," +
                            "releatedcasbillentrys.rel_bizdate,releatedcasbillentrys.rel_billamount,releatedcasbillentrys.rel_isrefuse,releatedcasbillentrys.rel_batchuseflag",
                    new QFilter[]{new QFilter("id", "in", payDraftIdSet)});
            payDraftBillsMap = payDraftBills.stream().collect(Collectors.groupingBy((e) -> {
                return e.getLong("id");
            }));
        }
        if (EmptyUtil.isNoEmpty(recDraftIdSet)) {
            DynamicObjectCollection recDraftBills = QueryServiceHelper.query("cdm_receivablebill", "id,releatedcasbillentrys,releatedcasbillentrys.rel_billtype,releatedcasbillentrys.rel_billno,releatedcasbillentrys.rel_billid," +
                            "releatedcasbillentrys.rel_bizdate,releatedcasbillentrys.rel_billamount,releatedcasbillentrys.rel_isrefuse,releatedcasbillentrys.rel_batchuseflag",
                    new QFilter[]{new QFilter("id", "in", recDraftIdSet)});
            recDraftBillsMap = recDraftBills.stream().collect(Collectors.groupingBy((e) -> {
                return e.getLong("id");
            }));
        }

        for (DynamicObject info : paybills) {
            long casBillId = info.getLong("id");
            DynamicObjectCollection draftInfoEntrys = info.getDynamicObjectCollection("cas_draftinfo");
            if (draftInfoEntrys.size() == 1) {
                Set<Long> draftIdSet = new HashSet<>(1);
                DynamicObject draftDy = draftInfoEntrys.get(0).getDynamicObject("draftbillinfo");
                long draftId = draftDy.getLong("id");
                draftIdSet.add(draftId);
                String rptype = draftDy.getString("rptype");
                List<DynamicObject> draftRows;
                if (rptype.equals("paybill")) {
                    // Every single-draft bill's draft was queried above, so its list is expected
                    // to be present. The rptype split here mirrors the first loop.
                    draftRows = payDraftBillsMap.get(draftId);
                } else {
                    draftRows = recDraftBillsMap.get(draftId);
                }
                // 取当前单据在该票据上的批次号，再找同批次的其他单据
                List<String> rel_batchuseflagList = draftRows.stream().filter((e) -> {
                    return casBillId == e.getLong("releatedcasbillentrys.rel_billid") && EmptyUtil.isNoEmpty(e.getString("releatedcasbillentrys.rel_batchuseflag"));
                }).map((e) -> {
                    return e.getString("releatedcasbillentrys.rel_batchuseflag");
                }).collect(Collectors.toList());

                // A bill with no flagged row on the draft has no batch partners and is skipped.
                // When several flagged rows exist, the first one decides the batch.
                if (EmptyUtil.isNoEmpty(rel_batchuseflagList) && rel_batchuseflagList.size() > 0) {
                    String rel_batchuseflag = rel_batchuseflagList.get(0);
                    // Example: bills 10 and 11 are in paybills, and draft D has rows for 10, 11
                    // and 12, all with flag B1. For bill 10, bill 11 is skipped as part of this
                    // call and bill 12 is recorded, giving map {10: {12}} and releaIdAndPayIdMap
                    // {12: 10}. For bill 11, bill 12 is already in dealReleRecIdSet, so nothing is
                    // added for 11.
                    Set<Long> rel_billidSet = draftRows.stream().filter((e) -> {
                        return (casBillId != e.getLong("releatedcasbillentrys.rel_billid")) && (rel_batchuseflag.equals(e.getString("releatedcasbillentrys.rel_batchuseflag")));
                    }).map((e) -> {
                        return e.getLong("releatedcasbillentrys.rel_billid");
                    }).collect(Collectors.toSet());

                    if (EmptyUtil.isNoEmpty(rel_billidSet) && rel_billidSet.size() > 0) {
                        Set<Long> notInCallButBatchReleaRecIdSet = new HashSet<>(16);
                        for (Long rel_billid : rel_billidSet) {
                            if (casBillIds.contains(rel_billid)) {
                                continue;
                            }
                            if (!dealReleRecIdSet.contains(rel_billid)) {
                                notInCallButBatchReleaRecIdSet.add(rel_billid);
                                releaIdAndPayIdMap.put(rel_billid, casBillId);
                            }
                            // The id is marked as handled even when it was already present. This
                            // keeps the first bill that claimed it as its owner in
                            // releaIdAndPayIdMap.
                            dealReleRecIdSet.add(rel_billid);
                        }

                        // payIdAndDraftIdSetMap is written only for bills that actually gained
                        // outside partners, and its value is the single draft they share.
                        if (EmptyUtil.isNoEmpty(notInCallButBatchReleaRecIdSet) && notInCallButBatchReleaRecIdSet.size() > 0) {
                            map.put(casBillId, notInCallButBatchReleaRecIdSet);
                            payIdAndDraftIdSetMap.put(casBillId, draftIdSet);
                        }
                    }
                }
            }
        }

        return map;
    }


    /**
     * 设置子单信息
     *
     * @param targetBill
     * @param actpayamt
     */
    public static void setSubBillInfo(DynamicObject targetBill, BigDecimal actpayamt) {
        //设置子单标准金额
        boolean issplit = targetBill.getBoolean("issplit");
        // Only split drafts get sub-bill data; non-split drafts are left unchanged.
        if (issplit) {
            //设置为1分
            targetBill.set("standardbillamount", new BigDecimal("0.01"));
            //设置子单范围
            String subbillrange = targetBill.getString("subbillrange");
            // An existing range other than empty or 0 is kept. Otherwise the amount is expressed
            // in cents and each cent becomes one sub-bill. For 12.34 that gives 1234, so the range
            // is 1-1234 with quantity 1234, start 1 and end 1234. longValue drops anything below a
            // cent, so 12.345 also gives 1234.
            if (EmptyUtil.isEmpty(subbillrange) || "0".equals(subbillrange)) {
                //金额拆分子单范围
                long subEndFlag = actpayamt.multiply(new BigDecimal("100")).longValue();
                long subStartFlag = 1L;
                targetBill.set("subbillrange", subStartFlag + "-" + subEndFlag);
                targetBill.set("subbillquantity", subEndFlag);
                targetBill.set("subbillstartflag", 1L);
                targetBill.set("subbillendflag", subEndFlag);
            }
        }
    }

    // 拼接批次信息与校验错误信息
    public static String getValidateMsg(String batchStr, ValidateResultCollection validateResults) {
        // The batch text always comes first on its own line. Each error message from each failed
        // validation follows, one per CRLF-terminated line, and a null collection yields just the
        // batch line.
        StringBuilder errorMsg = new StringBuilder();
        errorMsg.append(batchStr);
        errorMsg.append("\r\n");
        if (null != validateResults) {
            List<ValidateResult> list = validateResults.getValidateErrors();
            for (ValidateResult vr : list) {
                List<OperateErrorInfo> errInfoList = vr.getAllErrorInfo();
                for (OperateErrorInfo info : errInfoList) {
                    errorMsg.append(info.getMessage()).append("\r\n");
                }
            }
        }
        return errorMsg.toString();
    }

    /**
     * Checks receivable drafts that are about to be used for payment. This applies only to
     * companies whose cdm parameter isneedrecfirst is true. A receivable draft there produces one
     * message line naming its billno when it has neither an unrefused cas_recbill related entry
     * nor a cas_recbill in PAY status that references it. Payable drafts are ignored, and an empty
     * string means nothing blocks payment.
     */
    public static String getNeedPreRecButNotRec(DynamicObject[] draftBillColl) {
        String errorMsg = "";
        Map<Long, Set<Long>> orgIdAndDrftIdMap = new HashMap<>(16);
        Map<Long, String> draftIdAndDrfBillnoMap = new HashMap<>(16);
        //按公司归集应收票据
        for (DynamicObject draftDy : draftBillColl) {
            // 只处理应收票据
            String rptype = draftDy.getString("rptype");
            if ("receivebill".equalsIgnoreCase(rptype)) {
                draftIdAndDrfBillnoMap.put(draftDy.getLong("id"), draftDy.getString("billno"));
                long companyId = draftDy.getDynamicObject("company").getLong("id");
                // Groups receivable draft ids by the draft's company, so the parameter is read
                // once per company instead of once per draft.
                Set<Long> draftBillIdSet = orgIdAndDrftIdMap.get(companyId);
                if (EmptyUtil.isNoEmpty(draftBillIdSet)) {
                    draftBillIdSet.add(draftDy.getLong("id"));
                } else {
                    Set<Long> draftBillIdSetNew = new HashSet<>(1);
                    draftBillIdSetNew.add(draftDy.getLong("id"));
                    orgIdAndDrftIdMap.put(companyId, draftBillIdSetNew);
                }
            }
        }

        Set<Long> needCheckDraftIdSet = new HashSet<>(16);
        for (Map.Entry<Long, Set<Long>> entry : orgIdAndDrftIdMap.entrySet()) {
            Long orgId = entry.getKey();
            String appId = AppMetadataCache.getAppInfo("cdm").getId();
            // A null parameter value is treated the same as false, so that company's drafts are
            // not checked.
            Object isneedrecfirstOb = SystemParamServiceHelper.getAppParameter(appId, "08", orgId, "isneedrecfirst");
            if (null != isneedrecfirstOb) {
                boolean isneedrecfirst = (boolean) isneedrecfirstOb;
                if (isneedrecfirst) {
                    Set<Long> draftIds = entry.getValue();
                    if (EmptyUtil.isNoEmpty(draftIds)) {
                        needCheckDraftIdSet.addAll(draftIds);
                    }
                }
            }
        }
        if (EmptyUtil.isNoEmpty(needCheckDraftIdSet)) {
            // Drafts already linked to an unrefused cas_recbill entry count as received and are
            // removed before the bill query.
            DynamicObjectCollection hasCasRecEntryDraftIdColl = QueryServiceHelper.query("cdm_receivablebill", "id", new QFilter[]{new QFilter("id", "in", needCheckDraftIdSet),
                    new QFilter("releatedcasbillentrys.rel_billtype", "=", "cas_recbill"),
                    new QFilter("releatedcasbillentrys.rel_isrefuse", "=",'0')
            });
            if (EmptyUtil.isNoEmpty(hasCasRecEntryDraftIdColl)) {
                Set<Long> draftIdSet = hasCasRecEntryDraftIdColl.stream().map(e -> {
                    return e.getLong("id");
                }).collect(Collectors.toSet());
                needCheckDraftIdSet.removeAll(draftIdSet);
            }

            if(EmptyUtil.isEmpty(needCheckDraftIdSet)){
                logger.info("all have releated cas recbill");
                return errorMsg;
            }
            // The second way a draft counts as received: a cas_recbill in PAY status lists it
            // among its draft entries.
            QFilter filter = new QFilter("draftbill.fbasedataid.id", "in", needCheckDraftIdSet);
            filter.and("billstatus", "=", BillStatusEnum.PAY.getValue());

            DynamicObjectCollection cas_recbills = QueryServiceHelper.query("cas_recbill", "draftbill.fbasedataid.id as draftid", new QFilter[] { filter });
            if(EmptyUtil.isNoEmpty(cas_recbills)){
                Set<Long> haRecDraftIdSet = cas_recbills.stream().map(e->{return e.getLong("draftid");}).collect(Collectors.toSet());
                needCheckDraftIdSet.removeAll(haRecDraftIdSet);
            }
            if(EmptyUtil.isNoEmpty(needCheckDraftIdSet)){
                StringJoiner stringJoiner = new StringJoiner("\r\n");
                for (Long draftid : needCheckDraftIdSet) {
                    String drfatbillnoStr = draftIdAndDrfBillnoMap.get(draftid);
                    String msg = ResManager.loadKDString("应收票据“%s”未完成票据收款业务闭环，请先完成票据收款后再用于付款。", "DraftHelper_9", "fi-cas-common", new Object[] { drfatbillnoStr });
                    stringJoiner.add(msg);
                }
                if(EmptyUtil.isNoEmpty(stringJoiner)){
                    errorMsg = stringJoiner.toString();
                }
            }



        }
        return errorMsg;
    }



    /**
     * Works out which draft ids to query for a set of trade bills whose drafts may have been split
     * by those trades. Each trade bill's draftbill ids are gathered first. Receivable drafts whose
     * equaltradebillid is one of the trade bills are then treated as children, keyed by trade id
     * and parent id, and they replace their parent in the result.
     */
    public static Set<Long> getCorrectEndorseTRadeDraftId(DynamicObject[] billHandleDataArr) {
        Set<Long> realNeedQueryDraftIdSet = new HashSet<>(16);
        Set<Long> tradeBillIdSet = new HashSet<>(16);
        Set<Long> allDraftIdSet = new HashSet<>(16);
        Map<Long, Set<Long>> tradeIdAndDraftIdSetMap = new HashMap<>(16);
        for (DynamicObject billHandleData : billHandleDataArr) {
            // 业务单据的id
            long draftradeBillId = billHandleData.getLong("id");

            // 获取单据的票据明细
            DynamicObjectCollection draftEntrys = billHandleData.getDynamicObjectCollection("entrys");

            // Every entry must reference a draftbill, because its id is read directly here.
            Set<Long> draftIdSet = draftEntrys.stream().map(draftEntry -> draftEntry.getDynamicObject("draftbill").getLong("id")).collect(Collectors.toSet());
            if (EmptyUtil.isNoEmpty(draftIdSet)) {
                tradeIdAndDraftIdSetMap.put(draftradeBillId,draftIdSet);
                tradeBillIdSet.add(draftradeBillId);
                allDraftIdSet.addAll(draftIdSet);
            }
        }
        DynamicObjectCollection splitBillIdColl = QueryServiceHelper.query("cdm_receivablebill","id,equaltradebillid,supperbillid",new QFilter[]{new QFilter("equaltradebillid","in",tradeBillIdSet)});
        if(EmptyUtil.isNoEmpty(splitBillIdColl) && splitBillIdColl.size()>0){

            // 以业务单据id和原票据id为key，对应拆分后的子票据id
            Map<String,Long> subAndSupperIdMap = new HashMap<>(16);
            Set<Long> hasSplitTradeBillIdSet = new HashSet<>(16);
            for(DynamicObject splitBillIdDy:splitBillIdColl ){
                long supperbillid =  splitBillIdDy.getLong("supperbillid");
                long equaltradebillid =  splitBillIdDy.getLong("equaltradebillid");
                long subDraftId = splitBillIdDy.getLong("id");
                // Example: child draft 9 with equaltradebillid 100 and supperbillid 1 gives key
                // 100_1 mapped to 9. Trade bill 100 listing drafts 1 and 2 then yields {9, 2}.
                String keyStr = equaltradebillid + "_" + supperbillid;
                subAndSupperIdMap.put(keyStr,subDraftId);
                hasSplitTradeBillIdSet.add(equaltradebillid);
            }
            for (DynamicObject billHandleData : billHandleDataArr) {
                long draftradeBillId = billHandleData.getLong("id");
                // Trade bills with no child draft use their collected ids unchanged. The others
                // are resolved draft by draft below, falling back to the original id when that
                // draft has no child.
                if(!hasSplitTradeBillIdSet.contains(draftradeBillId)){
                    Set<Long> draftIdSet =  tradeIdAndDraftIdSetMap.get(draftradeBillId);
                    realNeedQueryDraftIdSet.addAll(draftIdSet);
                }else{
                    DynamicObjectCollection draftEntrys = billHandleData.getDynamicObjectCollection("entrys");
                    for(DynamicObject draftEntry: draftEntrys){
                        DynamicObject draftbill = draftEntry.getDynamicObject("draftbill");
                        if(EmptyUtil.isNoEmpty(draftbill)){
                            long draftId = draftbill.getLong("id");
                            String keyStr = draftradeBillId + "_" + draftId;
                            Long subDraftId = subAndSupperIdMap.get(keyStr);
                            if(EmptyUtil.isNoEmpty(subDraftId)){
                                realNeedQueryDraftIdSet.add(subDraftId);
                            }else{
                                realNeedQueryDraftIdSet.add(draftId);
                            }
                        }
                    }
                }
            }

            Set<Long> splitBillIdSet  = splitBillIdColl.stream().map(e->{return e.getLong("id");}).collect(Collectors.toSet());
            allDraftIdSet.addAll(splitBillIdSet);
        }else{
            // When no trade bill has a split child, all collected draft ids are returned as they
            // are.
            realNeedQueryDraftIdSet.addAll(allDraftIdSet);
        }
        return realNeedQueryDraftIdSet;
    }

    /**
     * 获取需要剔除转让的单据
     * @param orgId
     * @param currency
     * @param orgName
     * @param appId
     * @return
     */
    public static List<Long> getIsExcludedBills(long orgId, Object currency, String orgName, String appId) {
        // Returns the ids of receivable drafts visible to this org through its enabled pools in
        // which orgName appears as deliverer, drawer or receiver, or as initiator or opponent of
        // any endorsement. Matching is exact string equality. An empty orgName returns an empty
        // list before any query runs.
        Set<Long> ids = new HashSet<>(16);
        if (EmptyUtil.isEmpty(orgName)) {
            return new ArrayList<>(2);
        }
        Set<Long> poolIds = getBillPoolByCompany(orgId);
        //==本公司下的
        QFilter qFilterBillPool = new QFilter("billpool", "in", poolIds);
        // 是否显示未加锁的票据
        boolean isShowUnLockBill = (Boolean) SystemParamServiceHelper.getAppParameter(appId, "08", orgId, "isShowUnLockBill");
        // When isShowUnLockBill is true, unlocked drafts (status 0 or null) are admitted along
        // with drafts locked by this org. When it is false, only drafts locked by this org are
        // admitted. The parameter is unboxed, so it must be set.
        if (isShowUnLockBill) {
            qFilterBillPool.and(new QFilter("poollockstatus", "=", "0").or(QFilter.isNull("poollockstatus")).or(new QFilter("poollockstatus", "=", "1").and(new QFilter("poollockorg", "=", orgId))));
        } else {
            qFilterBillPool.and(new QFilter("poollockstatus", "=", "1").and(new QFilter("poollockorg", "=", orgId)));  //只能看自己的
        }
        //应收票据、同币别、已审核、已登记、非本公司
        qFilterBillPool.and(new QFilter("rptype", "=", "receivebill"));
        // currency must be a DynamicObject. Only drafts in the same currency, audited, registered
        // and owned by another company remain.
        qFilterBillPool.and(new QFilter("currency", "=", ((DynamicObject) currency).get("id")));
        qFilterBillPool.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        qFilterBillPool.and(new QFilter("draftbillstatus", "=", "registered"));
        qFilterBillPool.and(new QFilter("company.id", "!=", orgId));
        // The query yields one row per endorsement entry, and dealQueryDynamicMap collapses those
        // rows into one object per draft.
        DynamicObjectCollection receivablebills = QueryServiceHelper.query("cdm_receivablebill", "id,delivername,drawername,receivername, endorseentry.id,endorseentry.initiatorname,endorseentry.opponentname",
                qFilterBillPool.toArray());
        Map<Long, QueryDynamic> data = dealQueryDynamicMap(receivablebills);
        if (data.size() == 0) {
            return new ArrayList<>(ids);
        }
        // Header names are checked before endorsements. The first match adds the id and moves on
        // to the next draft, and the set keeps each id only once.
        for (QueryDynamic receivablebill : data.values()) {
            String delivername = receivablebill.getString("delivername");
            String drawername = receivablebill.getString("drawername");
            String receivername = receivablebill.getString("receivername");
            if (orgName.equals(delivername)) {
                ids.add(receivablebill.getLong("id"));
                continue;
            }
            if (orgName.equals(drawername)) {
                ids.add(receivablebill.getLong("id"));
                continue;
            }
            if (orgName.equals(receivername)) {
                ids.add(receivablebill.getLong("id"));
                continue;
            }
            QueryDynamic.QueryDynamicCollection endorseentrys = receivablebill.getQueryDynamicCollection("endorseentry");
            if (EmptyUtil.isNoEmpty(endorseentrys) && endorseentrys.size() > 0) {
                for (QueryDynamic endorseentry : endorseentrys.getEntry()) {
                    String initiatorname = endorseentry.getString("initiatorname");
                    String opponentname = endorseentry.getString("opponentname");
                    if (orgName.equals(initiatorname)) {
                        ids.add(receivablebill.getLong("id"));
                        break;
                    }
                    if (orgName.equals(opponentname)) {
                        ids.add(receivablebill.getLong("id"));
                        break;
                    }
                }
            }
        }

        return new ArrayList<>(ids);
    }



    /**
     * A pool counts when the org is its company or appears in its entry company rows, and only
     * enabled pools are returned. An org with no pool gives an empty set.
     */
    public static Set<Long> getBillPoolByCompany(long orgId) {
        Set<Long> ids = new HashSet<>(16);
        try (DataSet ds = QueryServiceHelper.queryDataSet("getBillPoolByCompany", "cdm_billpool", "id",
                new QFilter[]{new QFilter("entryentity.e_company", "=", orgId).or(new QFilter("company", "=", orgId)),
                        new QFilter("enable", "=", "1")}, null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                ids.add(row.getLong("id"));
            }
        }
        return ids;
    }

    /**
     * Rebuilds header-plus-entries objects from flattened query rows. The first row for a draft id
     * creates the header with the three names, and every row with an endorsement id adds one
     * entry. Example: draft 5 with endorsements e1 and e2 arrives as two rows and becomes one
     * object with two entries, while a draft without endorsements keeps an empty entry collection.
     */
    public static Map<Long, QueryDynamic> dealQueryDynamicMap(DynamicObjectCollection receivablebills) {
        Map<Long, QueryDynamic> data = new HashMap<>(16);
        if (EmptyUtil.isEmpty(receivablebills) || receivablebills.size() == 0) {
            return data;
        }
        for (DynamicObject receivablebill : receivablebills) {
            Long keyId = receivablebill.getLong("id");
            QueryDynamic queryDynamic = data.get(keyId);
            if (queryDynamic == null) {
                queryDynamic = new QueryDynamic("endorseentry");
                String delivername = receivablebill.getString("delivername");
                String drawername = receivablebill.getString("drawername");
                String receivername = receivablebill.getString("receivername");
                queryDynamic.put("id", keyId).put("delivername", delivername).put("drawername", drawername).put("receivername", receivername);
                data.put(keyId, queryDynamic);
            }
            Long entryId = receivablebill.getLong("endorseentry.id");
            if (entryId == null || EmptyUtil.isEmpty(entryId)) {
                continue;
            }
            QueryDynamic.QueryDynamicCollection entries = queryDynamic.getQueryDynamicCollection("endorseentry");
            QueryDynamic entry = new QueryDynamic();
            String initiatorname = receivablebill.getString("endorseentry.initiatorname");
            String opponentname = receivablebill.getString("endorseentry.opponentname");
            entry.put("id", entryId).put("initiatorname", initiatorname).put("opponentname", opponentname);
            entries.add(entry);
        }
        logger.info("result data size:{}", data.size());
        return data;
    }

    /**
     * 即期的意思是出票日期小于或等于当前日期的时间，则认为是即期票据。
     * 当前只判断支付状态 && 关联的综合支付单ID为空
     *
     * @param today
     * @param cdmDraft
     * @param targetBillIdMap
     * @return
     */
    public static boolean isNearPromissory(Date today, DynamicObject cdmDraft, Map<Long, Set<Long>> targetBillIdMap) {
        // A null issue date is never near. Otherwise the issue date, cut to the start of its day,
        // must not be after today, the status must be payoffed, and targetBillIdMap must hold no
        // target ids for the draft. today has to be normalized the same way, as the overload below
        // does.
        Date issuedate = cdmDraft.getDate("issuedate");
        if (issuedate == null) {
            return false;
        }
        Date issuedateStart = DateUtils.getDataFormat(issuedate, true);
        if (issuedateStart.compareTo(today) > 0) {
            return false;
        }
        if (!"payoffed".equals(cdmDraft.getString("draftbillstatus"))) {
            return false;
        }
        return EmptyUtil.isEmpty(targetBillIdMap.get(cdmDraft.getLong("id")));
    }

    /**
     * 以当天日期判断是否为即期票据
     *
     * @param cdmDraft
     * @param targetBillIdMap
     * @return
     */
    public static boolean isNearPromissory(DynamicObject cdmDraft, Map<Long, Set<Long>> targetBillIdMap) {
        // Normalizes the current time the same way as the issue date before comparing.
        Date today = DateUtils.getDataFormat(new Date(), true);
        return isNearPromissory(today, cdmDraft, targetBillIdMap);
    }

    /**
     * 远期的意思是出票日期大于当前日期，则认为是远期票据，
     * 支付状态增加已登记，如果已登记也认为是远期票据
     *
     * @param today
     * @param cdmDraft
     * @param targetBillIdMap
     * @return
     */
    public static boolean isFarPromissory(Date today, DynamicObject cdmDraft, Map<Long, Set<Long>> targetBillIdMap) {
        // Any one of three conditions makes a draft far: an issue date after today, status
        // registered, or status payoffed with target ids in targetBillIdMap. A null issue date
        // returns false. A draft that meets none of these and fails the near test is neither near
        // nor far, so a selection containing it fails both checks in addCheckPromissoryEvent.
        Date issuedate = cdmDraft.getDate("issuedate");
        if (issuedate == null) {
            return false;
        }
        Date issuedateStart = DateUtils.getDataFormat(issuedate, true);
        if (issuedateStart.compareTo(today) > 0) {
            return true;
        }
        if ("registered".equals(cdmDraft.getString("draftbillstatus"))) {
            return true;
        }

        boolean payoffed = "payoffed".equals(cdmDraft.getString("draftbillstatus"));
        return payoffed && EmptyUtil.isNoEmpty(targetBillIdMap.get(cdmDraft.getLong("id")));
    }

    public static void addCheckPromissoryEvent(BasedataEdit draftbill, String settlementtype) {
        // The listener runs before the picked base data is written. settlementtype is fixed when
        // the listener is registered and is not read again at selection time.
        draftbill.addBeforeBasedataSetValueListener(event -> {
            ListSelectedRowCollection selectPromissoryRows = (ListSelectedRowCollection) event.getValue();
            // Only a promissory settlement with a non-empty selection is checked; every other case
            // lets the value through.
            if (SettleMentTypeEnum.PROMISSORY.getValue().equals(settlementtype) && EmptyUtil.isNoEmpty(selectPromissoryRows)) {
                Set<Object> promissoryIds = selectPromissoryRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
                QFilter[] filters = new QFilter("id", "in", promissoryIds).toArray();
                DynamicObjectCollection drafts = QueryServiceHelper.query("cdm_payablebill", "id,issuedate,draftbillstatus", filters);
                Set<Long> draftIds = drafts.stream().map(d -> d.getLong("id")).collect(Collectors.toSet());

                // targetBillIdMap is used as a map from draft id to cdm_drafttradebill ids.
                // isNearPromissory and isFarPromissory treat an empty entry as having no
                // downstream trade.
                Map<Long, Set<Long>> targetBillIdMap = CasBotpHelper.getDirtTargetBillIds("cdm_payablebill", "cdm_drafttradebill", draftIds);

                Date today = DateUtils.getDataFormat(new Date(), true);
                // The selection passes when every selected draft is near or every one is far.
                // allMatch over an empty query result is true, so ids not found as payable drafts
                // pass. Otherwise the event is cancelled and the thrown exception carries the
                // localized message back to the user.
                boolean isAllNearPromissory = drafts.stream().allMatch(c -> isNearPromissory(today, c, targetBillIdMap));
                if (isAllNearPromissory || drafts.stream().allMatch(c -> isFarPromissory(today, c, targetBillIdMap))) {
                    return;
                }

                event.setCancel(true);
                String msg = ResManager.loadKDString( "所选票据需要满足全部为即期支票或者全部为远期支票。", "DraftHelper_2", "fi-cas-common" );
                throw new KDBizException(msg);
            }
        });
    }

    public static List<DynamicObject> transferPromissoryList(List<DynamicObject> drafts) {
        // Returns the input list itself when every draft already carries issuedate and
        // draftbillstatus, the two properties the near and far checks read. Otherwise all drafts
        // are re-read from cdm_payablebill with only id, issuedate and draftbillstatus, so any
        // other loaded properties are absent from the result.
        if (drafts.stream().allMatch(d -> d.containsProperty("issuedate") && d.containsProperty("draftbillstatus"))) {
            return drafts;
        }
        Set<Long> promissoryIds = drafts.stream().map(d -> d.getLong("id")).collect(Collectors.toSet());
        QFilter[] filters = new QFilter("id", "in", promissoryIds).toArray();
        return QueryServiceHelper.query("cdm_payablebill", "id,issuedate,draftbillstatus", filters);
    }

}
