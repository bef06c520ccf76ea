/*
 * Finds and shows bank receipts and transaction details linked to cash-module bills, and fills in
 * missing payee data on payment application entries. payApplyReceipt asks the remote "tmc/bei"
 * service for receipt ids and opens them in a new tab. showBotpRtansDetails,
 * getBankCheckFlagNoDetail and getReceiptNoByDetails first look for detail records linked through
 * CasBotpHelper, and for bills without such links they fall back to matching bank-check flag
 * strings. checkPayeeTypeFreeze reports whether any supplier payee is on payment hold. The fill
 * methods change entry objects in place, and fillPayeeBaseData must run its three steps in order
 * because later steps read fields that earlier steps set.
 */
package kd.fi.cas.helper;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.cas.enums.AsstActTypeEnum;
import kd.fi.cas.enums.BillStatusEnum;
import kd.fi.cas.util.EmptyUtil;

import org.apache.commons.lang.StringUtils;

/**
 * Every member is static; the only shared state is the logger, so calls from different requests
 * share no data.
 */
public class PayApplyHelper {

    /**
     * Used only to warn about bills for which the receipt service returned no receipt ids.
     */
    private static Log logger = LogFactory.getLog(PayApplyHelper.class);

    /**
     * Converts each key through toString and Long.valueOf before delegating; an Integer 5 becomes
     * 5L, and a non-numeric key throws NumberFormatException before any service call.
     */
    public static void payApplyReceipt(Set<Long> isAllSet, OperationResult operationResult, IFormView view, Object[] payBillIds) {
        List<Long> pkList = Arrays.stream(payBillIds).map(v -> Long.valueOf(v.toString())).collect(Collectors.toList());
        payApplyReceipt(isAllSet, operationResult, view, pkList);
    }

    /**
     * Opens the multi-tab receipt form only when the operation succeeded or a non-empty set of
     * detail ids was given; otherwise it returns with no effect. Receipt ids always come from the
     * cas_paybill lookup, whatever bill the caller started from.
     */
    public static void payApplyReceipt(Set<Long> isAllSet, OperationResult operationResult, IFormView view, List<Long> pkList) {
        if ((!EmptyUtil.isEmpty(operationResult) && operationResult.isSuccess()) || (CasHelper.isNotEmpty(isAllSet) && isAllSet.size() > 0)) {
            List<Object> receiptIds = getReceiptIdsByInvokeBeiService("cas_paybill", pkList);
            FormShowParameter para = new FormShowParameter();
            para.setFormId("cas_multitag");
            // The permission-check app id passed to the form depends on the calling app: "cas"
            // maps to "cbei", and every other value, including null, maps to "bei".
            String appId = view.getFormShowParameter().getAppId();
            if(appId!=null && "cas".equals(appId)){
                appId ="cbei";
            }else{
                appId ="bei";
            }
            para.getCustomParams().put("checkRightAppId", appId);
            // Covers both a null result (the service returned nothing) and an empty list (no bill
            // had receipts); the exception stops the method before showForm, so no tab opens.
            if (EmptyUtil.isEmpty(receiptIds)) {
                throw new KDBizException(new ErrorCode("cas.COMMON", "%s"), ResManager.loadKDString("下游付款单未关联电子回单。","PayApplyBillReceiptOp_0", "fi-cas-opplugin", new Object[0]));
            }
            // The ids travel as one JSON array string, ordered by pkList first and then by each
            // bill's own receipt set.
            para.setCustomParam("sortreceiptids", JSON.toJSONString(receiptIds));
            // The detail ids parameter is left out completely when the set is null or empty, so
            // the receiving form sees no key rather than an empty array.
            if (CasHelper.isNotEmpty(isAllSet) && isAllSet.size() > 0) {
                para.setCustomParam("detailIds", JSON.toJSONString(isAllSet));
            }
            // The receipts open in a new main tab instead of replacing the current view.
            para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            view.showForm(para);
        }
        return;
    }

    /**
     * Turns the service's bill-to-receipts map into one flat list that follows pkList order. It
     * returns null only when the service returned null, and an empty list when no bill had
     * receipts. For example, pkList [1,2] with the result {1:[10,11]} gives [10,11] and logs a
     * warning for bill 2. A receipt shared by two bills, or a bill id repeated in pkList, is added
     * again each time.
     */
    private static List<Object> getReceiptIdsByInvokeBeiService(String billFormId, List<Long> pkList) {
        // The keys are sent as a HashSet, so a repeated bill id goes to the service only once,
        // even though the loop below walks every element of pkList.
        Object result = DispatchServiceHelper.invokeBizService("tmc", "bei", "viewreceipt", "getReceiptIdByIds", new Object[] { billFormId, new HashSet<>(pkList) });
        if (result != null) {
            // Unchecked cast; any other return type fails here with ClassCastException.
            Map<Long, Set<Long>> receiptMap = (Map<Long, Set<Long>>)result;
            List<Object> receiptIds = new ArrayList<>(receiptMap.size());
            for (Long id : pkList) {
                if (!receiptMap.containsKey(id) || receiptMap.get(id).isEmpty()) {
                    logger.warn("单据" + id + "暂无对应的电子回单记录");
                    continue;
                }
                receiptIds.addAll(receiptMap.get(id));
            }
            return receiptIds;
        }
        return null;
    }

    /**
     * Collects transaction detail ids for the given bills. Bills with links found by
     * getBotpRtansDetails contribute those ids. Bills with no links fall back to bank-check flags:
     * the header bankcheckflag_tag for cas_paybill, entry e_bankcheckflag for cas_agentpaybill,
     * and three header flags for cas_exchangebill. Any other entity id gets only the linked
     * results. Keys must be Long objects or the cast throws.
     */
    public static Set<Long> showBotpRtansDetails(Object[] primaryKeyValues, String entityId) {
        Set<Long> idsSetAll = new HashSet<>(10);
        List<Long> billIdsBankCheck = new ArrayList<>(10);
        for (Object primaryKeyValue : primaryKeyValues) {
            Long pkId = (Long)primaryKeyValue;
            Set<Long> idsSet = getBotpRtansDetails(pkId, entityId);
            if (idsSet.size() > 0) {
                idsSetAll.addAll(idsSet);
            }
            // A bill enters the flag fallback only when lookups of all four source types found
            // nothing for it.
            if (idsSet.size() == 0)
                billIdsBankCheck.add((Long)primaryKeyValue);
        }
        QFilter idQf = new QFilter("id", "in", billIdsBankCheck);
        if ("cas_paybill".equals(entityId)) {
            // Only the id and the header flag field are loaded, which is all getDetailIds reads
            // for this entity.
            DynamicObject bizBills[] = BusinessDataServiceHelper.load(entityId, "id,bankcheckflag_tag", new QFilter[] { idQf });
            Set<Long> detailIds = getDetailIds(entityId, bizBills);
            if (detailIds != null && detailIds.size() > 0)
                idsSetAll.addAll(detailIds);
        } else if ("cas_agentpaybill".equals(entityId)) {
            // Loads the entry collection because getDetailIds reads e_bankcheckflag per entry row
            // for every entity other than cas_paybill.
            DynamicObject bizBills[] = BusinessDataServiceHelper.load(entityId, "id,entry,entry.e_bankcheckflag", new QFilter[] { idQf });
            Set<Long> detailIds = getDetailIds(entityId, bizBills);
            if (detailIds != null && detailIds.size() > 0)
                idsSetAll.addAll(detailIds);
        } else if ("cas_exchangebill".equals(entityId)) {
            // Exchange bills carry separate buy, sell and fee flags; each may hold several
            // comma-separated values, and all of them go into one list.
            DynamicObject bizBills[] = BusinessDataServiceHelper.load(entityId, "id,buybankcheckflag,sellingbankcheckflag,feebankcheckflag", new QFilter[] { idQf });
            List<String> list = new ArrayList<>();
            for (DynamicObject bizBill : bizBills) {
                String buybankcheckflag = bizBill.getString("buybankcheckflag");
                String sellingbankcheckflag = bizBill.getString("sellingbankcheckflag");
                String feebankcheckflag = bizBill.getString("feebankcheckflag");
                // getbankcheckflagList appends to the same list and returns it, so the
                // reassignment keeps the same object.
                list = getbankcheckflagList(list, buybankcheckflag);
                list = getbankcheckflagList(list, sellingbankcheckflag);
                list = getbankcheckflagList(list, feebankcheckflag);
            }
            if (list.size() > 0) {
                QFilter bankcheckflagQf = new QFilter("bankcheckflag", "in", list);
                // Unlike getDetailIds, which streams a DataSet, this loads whole objects but then
                // reads only their primary keys.
                DynamicObject[] ids = BusinessDataServiceHelper.load("bei_transdetail_cas", "id",new QFilter[] {bankcheckflagQf });
                Set<Long> collect = Arrays.stream(ids).map(o -> (Long)o.getPkValue()).collect(Collectors.toSet());
                if (CasHelper.isNotEmpty(collect) && collect.size() > 0)
                    idsSetAll.addAll(collect);
            }
        }
        return idsSetAll;
    }

    /**
     * Gathers bank-check flags from the loaded bills and returns the ids of bei_transdetail_cas
     * records whose bankcheckflag is one of them. It returns null, not an empty set, when there
     * are no bills or no flags, so callers check for null before size. Repeated flags or matching
     * rows collapse in the returned set.
     */
    private static Set<Long> getDetailIds(String entityId, DynamicObject[] bizBills) {
        if (bizBills == null || bizBills.length < 1)
            return null;
        List<String> list = new ArrayList<>(bizBills.length);
        for (DynamicObject bizBill : bizBills) {
            // The empty string is only a start value; the cas_paybill branch overwrites it from
            // the bill.
            String bankcheckflag = "";
            if ("cas_paybill".equals(entityId)) {
                bankcheckflag = bizBill.getString("bankcheckflag_tag");
                list = getbankcheckflagList(list, bankcheckflag);
            } else {
                // Every entity other than cas_paybill is read through an "entry" collection
                // carrying e_bankcheckflag, which fits the cas_agentpaybill load above.
                DynamicObjectCollection entrys = bizBill.getDynamicObjectCollection("entry");
                for (DynamicObject row : entrys) {
                    String e_bankcheckflag = row.getString("e_bankcheckflag");
                    // Flags that CasHelper.isNotEmpty rejects are skipped here, before
                    // getbankcheckflagList runs the same check again.
                    if (CasHelper.isNotEmpty(e_bankcheckflag))
                        list = getbankcheckflagList(list, e_bankcheckflag);
                }
            }
        }
        if (list.size() > 0) {
            Set<Long> collect = new HashSet<>(list.size());
            QFilter bankcheckflagQf = new QFilter("bankcheckflag", "in", list);
            // Try-with-resources closes the DataSet even if reading a row throws; the first
            // argument only labels the query.
            try (DataSet ds = QueryServiceHelper.queryDataSet("payApplyHelperQuery", "bei_transdetail_cas", "id", new QFilter[] { bankcheckflagQf }, null)) {
                while (ds.hasNext()) {
                    Row row = ds.next();
                    collect.add(row.getLong("id"));
                }
            }
            return collect;
        }
        return null;
    }

    /**
     * For bills with no linked transaction details, joins every ebankcheckflag from their
     * bankcheckentity rows with commas. For example, if bill A has links and bill B has rows "F1"
     * and "F2", the result is "F1,F2". A null or empty key array gives an empty string.
     */
    public static String getBankCheckFlagNoDetail(Object[] primaryKeyValues, String entityId) {
        List<String> bankCheckFlags = new ArrayList<>(10);
        if (CasHelper.isNotEmpty(primaryKeyValues) && primaryKeyValues.length > 0) {
            DynamicObject[] entityDyObjs = BusinessDataServiceHelper.load(entityId, "id,bankcheckentity.ebankcheckflag", new QFilter[] { new QFilter("id", "in", primaryKeyValues) });
            for (DynamicObject dyObj : entityDyObjs) {
                // Each loaded bill triggers four CasBotpHelper lookups inside getBotpRtansDetails,
                // so the cost grows linearly with the number of bills.
                Long pkId = Long.valueOf(dyObj.getLong("id"));
                Set<Long> idsSet = getBotpRtansDetails(pkId, entityId);
                if (idsSet.size() == 0) {
                    DynamicObjectCollection entryEntity = dyObj.getDynamicObjectCollection("bankcheckentity");
                    for (DynamicObject entry : entryEntity)
                        bankCheckFlags.add(entry.getString("ebankcheckflag"));
                }
            }
        }
        // Commons-lang join writes null flags as empty strings, so a row with no flag adds an
        // empty segment such as "F1,,F2".
        return StringUtils.join(bankCheckFlags, ",");
    }

    /**
     * Returns receipt numbers from the matchreceiptentry rows of every bei_transdetail record
     * linked to the bills. Bills without links add nothing, and an empty or null key array gives
     * an empty list. Only the receiptno column is read from the query.
     */
    public static List<String> getReceiptNoByDetails(Object[] primaryKeyValues, String entityId) {
        List<String> receiptNos = new ArrayList<>(10);
        if (CasHelper.isNotEmpty(primaryKeyValues) && primaryKeyValues.length > 0) {
            Set<Long> detailIds = new HashSet<>(10);
            for (Object primaryKeyValue : primaryKeyValues) {
                Long pkId = (Long)primaryKeyValue;
                Set<Long> idsSet = getBotpRtansDetails(pkId, entityId);
                if (idsSet.size() > 0)
                    detailIds.addAll(idsSet);
            }
            DynamicObjectCollection details = QueryServiceHelper.query("bei_transdetail", "id,company,accountbank,currency,matchreceiptentry.e_receiptno receiptno", new QFilter[] { new QFilter("id", "in", detailIds) });
            // One string is produced for each row the query returns, so repeated and null receipt
            // numbers stay in the list.
            receiptNos = details.stream().map(detail -> detail.getString("receiptno")).collect(Collectors.toList());
        }
        return receiptNos;
    }

    /**
     * Returns the union of source bills of four types that CasBotpHelper links to the given
     * destination bill. The result is always a new mutable HashSet and never null, which is why
     * callers call size() on it directly.
     */
    public static Set<Long> getBotpRtansDetails(Long pkId, String entityId) {
        Set<Long> oldRecsrcBill = CasBotpHelper.getSrcBillByDestBill(pkId, entityId, "bei_intelrec");
        Set<Long> oldPaysrcBill = CasBotpHelper.getSrcBillByDestBill(pkId, entityId, "bei_intelpay");
        Set<Long> newsrcBill = CasBotpHelper.getSrcBillByDestBill(pkId, entityId, "bei_transdetail");
        Set<Long> handsrcBill = CasBotpHelper.getSrcBillByDestBill(pkId, entityId, "bei_transdetail_cas");
        // mergerSet is a plain union, so the order of its arguments has no effect on the result.
        Set<Long> idsSet = mergerSet(oldPaysrcBill, oldRecsrcBill, newsrcBill);
        if (CasHelper.isNotEmpty(handsrcBill))
            idsSet.addAll(handsrcBill);
        return idsSet;
    }

    /**
     * Unions up to three sets, skipping any that CasHelper.isNotEmpty rejects; it always returns a
     * new HashSet, empty if every input was skipped.
     */
    public static Set<Long> mergerSet(Set<Long> srcBillByDestBill, Set<Long> paysrcBillByDestBill, Set<Long> recsrcBillByDestBill) {
        HashSet<Long> set = new HashSet<>();
        if (CasHelper.isNotEmpty(srcBillByDestBill))
            set.addAll(srcBillByDestBill);
        if (CasHelper.isNotEmpty(paysrcBillByDestBill))
            set.addAll(paysrcBillByDestBill);
        if (CasHelper.isNotEmpty(recsrcBillByDestBill))
            set.addAll(recsrcBillByDestBill);
        return set;
    }

    /**
     * Appends the comma-separated parts of a flag to the given list and returns that same list.
     * Parts are not trimmed, and String.split keeps inner empty parts but drops trailing ones. So
     * "A,,B" adds "A", "" and "B"; "A," adds only "A"; "A, B" adds "A" and " B". A flag that
     * CasHelper.isNotEmpty rejects leaves the list unchanged.
     */
    private static List<String> getbankcheckflagList(List<String> list, String bankcheckflag) {
        if (CasHelper.isNotEmpty(bankcheckflag))
            if (bankcheckflag.contains(",")) {
                String[] split = bankcheckflag.split(",");
                Collections.addAll(list, split);
            } else {
                list.add(bankcheckflag);
            }
        return list;
    }

    /**
     * Returns true when at least one supplier-type payee on the given bills is a bd_supplier
     * record with payhold set to "1". It first builds a map from bill id to that bill's supplier
     * payee ids, counting only entries with a non-null payee whose id is not 0. The toMap call has
     * no merge function, so the same bill id passed twice throws IllegalStateException.
     */
    public static boolean checkPayeeTypeFreeze(List<DynamicObject> dataEntities) {
        Map<Long, Set<Long>> collectMap = dataEntities.stream()
                .filter(info -> info.getDynamicObjectCollection("cas_payapplyentry")
                        .stream()
                        .anyMatch(o -> (AsstActTypeEnum.SUPPLIER.getValue().equals(o.getString("e_payeetype")) && o.get("e_payee") != null && o.getDynamicObject("e_payee").getLong("id") != 0L)))
                .collect(Collectors.toMap(k -> k.getLong("id"), v -> v.getDynamicObjectCollection("cas_payapplyentry")
                        .stream()
                        .filter(o -> (AsstActTypeEnum.SUPPLIER.getValue().equals(o.getString("e_payeetype")) && o.get("e_payee") != null && o.getDynamicObject("e_payee").getLong("id") != 0L))
                        .map(o -> o.getDynamicObject("e_payee").getLong("id"))
                        .collect(Collectors.toSet())));
        // No supplier payee on any bill means no query is needed and the answer is false.
        if (collectMap.size() < 1)
            return false;
        // Payee ids from all bills are flattened into one set, so a supplier used on several bills
        // is queried once.
        QFilter tQFilter = new QFilter("id", "in", collectMap.values().stream().flatMap(o -> o.stream()).collect(Collectors.toSet()));
        tQFilter.and("payhold", "=", "1");
        DynamicObjectCollection queryResult = QueryServiceHelper.query("bd_supplier", "id", tQFilter.toArray());
        if (queryResult == null || queryResult.size() < 1)
            return false;
        return true;
    }



    /**
     * 收款银行为空而收款银行名称不为空时，按名称匹配唯一的银行填充收款银行；
     * 收款银行不为空而收款银行名称为空时，以银行名称填充收款银行名称。
     * @param payApplyBills 付款申请单
     */
    public static void fillPayeeBankData(DynamicObject[] payApplyBills){
        //在明细分录中，收款银行为空并且收款银行名称不为空，提取收款银行名称
        Set<String> payeeBankNameSet = Arrays.stream(payApplyBills).filter(d -> EmptyUtil.isNoEmpty(d.getDynamicObjectCollection("cas_payapplyentry")))
                .map(d -> d.getDynamicObjectCollection("cas_payapplyentry"))
                .flatMap(Collection::stream)
                .filter(e -> EmptyUtil.isEmpty(e.getDynamicObject("e_payeebank")))
                .filter(e -> EmptyUtil.isNoEmpty(e.getString("e_payeebankname")))
                .map(e -> e.getString("e_payeebankname")).collect(Collectors.toSet());

        //在付款信息分录中，收款银行为空并且收款银行名称不为空，提取收款银行名称
        Set<String> payInfoEntryPayeeBankNameSet = Arrays.stream(payApplyBills).filter(d -> EmptyUtil.isNoEmpty(d.getDynamicObjectCollection("cas_payinfo")))
                .map(d -> d.getDynamicObjectCollection("cas_payinfo"))
                .flatMap(Collection::stream)
                .filter(e -> EmptyUtil.isEmpty(e.getDynamicObject("entry_payeebank")))
                .filter(e -> EmptyUtil.isNoEmpty(e.getString("entry_payeebankname")))
                .map(e -> e.getString("entry_payeebankname")).collect(Collectors.toSet());

        // Names from both entry collections are merged so that a single bank query serves both.
        payeeBankNameSet.addAll(payInfoEntryPayeeBankNameSet);

        if(EmptyUtil.isNoEmpty(payeeBankNameSet)){
            //根据银行名称匹配已启用、已审核的银行
            QFilter qFilter = new QFilter("name", QCP.in,payeeBankNameSet);
            // QFilter.and is applied and its result reassigned, so the final filter requires the
            // name match, enable "1" and audited status together.
            qFilter = qFilter.and(new QFilter("enable", QCP.equals, "1"));
            qFilter = qFilter.and(new QFilter("status", QCP.equals, BillStatusEnum.AUDIT.getValue()));

            QFilter[] qFilters = new QFilter[]{
                    qFilter};
            // Loads every enabled, audited bank whose name is in the set; a name may match several
            // banks.
            DynamicObject[] bankList = BusinessDataServiceHelper.load("bd_bebank", "id,name,number", qFilters);

            //收款银行名称，银行 Map
            Map<String, List<DynamicObject>> bankNameGroupMap = Arrays.stream(bankList)
                    .collect(Collectors.groupingBy(bank -> bank.getString("name")));

            //名称只匹配到一个银行时才填充
            Arrays.stream(payApplyBills).forEach(payApplyBill -> {
                // The filters from the collection pass are applied again, so only entries that
                // supplied a name are candidates for filling.
                DynamicObjectCollection payApplyEntries = payApplyBill.getDynamicObjectCollection("cas_payapplyentry");
                if (EmptyUtil.isNoEmpty(payApplyEntries)) {
                    payApplyEntries.stream()
                            .filter(e -> EmptyUtil.isEmpty(e.getDynamicObject("e_payeebank")))
                            .filter(e -> EmptyUtil.isNoEmpty(e.getString("e_payeebankname")))
                            .forEach(e -> {
                                // A bank is set only when the name matched exactly one bank. For
                                // example, a name shared by two audited banks gives a list of size
                                // 2 and the entry stays empty; a name with no match gives null.
                                List<DynamicObject> bankDyList = bankNameGroupMap != null ? bankNameGroupMap.get(e.getString("e_payeebankname")) : null;
                                if (bankDyList != null && bankDyList.size() == 1) {
                                    e.set("e_payeebank", bankDyList.get(0));
                                }
                            });
                }
                // The pay-info collection uses its own entry_ field names but follows the same
                // unique-match rule.
                DynamicObjectCollection payInfoEntries = payApplyBill.getDynamicObjectCollection("cas_payinfo");
                if (EmptyUtil.isNoEmpty(payInfoEntries)) {
                    payInfoEntries.stream()
                            .filter(e -> EmptyUtil.isEmpty(e.getDynamicObject("entry_payeebank")))
                            .filter(e -> EmptyUtil.isNoEmpty(e.getString("entry_payeebankname")))
                            .forEach(e -> {
                                List<DynamicObject> bankNameList = bankNameGroupMap != null ? bankNameGroupMap.get(e.getString("entry_payeebankname")) : null;
                                if (bankNameList != null && bankNameList.size() == 1) {
                                    e.set("entry_payeebank", bankNameList.get(0));
                                }
                            });
                }
            });
        }



        //在明细分录中，收款银行不为空并且收款银行名称为空，提取收款银行ID
        Set<Object> payeeBankIdSet = Arrays.stream(payApplyBills).filter(d -> EmptyUtil.isNoEmpty(d.getDynamicObjectCollection("cas_payapplyentry")))
                .map(d -> d.getDynamicObjectCollection("cas_payapplyentry"))
                .flatMap(Collection::stream)
                .filter(e -> EmptyUtil.isNoEmpty(e.getDynamicObject("e_payeebank")))
                .filter(e -> EmptyUtil.isEmpty(e.getString("e_payeebankname")))
                .map(e -> e.getDynamicObject("e_payeebank").getPkValue()).collect(Collectors.toSet());

        //在付款信息分录中，收款银行不为空并且收款银行名称为空，提取收款银行ID
        Set<Object> payInfoEntryPayeeBankIdSet = Arrays.stream(payApplyBills).filter(d -> EmptyUtil.isNoEmpty(d.getDynamicObjectCollection("cas_payinfo")))
                .map(d -> d.getDynamicObjectCollection("cas_payinfo"))
                .flatMap(Collection::stream)
                .filter(e -> EmptyUtil.isNoEmpty(e.getDynamicObject("entry_payeebank")))
                .filter(e -> EmptyUtil.isEmpty(e.getString("entry_payeebankname")))
                .map(e -> e.getDynamicObject("entry_payeebank").getPkValue()).collect(Collectors.toSet());

        // The second phase handles the opposite case, a bank without a name. Entries filled in the
        // first phase already had a name, so the two phases never touch the same entry.
        payeeBankIdSet.addAll(payInfoEntryPayeeBankIdSet);

        if(EmptyUtil.isNoEmpty(payeeBankIdSet)){
            // Banks are restricted to enabled and audited records here as well, so an entry
            // pointing to a disabled bank keeps its empty name.
            QFilter qFilter = new QFilter("id", QCP.in,payeeBankIdSet);
            qFilter = qFilter.and(new QFilter("enable", QCP.equals, "1"));
            qFilter = qFilter.and(new QFilter("status", QCP.equals, BillStatusEnum.AUDIT.getValue()));

            QFilter[] qFilters = new QFilter[]{
                    qFilter};
            DynamicObjectCollection bankList = QueryServiceHelper.query("bd_bebank", "id,name", qFilters);
            //key 为银行id，value为银行
            Map<Long, DynamicObject> idAndBankMap = bankList.stream().collect(Collectors.toMap(b->b.getLong("id"),
                    Function.identity()));
            Arrays.stream(payApplyBills).forEach(payApplyBill -> {
                DynamicObjectCollection payApplyEntries = payApplyBill.getDynamicObjectCollection("cas_payapplyentry");
                if (EmptyUtil.isNoEmpty(payApplyEntries)) {
                    payApplyEntries.stream()
                            .filter(e -> EmptyUtil.isNoEmpty(e.getDynamicObject("e_payeebank")))
                            .filter(e -> EmptyUtil.isEmpty(e.getString("e_payeebankname")))
                            .forEach(e -> {
                                // Returns null when the referenced bank was filtered out by enable
                                // or status; the check below then leaves the name empty.
                                DynamicObject bank = idAndBankMap.get(e.getDynamicObject("e_payeebank").getLong("id"));

                                if(EmptyUtil.isNoEmpty(bank)){
                                    e.set("e_payeebankname", bank.getString("name"));
                                }
                            });
                }
                DynamicObjectCollection payInfoEntries = payApplyBill.getDynamicObjectCollection("cas_payinfo");
                if (EmptyUtil.isNoEmpty(payInfoEntries)) {
                    payInfoEntries.stream()
                            .filter(e -> EmptyUtil.isNoEmpty(e.getDynamicObject("entry_payeebank")))
                            .filter(e -> EmptyUtil.isEmpty(e.getString("entry_payeebankname")))
                            .forEach(e -> {

                                DynamicObject bank = idAndBankMap.get(e.getDynamicObject("entry_payeebank").getLong("id"));

                                if(EmptyUtil.isNoEmpty(bank)){
                                    e.set("entry_payeebankname", bank.getString("name"));
                                }
                            });
                }
            });
        }
    }


    /**
     * ENTRY_FILL_PAYEE_NAME_FILTER 如果e_payeetype是单位，收款单位名称为空，银行账号不为空的数据 根据银行账号机构账号名称带出
     */
    public static Predicate<DynamicObject> ENTRY_FILL_PAYEE_NAME_FILTER = (e)->{
        // The same predicate selects account numbers for the query and entries for the final fill,
        // so both passes work on the same entries.
        String ePayeeName = e.getString("e_payeename");
        String ePayeeAccBankNum = e.getString("e_payeeaccbanknum");
        String payeeType = e.getString("e_payeetype");
        // All three conditions must hold: a company-type payee, an empty payee name and a
        // non-empty account number. An entry that already has a name is never overwritten.
        return AsstActTypeEnum.COMPANY.getValue().equals(payeeType) && EmptyUtil.isEmpty(ePayeeName) && EmptyUtil.isNoEmpty(ePayeeAccBankNum);
    };


    /**
     * 如果e_payeetype是单位、收款单位名称为空、银行账号不为空的数据通过银行账号所属公司名称带出收款单位名称
     * @param payApplyBills 付款申请单
     */
    public static void fillPayee(DynamicObject[] payApplyBills) {

        // 获取银行账号 entry是收款单位类型是单位，收款单位名称为空，银行账号不为空的数据
        Set<String> payeeAccountNumSet = Arrays.stream(payApplyBills)
                .filter(info -> EmptyUtil.isNoEmpty(info.getDynamicObjectCollection("cas_payapplyentry")))
                .flatMap(info -> info.getDynamicObjectCollection("cas_payapplyentry")
                        .stream()
                        .filter(ENTRY_FILL_PAYEE_NAME_FILTER)
                        .map(e -> e.getString("e_payeeaccbanknum")))
                .collect(Collectors.toSet());

        // Stays null when no account qualifies; the fill loop checks for null before any lookup.
        Map<String, String> accountNumAndPayeeNameMap = null;
        if (EmptyUtil.isNoEmpty(payeeAccountNumSet)) {
            //通过银行账号号码获取账号及所属公司
            Map<Object, DynamicObject> accountMap = BusinessDataServiceHelper.loadFromCache(
                    "bd_accountbanks",
                    "id,bankaccountnumber,company",
                    new QFilter[]{
                            new QFilter("bankaccountnumber", QCP.in,payeeAccountNumSet)});

            // loadFromCache returns accounts keyed by primary key, and those keys are converted to
            // Long for the authority lookup.
            if (EmptyUtil.isNoEmpty(accountMap) && accountMap.size() > 0) {

                //根据前面查询出的账号id，查询账号授权的组织
                Map<Long, Set<Long>>  userAuthorityOrg = AccountBankHelper.getUserAuthorityOrgsByAccIds(
                        accountMap.keySet().stream().map(id -> Long.parseLong(id.toString())).collect(Collectors.toSet()));

                // Only accounts authorized to exactly one organization are kept; an account
                // authorized to two organizations gives no name.
                if (EmptyUtil.isNoEmpty(userAuthorityOrg) && userAuthorityOrg.size() > 0) {
                    // 只保留授权给唯一组织的账号
                    userAuthorityOrg = userAuthorityOrg.entrySet().stream().filter(entry -> EmptyUtil.isNoEmpty(entry.getValue()) && entry.getValue().size() == 1).collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue(),(oldValue, newValue) -> oldValue));

                    // Maps account number to the name of the account's own company, not to the
                    // authorized organization. For example, account 7 with number "6222",
                    // authorized only to org 100 and owned by company C, gives "6222" → C's name.
                    // An account without a company gives an empty string, and a repeated number
                    // keeps the first value.
                    accountNumAndPayeeNameMap = userAuthorityOrg.entrySet().stream()
                            //以银行账号号码为key，账号所属公司名称为value
                            .filter(entry -> accountMap.containsKey(entry.getKey()) && EmptyUtil.isNoEmpty(accountMap.get(entry.getKey())))
                            .collect(Collectors.toMap(entry -> accountMap.get(entry.getKey()).getString("bankaccountnumber")
                                    , entry -> EmptyUtil.isNoEmpty(accountMap.get(entry.getKey()).getDynamicObject("company"))
                                            ? accountMap.get(entry.getKey()).getDynamicObject("company").getString("name"):""
                                    ,(oldValue, newValue) -> oldValue));
                }
            }
        }

        for (DynamicObject info : payApplyBills) {
            DynamicObjectCollection payApplyEntries = info.getDynamicObjectCollection("cas_payapplyentry");
            for (DynamicObject e : payApplyEntries) {
                // Entries are tested again with the same predicate, so entries that were excluded
                // from the lookup are never changed.
                if (ENTRY_FILL_PAYEE_NAME_FILTER.test(e)) {
                    String ePayeeAccBankNum = e.getString("e_payeeaccbanknum");
                    // Entries whose number has no single-organization account keep their empty
                    // name.
                    if (accountNumAndPayeeNameMap != null && accountNumAndPayeeNameMap.containsKey(ePayeeAccBankNum)) {
                        e.set("e_payeename", accountNumAndPayeeNameMap.get(ePayeeAccBankNum));
                    }
                }
            }
        }
    }

    /**
     * 补充填充收款方基础资料
     * <ol>
     *   <li>按收款单位名称填充收款单位</li>
     *   <li>按银行账号号码填充收款银行账号及相关银行信息</li>
     *   <li>将明细分录的收款信息同步到付款信息分录</li>
     * </ol>
     *
     * @param payApplyBills 付款申请单数组
     */
    public static void fillPayeeBaseData(DynamicObject[] payApplyBills) {
        // Runs first so that e_payee is set before account matching; company entries use the payee
        // id as the organization to check, and other payee types need the payee to find its
        // internal company.
        batchFillPayee(payApplyBills);
        // Runs before the sync so that the account, bank and institution values it fills are the
        // ones copied.
        batchFillAccBank(payApplyBills);
        // Runs last because it copies the final entry values into the pay-info entries.
        syncToPayInfoEntry(payApplyBills);
    }


    /**
     * 批量填充收款单位：收款单位为空而名称不为空的明细分录，按付款组织+收款方类型分组，
     * 按名称批量查询基础资料，名称只匹配到唯一记录时填充收款单位。
     * 收款单位不为空且名称不为空时，以收款单位的名称覆盖收款单位名称。
     *
     * @param payApplyBills 付款申请单数组
     */
    static void batchFillPayee(DynamicObject[] payApplyBills) {
        // Each payee type value is later passed as the entity name to queryBaseDataFromCache, so
        // only types listed here can be queried.
        Set<String> validPayeeTypes = new HashSet<>(3);
        validPayeeTypes.add(AsstActTypeEnum.COMPANY.getValue());
        validPayeeTypes.add(AsstActTypeEnum.SUPPLIER.getValue());
        validPayeeTypes.add(AsstActTypeEnum.CUSTOMER.getValue());
        validPayeeTypes.add(AsstActTypeEnum.EMPLOYEE.getValue());

        // 预先分组：构建分组映射表，按分组批量查询
        Map<String, Set<String>> groupToNamesMap = new HashMap<>();
        // Maps "org|type|name" to the entries that wait for that name, while groupToNamesMap
        // collects names per "org|type". For example, org 100, type T and name N give the group
        // key "100|T" and the entry key "100|T|N".
        Map<String, List<DynamicObject>> groupNameToEntriesMap = new HashMap<>();
        // 第一次遍历：收集所有分组数据（不查询）
        for (DynamicObject bill : payApplyBills) {
            DynamicObjectCollection entries = bill.getDynamicObjectCollection("cas_payapplyentry");
            if (EmptyUtil.isEmpty(entries)) {
                continue;
            }
            DynamicObject payOrg = bill.getDynamicObject("payorg");
            // Bills without a payment organization are skipped completely, so even the name
            // overwrite in the else branch does not run for them.
            if (EmptyUtil.isEmpty(payOrg)) {
                continue;
            }
            long orgId = payOrg.getLong("id");
            for (DynamicObject entry : entries) {
                String payeeType = entry.getString("e_payeetype");
                if (!validPayeeTypes.contains(payeeType)) {
                    continue;
                }
                DynamicObject payee = entry.getDynamicObject("e_payee");
                String payeeName = entry.getString("e_payeename");
                // 收款单位为空且收款单位名称不为空：按组织+收款方类型分组，待按名称查询
                if (EmptyUtil.isEmpty(payee) && EmptyUtil.isNoEmpty(payeeName)) {
                    // 构建分组键
                    String groupKey = orgId + "|" + payeeType;
                    // The set removes repeated names, so each name appears once in the IN filter
                    // of its group.
                    groupToNamesMap.computeIfAbsent(groupKey, k -> new HashSet<>()).add(payeeName);
                    String entryKey = groupKey + "|" + payeeName;
                    // Several entries with the same org, type and name share one list and are
                    // filled together.
                    groupNameToEntriesMap.computeIfAbsent(entryKey, k -> new ArrayList<>()).add(entry);
                } else if (EmptyUtil.isNoEmpty(payee) && EmptyUtil.isNoEmpty(payeeName)) {
                    // 收款单位不为空且收款单位名称不为空：根据e_payee填充收款单位名称
                    entry.set("e_payeename", payee.getString("name"));
                }
            }
        }
        // 第二次遍历：按分组批量查询
        String selectFields = "id,number,name";
        // One base-data query runs per organization and payee type pair.
        for (Map.Entry<String, Set<String>> groupEntry : groupToNamesMap.entrySet()) {
            String groupKey = groupEntry.getKey();
            Set<String> names = groupEntry.getValue();
            if (EmptyUtil.isEmpty(names)) {
                continue;
            }
            // The pipe is escaped because split takes a regular expression, and a bare "|" would
            // split between every character.
            String[] keyGroup = groupKey.split("\\|");
            long orgId = Long.parseLong(keyGroup[0]);
            String payeeType = keyGroup[1];
            // 添加名称过滤条件（分组内查询，使用IN查询）
            QFilter qFilter = new QFilter("name", QCP.in, names).and("enable", QCP.equals, "1");
            // 按组织查询该收款方类型的基础资料（一次查询获取所有名称的数据）
            Map<Object, DynamicObject> queryResult = BaseDataServiceHelper.queryBaseDataFromCache(
                    payeeType, orgId, qFilter, selectFields);
            // An empty result leaves every entry in this group unchanged.
            if (EmptyUtil.isEmpty(queryResult)) {
                continue;
            }
            // 按名称分组匹配查询结果（一个名称可能对应多个结果）
            Map<String, List<DynamicObject>> nameToResultsMap = new HashMap<>();
            // Results are grouped by name, because the same name can belong to several records
            // visible to the organization.
            for (DynamicObject obj : queryResult.values()) {
                String objName = obj.getString("name");
                nameToResultsMap.computeIfAbsent(objName, k -> new ArrayList<>()).add(obj);
            }
            // 为每个名称填充数据（仅处理匹配到唯一记录的情况）
            for (Map.Entry<String, List<DynamicObject>> nameEntry : nameToResultsMap.entrySet()) {
                // An ambiguous name is skipped. For example, two enabled suppliers named N leave
                // every entry with name N without a payee.
                if (nameEntry.getValue().size() != 1) {
                    continue;
                }
                DynamicObject matchedPayee = nameEntry.getValue().get(0);
                // 通过分组键找到对应的 entry 列表
                String entryKey = groupKey + "|" + nameEntry.getKey();
                List<DynamicObject> entriesToFill = groupNameToEntriesMap.get(entryKey);
                // Guards against a returned name that no waiting entry asked for.
                if (entriesToFill == null) {
                    continue;
                }
                // 填充数据
                for (DynamicObject entry : entriesToFill) {
                    // The payee object, its id and its canonical name are set together, so the
                    // three fields stay consistent.
                    entry.set("e_payee", matchedPayee);
                    entry.set("e_payeeid", matchedPayee.getPkValue());
                    entry.set("e_payeename", matchedPayee.getString("name"));
                }
            }
        }
    }

    /**
     * 批量填充收款银行账号：收款银行账号为空而银行账号号码不为空的明细分录，
     * 一次性查询银行账号及其授权组织，在内存中按号码、币别和授权组织匹配后填充。
     * <ol>
     *   <li>单位类型：校验账号是否授权给收款单位</li>
     *   <li>供应商、客户类型：仅在付款组织的内部交易银行账户来源为1或3时处理，
     *       校验账号是否授权给收款单位关联的内部公司</li>
     *   <li>收款银行账号不为空而号码为空时，以账号的银行账号号码填充</li>
     * </ol>
     *
     * @param payApplyBills 付款申请单数组
     */
    static void batchFillAccBank(DynamicObject[] payApplyBills) {
        // Employee payees are not included here, so their accounts are never filled by this
        // method.
        Set<String> validPayeeTypes = new HashSet<>(3);
        validPayeeTypes.add(AsstActTypeEnum.COMPANY.getValue());
        validPayeeTypes.add(AsstActTypeEnum.SUPPLIER.getValue());
        validPayeeTypes.add(AsstActTypeEnum.CUSTOMER.getValue());

        // 收集符合条件的明细分录
        Map<Long, Long> entryIdToBillIdMap = new HashMap<>(16);
        Map<Long, DynamicObject> billIdMap = new HashMap<>(16);
        List<DynamicObject> companyEntries = new ArrayList<>(10);
        List<DynamicObject> scEntries = new ArrayList<>(10);

        for (DynamicObject bill : payApplyBills) {
            DynamicObjectCollection entries = bill.getDynamicObjectCollection("cas_payapplyentry");
            if (EmptyUtil.isEmpty(entries)) {
                continue;
            }
            long billId = bill.getLong("id");
            billIdMap.put(billId, bill);
            for (DynamicObject entry : entries) {
                String payeeType = entry.getString("e_payeetype");
                if (!validPayeeTypes.contains(payeeType)) {
                    continue;
                }
                DynamicObject accBank = entry.getDynamicObject("e_payeeaccbank");
                String accBankNum = entry.getString("e_payeeaccbanknum");
                // Only entries with a number but no account are matched; the else branch handles
                // the opposite case.
                if (EmptyUtil.isEmpty(accBank) && EmptyUtil.isNoEmpty(accBankNum)) {
                    entryIdToBillIdMap.put(entry.getLong("id"), billId);
                    if (AsstActTypeEnum.COMPANY.getValue().equals(payeeType)) {
                        companyEntries.add(entry);
                    } else {
                        // 供应商、客户类型，且银行账号为空，银行账号号码不为空
                        scEntries.add(entry);
                    }
                } else if (EmptyUtil.isNoEmpty(accBank) && EmptyUtil.isEmpty(accBankNum)) {
                    // 已有银行账号但号码为空，以账号的银行账号号码补充
                    entry.set("e_payeeaccbanknum", accBank.getString("bankaccountnumber"));
                }
            }
        }

        // Nothing to match, so no queries are made.
        if (companyEntries.isEmpty() && scEntries.isEmpty()) {
            return;
        }
        // SC数据进一步筛选
        List<DynamicObject> filteredScEntries = new ArrayList<>();
        Map<Long, DynamicObject> entryIdToInternalOrgMap = new HashMap<>(16);

        if (!scEntries.isEmpty()) {
            // 内部交易银行账户来源 - 为1或3时进行SC补全
            // 当前批次的付款组织
            List<Long> payOrgIds = scEntries.stream()
                    .map(entry -> billIdMap.get(entryIdToBillIdMap.get(entry.getLong("id"))).getDynamicObject("payorg"))
                    .filter(EmptyUtil::isNoEmpty)
                    .map(payOrg -> payOrg.getLong("id"))
                    .distinct()
                    .collect(Collectors.toList());
            // 查询付款组织的内部交易银行账户来源参数
            Map<String, Object> internalAccSourceMap = Collections.emptyMap();
            if (!payOrgIds.isEmpty()) {
                // The returned map is keyed by the organization id as a string, which is how the
                // lookup below reads it.
                internalAccSourceMap = SystemParameterHelper.getSystemParamsByOrgIds("0efa1992000000ac", payOrgIds, "internalaccsource");
            }
            List<DynamicObject> paramFilteredEntries = new ArrayList<>();
            for (DynamicObject entry : scEntries) {
                DynamicObject bill = billIdMap.get(entryIdToBillIdMap.get(entry.getLong("id")));
                DynamicObject payOrg = bill.getDynamicObject("payorg");
                if (EmptyUtil.isEmpty(payOrg)) {
                    continue;
                }
                Object paramValue = internalAccSourceMap.get(String.valueOf(payOrg.getLong("id")));
                // A missing parameter counts as "2". For example, an org set to "3" keeps its
                // entries, while an org with no value drops them.
                String internalAccSource = paramValue != null ? paramValue.toString() : "2";
                // 内部交易银行账户来源为1或3时才补全，未设置时按2处理
                if (!"1".equals(internalAccSource) && !"3".equals(internalAccSource)) {
                    continue;
                }
                paramFilteredEntries.add(entry);
            }
            if (!paramFilteredEntries.isEmpty()) {
                // 按收款方类型分组，批量查询收款方信息
                Map<String, Set<Object>> typeToPayeeIds = new HashMap<>(16);
                for (DynamicObject entry : paramFilteredEntries) {
                    String payeeType = entry.getString("e_payeetype");
                    DynamicObject payee = entry.getDynamicObject("e_payee");
                    // Entries without a payee cannot lead to an internal company; the loop below
                    // skips them too.
                    if (EmptyUtil.isEmpty(payee)) {
                        continue;
                    }
                    typeToPayeeIds.computeIfAbsent(payeeType, k -> new HashSet<>()).add(payee.getPkValue());
                }
                // 批量查询收款方数据
                Map<String, Map<Object, DynamicObject>> typeToPayeeDataMap = new HashMap<>(16);
                for (Map.Entry<String, Set<Object>> typeEntry : typeToPayeeIds.entrySet()) {
                    String payeeType = typeEntry.getKey();
                    Set<Object> payeeIds = typeEntry.getValue();
                    if (EmptyUtil.isEmpty(payeeIds)) {
                        continue;
                    }
                    // The payee type is used as the entity name, and only the internal company
                    // link is needed.
                    Map<Object, DynamicObject> payeeDataMap = BusinessDataServiceHelper.loadFromCache(
                            payeeType, "id,internal_company",
                            new QFilter[]{new QFilter("id", QCP.in, payeeIds)});
                    if (EmptyUtil.isNoEmpty(payeeDataMap)) {
                        typeToPayeeDataMap.put(payeeType, payeeDataMap);
                    }
                }
                // 判断是否有internal_company，有则进一步筛选
                for (DynamicObject entry : paramFilteredEntries) {
                    String payeeType = entry.getString("e_payeetype");
                    DynamicObject payee = entry.getDynamicObject("e_payee");
                    if (EmptyUtil.isEmpty(payee) || payee.getLong("id") == 0) {
                        continue;
                    }
                    // 根据收款单位的类型从缓存Map获取数据
                    Map<Object, DynamicObject> payeeDataMap = typeToPayeeDataMap.get(payeeType);
                    if (EmptyUtil.isEmpty(payeeDataMap)) {
                        continue;
                    }
                    // 根据收款单位id获取收款单位明细数据
                    DynamicObject payeeData = payeeDataMap.get(payee.getPkValue());
                    if (EmptyUtil.isEmpty(payeeData)) {
                        continue;
                    }
                    DynamicObject internalCompany = payeeData.getDynamicObject("internal_company");
                    // Only payees linked to a non-zero internal company remain; that company
                    // becomes the organization whose account authorization is checked.
                    if (EmptyUtil.isNoEmpty(internalCompany) && internalCompany.getLong("id") != 0) {
                        filteredScEntries.add(entry);
                        entryIdToInternalOrgMap.put(entry.getLong("id"), internalCompany);
                    }
                }
            }
        }

        // 合并公司类型和筛选后的SC类型，合并后进行银行账号补全
        List<DynamicObject> allEntries = new ArrayList<>(companyEntries.size() + filteredScEntries.size());
        allEntries.addAll(companyEntries);
        allEntries.addAll(filteredScEntries);

        if (allEntries.isEmpty()) {
            return;
        }

        // 收集所有待匹配的银行账号号码
        Set<String> allAccBankNums = allEntries.stream()
                .map(entry -> entry.getString("e_payeeaccbanknum"))
                .collect(Collectors.toSet());

        // 按银行账号号码和账户状态查询银行账号
        QFilter numFilter = new QFilter("bankaccountnumber", QCP.in, allAccBankNums);
        // Only accounts in one of these four states are candidates.
        QFilter statusFilter = new QFilter("acctstatus", QCP.in, new String[]{"normal", "freeze", "closing", "changing"});
        Map<Object, DynamicObject> bankAccounts = BusinessDataServiceHelper.loadFromCache(
                "bd_accountbanks",
                "id,bankaccountnumber,company,bank,bank.bebank,bank.bank_cate,acctstatus,currency,acctname",
                new QFilter[]{numFilter, statusFilter});

        if (bankAccounts == null || bankAccounts.isEmpty()) {
            return;
        }

        // 收集所有需要的 bank_cate ID
        Set<Long> bankCateIdSet = bankAccounts.values().stream()
                .filter(acc -> EmptyUtil.isNoEmpty(acc.getDynamicObject("bank")))
                .map(acc -> acc.getDynamicObject("bank").getDynamicObject("bank_cate"))
                .filter(EmptyUtil::isNoEmpty)
                .map(bankCate -> bankCate.getLong("id"))
                .collect(Collectors.toSet());


        // 一次性查询所有 bank_cate 数据
        Map<Object, DynamicObject> bankCateMap = EmptyUtil.isNoEmpty(bankCateIdSet) ?
                BusinessDataServiceHelper.loadFromCache(
                        "bd_bankcgsetting",
                        "id,institutioncode,institutionname",
                        new QFilter[]{new QFilter("id", QCP.in, bankCateIdSet)}) : Collections.emptyMap();

        // 按银行账号号码分组（一个账号号码可能对应多个账号记录）
        Map<String, List<DynamicObject>> numToAccountsMap = bankAccounts.values().stream()
                .collect(Collectors.groupingBy(acc -> acc.getString("bankaccountnumber")));

        // 一次性查询所有账号的可授权组织，按账号ID分组
        Set<Long> allAccountIds = bankAccounts.keySet().stream()
                .map(id -> Long.parseLong(id.toString()))
                .collect(Collectors.toSet());
        // 查询结果为空时按空Map处理
        Map<Long, Set<Long>> accountAuthorityMap = AccountBankHelper.getUserAuthorityOrgsByAccIds(allAccountIds);
        // A null or empty authority result becomes an empty map, so every entry then finds no
        // authorized account.
        if (EmptyUtil.isEmpty(accountAuthorityMap)) {
            accountAuthorityMap = Collections.emptyMap();
        }

        // 内存匹配并填充结果
        for (DynamicObject entry : allEntries) {
            String accBankNum = entry.getString("e_payeeaccbanknum");
            // Numbers that matched no account in an allowed state are skipped.
            List<DynamicObject> matchedAccounts = numToAccountsMap.get(accBankNum);
            if (EmptyUtil.isEmpty(matchedAccounts)) {
                continue;
            }
            String payeeType = entry.getString("e_payeetype");
            // 获取需要验证的组织ID
            long checkOrgId;
            // For a company payee, the payee id itself is the organization the account must be
            // authorized to.
            if (AsstActTypeEnum.COMPANY.getValue().equals(payeeType)) {
                DynamicObject payee = entry.getDynamicObject("e_payee");
                if (EmptyUtil.isEmpty(payee) || payee.getLong("id") == 0) {
                    continue;
                }
                checkOrgId = payee.getLong("id");
            } else {
                // SC数据：使用收款单位绑定的内部公司
                DynamicObject internalOrg = entryIdToInternalOrgMap.get(entry.getLong("id"));
                if (EmptyUtil.isEmpty(internalOrg)) {
                    continue;
                }
                checkOrgId = internalOrg.getLong("id");
            }
            // 从缓存 billIdMap 取值（避免额外查询）
            DynamicObject bill = billIdMap.get(entryIdToBillIdMap.get(entry.getLong("id")));
            DynamicObject payeeCurrency = bill.getDynamicObject("payeecurrency");
            // When the bill has no payee currency, the value is null and the currency filter is
            // skipped.
            Object payeeCurrencyId = EmptyUtil.isNoEmpty(payeeCurrency) ? payeeCurrency.getPkValue() : null;
            // 从账号列表中找出符合所有条件的账号
            for (DynamicObject account : matchedAccounts) {
                // 币别过滤
                if (payeeCurrencyId != null && !matchAccountCurrency(account, payeeCurrencyId)) {
                    continue;
                }
                // 使用机构过滤
                long accountId = account.getLong("id");
                Set<Long> authorityOrgs = accountAuthorityMap.get(accountId);
                // The first account authorized to the checked organization wins. For example, an
                // account authorized to {100, 200} matches when checkOrgId is 200.
                if (EmptyUtil.isNoEmpty(authorityOrgs) && authorityOrgs.contains(checkOrgId)) {
                    entry.set("e_payeeaccbank", account);
                    entry.set("e_payeeaccbankid", accountId);
                    // 填充银行和机构等信息
                    DynamicObject bank = account.getDynamicObject("bank");
                    if (EmptyUtil.isNoEmpty(bank)) {
                        // An existing payee bank is kept; only an empty one takes the account's
                        // bank.
                        if (EmptyUtil.isEmpty(entry.getDynamicObject("e_payeebank"))) {
                            entry.set("e_payeebank", bank.getDynamicObject("bebank"));
                        }
                        // 从预先查询的银行类别中取机构代码和机构名称
                        DynamicObject bankCate = EmptyUtil.isNoEmpty(bank.getDynamicObject("bank_cate"))
                                ? bankCateMap.get(bank.getDynamicObject("bank_cate").getLong("id")) : null;
                        // Both institution fields are set only when the code is empty, so an
                        // existing institution name is replaced whenever the code was empty.
                        if (bankCate != null && EmptyUtil.isEmpty(entry.getString("e_institutioncode"))) {
                            entry.set("e_institutioncode", bankCate.getString("institutioncode"));
                            entry.set("e_institutionname", bankCate.getString("institutionname"));
                        }
                    }
                    // 账户名称为空时以账号的账户名称填充
                    if (EmptyUtil.isEmpty(entry.getString("e_accountname"))){
                        String acctName = account.getString("acctname");
                        if (EmptyUtil.isNoEmpty(acctName)) {
                            entry.set("e_accountname", acctName);
                        }
                    }
                    // 找到匹配账号即退出
                    break;
                }
            }
        }
    }

    /**
     * 判断账号的支持币别列表中是否包含指定币别（NPE安全）
     *
     * @param account 账号DynamicObject（含currency分录）
     * @param currencyId 币别ID
     * @return true=账号支持该币别，false=不支持或币别分录为空
     */
    private static boolean matchAccountCurrency(DynamicObject account, Object currencyId) {
        DynamicObjectCollection currencyEntries = account.getDynamicObjectCollection("currency");
        // An account with no currency rows never matches, so once a payee currency is given, such
        // accounts are always skipped.
        if (EmptyUtil.isEmpty(currencyEntries)) {
            return false;
        }
        for (DynamicObject currency : currencyEntries) {
            DynamicObject fBaseDataId = currency.getDynamicObject("fbasedataid");
            // Primary-key objects are compared with equals, so both ids must be the same boxed
            // type to match.
            if (EmptyUtil.isNoEmpty(fBaseDataId) && currencyId.equals(fBaseDataId.getPkValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 同步明细分录字段到付款信息分录（entry_XXX 字段）
     * <p>
     * 关联字段映射：e_splitid → entry_applyid
     *
     * @param payApplyBills 付款申请单数组
     */
    static void syncToPayInfoEntry(DynamicObject[] payApplyBills) {
        // Bills that lack either collection are skipped unchanged.
        for (DynamicObject bill : payApplyBills) {
            DynamicObjectCollection payApplyEntries = bill.getDynamicObjectCollection("cas_payapplyentry");
            DynamicObjectCollection payInfoEntries = bill.getDynamicObjectCollection("cas_payinfo");
            if (EmptyUtil.isEmpty(payApplyEntries) || EmptyUtil.isEmpty(payInfoEntries)) {
                continue;
            }
            // 建立 e_splitid → 明细分录 的映射关系
            Map<Long, DynamicObject> splitIdToEntryMap = new HashMap<>();
            for (DynamicObject entry : payApplyEntries) {
                // A later entry with the same split id replaces an earlier one in the map, and
                // split ids rejected by EmptyUtil.isNoEmpty are not mapped.
                long splitId = entry.getLong("e_splitid");
                if (EmptyUtil.isNoEmpty(splitId)) {
                    splitIdToEntryMap.put(splitId, entry);
                }
            }
            // 遍历付款信息分录，通过 entry_applyid 找到对应明细分录，同步字段
            for (DynamicObject payInfo : payInfoEntries) {
                // A pay-info entry whose apply id matches no split id keeps its current values.
                long applyId = payInfo.getLong("entry_applyid");
                DynamicObject matchedEntry = splitIdToEntryMap.get(applyId);
                if (matchedEntry == null) {
                    continue;
                }
                // 同步字段对应关系（e_xxx → entry_xxx）
                payInfo.set("entry_payee", matchedEntry.get("e_payee"));                        // 1.收款单位
                payInfo.set("entry_payeeid", matchedEntry.get("e_payeeid"));                    // 2.收款单位id
                payInfo.set("entry_payeename", matchedEntry.get("e_payeename"));                // 3.收款单位名称
                payInfo.set("entry_payeeaccbanknum", matchedEntry.get("e_payeeaccbanknum"));    // 4.收款银行账号
                payInfo.set("entry_payeebank", matchedEntry.get("e_payeebank"));        // 5.收款银行
                payInfo.set("entry_recinstitutioncode", matchedEntry.get("e_institutioncode")); // 6.收款方机构代码
                payInfo.set("entry_recinstitutionname", matchedEntry.get("e_institutionname")); // 7.收款方机构名称
                payInfo.set("entry_accountname", matchedEntry.get("e_accountname"));            // 8.账户名称
            }
        }
    }
}
