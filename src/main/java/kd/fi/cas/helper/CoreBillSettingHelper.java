/*
 * Loads enabled records of the "cas_corebill_setting" entity from the cache and uses their child
 * entries to move values between a form model and a core-bill lookup. Request entries
 * ("showreqentity") turn head or row fields into lookup parameters, and response entries
 * ("showrepentry") write returned tags back onto fields. Write-back tree entries ("rectreeentry")
 * copy bill and row values into a detail map. A typical flow is loadCoreBillSetting, then
 * filterCoreBillSetting by number, then dealShowF7CustomParams, then setClosedCallBackInfo or
 * setCoreBillInfo. Most methods log and swallow exceptions, so a map filled before the failure is
 * still returned.
 */
package kd.fi.cas.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListFilterParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.fi.cas.enums.BillStatusEnum;
import kd.fi.cas.enums.ClaimCoreBillTypeEnum;
import kd.fi.cas.pojo.WriteOffInvokeConfig;
import kd.fi.cas.util.EmptyUtil;
import kd.sdk.fi.cas.extpoint.corebill.ICoreBillSelectCallBackService;

public class CoreBillSettingHelper {

    private static final Log LOGGER = LogFactory.getLog(CoreBillSettingHelper.class);
    /**
     * Keyed by invoke type; each template lists the setting-record field names that hold the
     * cloud, app id, service and method for that operation. It is filled only in the static block
     * and is never changed afterwards.
     */
    private static final Map<String, WriteOffInvokeConfig> WRITE_OFF_CONFIG;

    static {
        WRITE_OFF_CONFIG = new HashMap<>(16);
        WRITE_OFF_CONFIG.put("verify", new WriteOffInvokeConfig("verify", "wfvcloud",
                "wfvappid", "wfvservicename", "wfvmethodname"));
        WRITE_OFF_CONFIG.put("campOn", new WriteOffInvokeConfig("campOn", "wfocloud",
                "wfoappid", "wfoservicename", "wfomethodname"));
        WRITE_OFF_CONFIG.put("unCampOn", new WriteOffInvokeConfig("unCampOn", "cwfocloud",
                "cwfoappid", "cwfoservicename", "cwfomethodname"));
        WRITE_OFF_CONFIG.put("process", new WriteOffInvokeConfig("process", "wfcloud",
                "wfappid", "wfservicename", "wfmethodname"));
        WRITE_OFF_CONFIG.put("cancelVerify", new WriteOffInvokeConfig("cancelVerify", "cwfvcloud",
                "cwfvappid", "cwfvservicename", "cwfvmethodname"));
        WRITE_OFF_CONFIG.put("cancel", new WriteOffInvokeConfig("cancel", "cwfcloud",
                "cwfappid", "cwfservicename", "cwfmethodname"));
    }

    /**
     * Always requires enable = "1" and a matching biztype. The settle/unsettle flag check applies
     * only when isMultiReceivingType is false: part-receivable requires settle = "1", otherwise
     * unsettle = "1". The list follows the order of the cached map's values.
     */
    public static List<DynamicObject> loadCoreBillSetting(String bizType, boolean isMultiReceivingType, boolean isPartReceivable) {
        QFilter qFilter = new QFilter("enable", "=", "1");
        qFilter.and("biztype", "=", bizType);
        if (!isMultiReceivingType) {
            if (isPartReceivable) {
                qFilter.and("settle", "=", "1");
            } else {
                qFilter.and("unsettle", "=", "1");
            }
        }
        Map<Object, DynamicObject> coreSetting = BusinessDataServiceHelper.loadFromCache("cas_corebill_setting", qFilter.toArray());
        return new ArrayList<>(coreSetting.values());
    }

    /**
     * Duplicate numbers collapse into one set element. An empty input returns a new empty set
     * rather than null.
     */
    public static Set<String> getNumberBySetting(List<DynamicObject> coreBillSettings) {
        if (coreBillSettings.size() > 0) {
            return coreBillSettings.stream().map(s -> s.getString("number")).collect(Collectors.toSet());
        }
        return new HashSet<>(10); // 空set
    }

    /**
     * The merge function keeps the first name when two settings share a number. For example,
     * settings (A, "x") and (A, "y") give {A=x}. No matching settings give an empty map.
     */
    public static Map<String, String> loadCoreBillSettingNumberAndName(String bizType, boolean isMultiReceivingType, boolean isPartReceivable) {
        List<DynamicObject> coreBillSettings = loadCoreBillSetting(bizType, isMultiReceivingType, isPartReceivable);
        if (coreBillSettings.size() > 0) {
            return coreBillSettings.stream().collect(Collectors.toMap(s -> s.getString("number"), s -> s.getString("name"), (p, q) -> p));
        }
        return new HashMap<>(10); // 空map
    }

    /**
     * Appends one item per setting to the caller's list, then de-duplicates the whole list,
     * including items already in it, by value. Because TreeSet keeps the element added first when
     * the comparator finds a tie, values "b","a","b" become "a","b": sorted by value, with the
     * earliest item kept for each value.
     */
    public static void setCoreBillTypeComboItem(String bizType, boolean isMultiReceivingType, boolean isPartReceivable, List<ComboItem> coreComboItem) {
        List<DynamicObject> coreBillSettings = loadCoreBillSetting(bizType, isMultiReceivingType, isPartReceivable);
        if (coreBillSettings.size() > 0) {
            for (DynamicObject coreBillSetting : coreBillSettings) {
                ComboItem comboItem = new ComboItem(new LocaleString(coreBillSetting.getString("name")), coreBillSetting.getString("number"));
                coreComboItem.add(comboItem);
            }
        }
        if (EmptyUtil.isNoEmpty(coreComboItem)) {
            List<ComboItem> distinctCoreComboItem = coreComboItem.stream().collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(ComboItem::getValue))), ArrayList::new));
            coreComboItem.clear();
            coreComboItem.addAll(distinctCoreComboItem);
        }
    }

    /**
     * Returns the first setting whose number equals corebilltype, or null when the list is empty
     * or nothing matches.
     */
    public static DynamicObject filterCoreBillSetting(List<DynamicObject> coreBillSettings, String corebilltype) {
        if (coreBillSettings.size() > 0) {
            return coreBillSettings.stream().filter(s -> corebilltype.equals(s.getString("number"))).findFirst().orElse(null);
        }
        return null;
    }

    /**
     * Builds the parameter map for the core-bill lookup. For each request entry, the value is read
     * from the head or from the current "entryentity" row. A path "a.b" reads base data a and then
     * its property b, and stays null if a is empty. Base-data values are reduced to their primary
     * key. Any other reqsource still puts its tag with a null value. isBatch selects the batch
     * field-path column.
     */
    public static Map<String, Object> dealShowF7CustomParams(DynamicObject coreBillSetting, IDataModel model, boolean isBatch) {
        Map<String, Object> customParam = new HashMap<>(16);
        DynamicObjectCollection showReqEntitys = coreBillSetting.getDynamicObjectCollection("showreqentity");
        try {
            for (DynamicObject showReqEntity : showReqEntitys) {
                String reqSource = showReqEntity.getString("reqsource");
                String reqBillProp = isBatch ? "reqbatchbillfieldprop" : "reqbillfieldprop";
                String reqFieldProp = showReqEntity.getString(reqBillProp);
                Object value = null;
                if ("head".equals(reqSource)) {
                    if (reqFieldProp.contains(".")) {
                        String[] split = reqFieldProp.split("\\.");
                        DynamicObject obj = (DynamicObject) model.getValue(split[0]);
                        if (CasHelper.isNotEmpty(obj)) {
                            value = obj.get(split[1]);
                        }
                    } else {
                        value = model.getValue(reqFieldProp);
                    }
                } else if ("entry".equals(reqSource)) {
                    int currrow = model.getEntryCurrentRowIndex("entryentity");
                    if (reqFieldProp.contains(".")) {
                        String[] split = reqFieldProp.split("\\.");
                        DynamicObject obj = (DynamicObject) model.getValue(split[0], currrow);
                        if (CasHelper.isNotEmpty(obj)) {
                            value = obj.get(split[1]);
                        }
                    } else {
                        value = model.getValue(reqFieldProp, currrow);
                    }
                }
                if (value instanceof DynamicObject) {
                    value = ((DynamicObject) value).getPkValue();
                }
                // A repeated reqparamtag overwrites the earlier value, so the last entry wins.
                customParam.put(showReqEntity.getString("reqparamtag"), value);
            }
            // Response entries with a repqueryfield form a map from query field to tag, which is
            // the shape setExtQueryFieldInfo reads. If two entries share a query field, or a tag
            // is null, Collectors.toMap throws. The catch below then returns the request
            // parameters without EXT_QUERY_FIELD_MAP.
            DynamicObjectCollection showRepEntry = coreBillSetting.getDynamicObjectCollection("showrepentry");
            String repBillProp = isBatch ? "repbatchtag" : "reptag";
            Map<String, String> queryMap = showRepEntry.stream().filter(s -> CasHelper.isNotEmpty(s.getString("repqueryfield")))
                    .collect(Collectors.toMap(s -> s.getString("repqueryfield"), s -> s.getString(repBillProp)));
            if (queryMap.size() > 0) {
                customParam.put("EXT_QUERY_FIELD_MAP", queryMap);
            }
        } catch (Exception e) {
            LOGGER.error("set showF7 params error", e);
        }
        return customParam;
    }

    /**
     * A rowIndex of -1 means head (batch) mode: the repbatchtag column is used and head fields are
     * written. Any other index writes the reptag fields of that row. Only tags that are present in
     * selectedRow are written, so fields the lookup did not return keep their values.
     */
    public static void setClosedCallBackInfo(Map<String, Object> selectedRow, DynamicObject coreBillSetting, IFormView view, IDataModel model, int rowIndex) {
        try {
            String repTagProp = rowIndex == -1 ? "repbatchtag" : "reptag";
            DynamicObjectCollection showRepEntrys = coreBillSetting.getDynamicObjectCollection("showrepentry");
            for (DynamicObject showRepEntry : showRepEntrys) {
                String repTag = showRepEntry.getString(repTagProp);
                if (CasHelper.isNotEmpty(repTag) && selectedRow.containsKey(repTag)) {
                    if (rowIndex == -1) {
                        ViewInputHelper.setValWithoutPropChgEvt(view, model, repTag, selectedRow.get(repTag));
                    } else {
                        ViewInputHelper.setValWithoutPropChgEvt(view, model, repTag, selectedRow.get(repTag), rowIndex);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("setClosedCallBackInfo error", e);
        }
    }

    /**
     * Unlike loadCoreBillSetting, this filters by number set and the writeback flag instead of by
     * biztype.
     */
    public static List<DynamicObject> loadRecWriteBackInfo(Set<String> coreBillTypeSet) {
        QFilter qFilter = new QFilter("enable", "=", "1");
        qFilter.and("number", "in", coreBillTypeSet);
        qFilter.and("writeback", "in", "1");
        Map<Object, DynamicObject> coreSetting = BusinessDataServiceHelper.loadFromCache("cas_corebill_setting", qFilter.toArray());
        return new ArrayList<>(coreSetting.values());
    }

    /**
     * Fills detailMap from each write-back tree entry except those typed "Entries". Level "1"
     * reads from the bill (info), and "a.b" reads base data a and then property b. Level "2" reads
     * from the row, where the first path segment is skipped. For example, "entry.material.number"
     * reads entry.material.number, "entry.seq" gives entrySeq, and "entry.amount" reads amount.
     * Any other level stores null. An exception ends the loop and leaves detailMap partly filled.
     */
    public static void setRecWriteBackInfo(DynamicObject info, DynamicObject entry, Map<String, Object> detailMap, int entrySeq, DynamicObject setting) {
        try {
            DynamicObjectCollection recTreeEntrys = setting.getDynamicObjectCollection("rectreeentry");
            for (DynamicObject recTreeEntry : recTreeEntrys) {
                String recLevel = recTreeEntry.getString("reclevel");
                String recParamType = recTreeEntry.getString("recparamtype");
                if ("Entries".equals(recParamType)) {
                    continue;
                }
                String recObjPropName = recTreeEntry.getString("recobjpropname");
                Object value = null;
                if ("1".equals(recLevel)) {
                    if (recObjPropName.contains(".")) {
                        String[] split = recObjPropName.split("\\.");
                        DynamicObject obj = info.getDynamicObject(split[0]);
                        value = obj.get(split[1]);
                    } else {
                        value = info.get(recObjPropName);
                    }
                } else if ("2".equals(recLevel)) {
                    String[] split = recObjPropName.split("\\.");
                    int length = split.length;
                    if (length == 3) {
                        DynamicObject obj = entry.getDynamicObject(split[1]);
                        value = obj.get(split[2]);
                    } else {
                        if ("seq".equals(split[1])) {
                            value = entrySeq;
                        } else {
                            value = entry.get(split[1]);
                        }
                    }
                }
                detailMap.put(recTreeEntry.getString("recparamtag"), value);
            }
        } catch (Exception e) {
            LOGGER.error("setRecWriteBackInfo error", e);
        }
    }

    /**
     * Calls the service named by the setting's handcloud, handappid number, handservicename and
     * handmethodname, passing showParams as the only argument. It expects a map back whose
     * "isSuccess" is the string "true". Exceptions from the call are not caught here.
     */
    public static void setCoreBillInfo(DynamicObject coreBillSetting, Map<String, Object> showParams,IFormView view, int entryIndex, boolean isBatch) {
        IDataModel model = view.getModel();
        String cloudId = coreBillSetting.getString("handcloud");
        DynamicObject appId = coreBillSetting.getDynamicObject("handappid");
        String serviceName = coreBillSetting.getString("handservicename");
        String methodName = coreBillSetting.getString("handmethodname");
        @SuppressWarnings("unchecked")
        Map<String, Object> result = (Map<String, Object> ) DispatchServiceHelper.invokeBizService(cloudId,
                appId.getString("number"), serviceName, methodName, new Object[]{showParams});
        // An empty result changes nothing on the form.
        if (result.size() > 0) {
            String isSuccess = (String) result.get("isSuccess");
            if (!"true".equals(isSuccess)) {
                // On failure, the entered core bill number is cleared on the head (batch) or on
                // the row at entryIndex, and a tip is shown.
                if (isBatch) {
                    model.setValue("corebillno", null);
                } else {
                    model.setValue("e_corebillno", null, entryIndex);
                }
                String message = ResManager.loadKDString("对应核心单据类型不存在此核心单据号。", "ReceivingBillEdit_14", "fi-cas-formplugin", new Object[0]);
                view.showTipNotification(message);
            } else {
                // On success, each response tag that the result contains is copied to the head
                // field or to the row field at entryIndex.
                DynamicObjectCollection showRepEntrys = coreBillSetting.getDynamicObjectCollection("showrepentry");
                for (DynamicObject showRepEntry : showRepEntrys) {
                    String repProp = isBatch ? "repbatchtag" : "reptag";
                    String repTag = showRepEntry.getString(repProp);
                    if (CasHelper.isNotEmpty(repTag) && result.containsKey(repTag)) {
                        if (isBatch) {
                            model.setValue(repTag, result.get(repTag));
                        } else {
                            model.setValue(repTag, result.get(repTag), entryIndex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Always limits the search to bills in the PAY, REFUND or RENOTE statuses. For the receiving
     * bill and its change form, a true ispartreceivable uses the part-payment filter. Otherwise it
     * matches the cash account when settlementtype is "0", or the bank account or org. A missing
     * ispartreceivable counts as not part-receivable here, but counts as part-receivable in the
     * other branch.
     */
    public static QFilter getCoreBillFilter(Map<String, Object> customParams, String name) {
        QFilter qFilter = new QFilter("billstatus", "in", new Object[]{BillStatusEnum.PAY.getValue(),
                BillStatusEnum.REFUND.getValue(), BillStatusEnum.RENOTE.getValue()});
        Object ispartreceivable = customParams.get("ispartreceivable");
        Object payeracctbank = customParams.get("payeracctbank");
        if ("cas_recbill".equals(name) || "cas_recbill_change".equals(name)) {
            if (ispartreceivable != null && (Boolean) ispartreceivable) {
                // 收款类型代码：是否分阶段付款，是
                setIsPartReceivableCommonFilter(qFilter, customParams);
            } else {
                boolean isNullAcc = true;  // 如果账号为空，则查询付款账户为空的数据。
                String settlementtype = (String) customParams.get("settlementtype");
                if ("0".equals(settlementtype)) {
                    Object payeracctcash = customParams.get("payeracctcash");
                    if (payeracctcash != null) {
                        qFilter.and("payeracctcash", "=", payeracctcash);
                        isNullAcc = false;
                    }
                } else {
                    if (payeracctbank != null) {
                        QFilter accountOrOrgFilter = new QFilter("payeracctbank", "=", payeracctbank).or("org", "=", customParams.get("orgid"));
                        qFilter.and(accountOrOrgFilter);
                        isNullAcc = false;
                    }
                }
                // When the relevant account is absent, only bills with both payer accounts empty
                // match. For example, settlementtype "0" with no payeracctcash adds payeracctcash
                // = null and payeracctbank = null.
                if (isNullAcc) {
                    qFilter.and("payeracctcash", "=", null).and(new QFilter("payeracctbank", "=", null));
                }
                setUnPartReceivableCommonFilter(qFilter, customParams);
            }
        } else {
            // 判断业务类型及收款类型
            String businessType = (String) customParams.get("businesstype");
            // A null or true flag adds the part-payment filter only for business types "recticket"
            // and "rec"; other types keep just the status filter. Only an explicit false applies
            // the bank-or-org filter and the non-part filter.
            if (ispartreceivable == null || (Boolean) ispartreceivable) {
                if (Arrays.asList("recticket", "rec").contains(businessType)) {
                    // 是否分阶段付款，是
                    setIsPartReceivableCommonFilter(qFilter, customParams);
                }
            } else {
                QFilter accountOrOrgFilter = new QFilter("payeracctbank", "=", payeracctbank).or("org", "=", customParams.get("orgid"));
                qFilter.and(accountOrOrgFilter);
                setUnPartReceivableCommonFilter(qFilter, customParams);
            }
        }
        return qFilter;
    }

    /**
     * Requires a part-payment type, a matching currency and entry settle org, the bank account or
     * org, and a remaining refund amount that is not zero.
     */
    private static void setIsPartReceivableCommonFilter(QFilter qFilter, Map<String, Object> customParams) {
        qFilter.and("paymenttype.ispartpayment", "=", "1");
        qFilter.and("dpcurrency", "=", customParams.get("currencyid"));
        qFilter.and("entry.settleorg", "=", customParams.get("settleorg"));
        QFilter accountOrOrgFilter = new QFilter("payeracctbank", "=", customParams.get("payeracctbank")).or("org", "=", customParams.get("orgid"));
        qFilter.and(accountOrOrgFilter);
        qFilter.and("totalremainrefundamt", "!=", BigDecimal.ZERO);

    }

    /**
     * Payment type "other" matches the payee by the payeename text; any other type matches by
     * payee. Both also require the currency and a remaining refund amount that is not zero.
     */
    private static void setUnPartReceivableCommonFilter(QFilter qFilter, Map<String, Object> customParams) {
        String payerType = (String) customParams.get("paymenttype");
        if ("other".equals(payerType)) {
            qFilter.and("payeename", "=", customParams.get("payeename"));
        } else {
            qFilter.and("payee", "=", customParams.get("payee"));
        }
        qFilter.and("dpcurrency", "=", customParams.get("currencyid"));
        qFilter.and("totalremainrefundamt", "!=", BigDecimal.ZERO);
    }


    /**
     * Copies info values into map under the tags from extQueryFieldMap. A plain key is always
     * copied. For a dotted key, the first segment is looked up in the "cas_paybill" metadata, and
     * the value is copied only if that segment is an entry property when isHead is false, or a
     * base-data property when isHead is true. A null or empty map does nothing.
     */
    public static void setExtQueryFieldInfo(Map<String, Object> map, Map<String, String> extQueryFieldMap, DynamicObject info, boolean isHead) {
        try {
            if (extQueryFieldMap != null && extQueryFieldMap.size() > 0) {
                for (Map.Entry<String, String> entry : extQueryFieldMap.entrySet()) {
                    String entryKey = entry.getKey();
                    if (entryKey.contains(".")) {
                        String[] split = entryKey.split("\\.");
                        MainEntityType type = EntityMetadataCache.getDataEntityType("cas_paybill");
                        DataEntityPropertyCollection propertyColl = type.getProperties();
                        IDataEntityProperty property = propertyColl.get(split[0]);
                        if (!isHead && property instanceof EntryProp || isHead && property instanceof BasedataProp) {
                            map.put(entry.getValue(), info.get(entryKey));
                        }
                    } else {
                        map.put(entry.getValue(), info.get(entryKey));
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("setExtQueryFieldInfo error", e);
        }
    }
    
    /**
     * Returns enabled settings of one biztype, keyed by number. When numbers repeat, the first
     * setting is kept.
     */
    public static Map<String,DynamicObject> getCoreBillSetting(String bizType, Set<String> billType) {
        QFilter[] filters = new QFilter[] {new QFilter("biztype", "=", bizType),
            new QFilter("number", "in", billType), 
            new QFilter("enable", "=", "1")};
       return BusinessDataServiceHelper.loadFromCache("cas_corebill_setting",
                filters).values().stream()
            .collect(Collectors.toMap(t -> t.getString("number"),Function.identity(),(p,q) -> p));
    };

    /**
     * Works on copy() of the shared template rather than the entry itself, and binds the setting
     * record to that copy. The invoke type must be one of the six keys registered above.
     */
    public static WriteOffInvokeConfig getInvokeConfig(DynamicObject config, String invokeType) {
        WriteOffInvokeConfig invokeConfig = WRITE_OFF_CONFIG.get(invokeType).copy();
        invokeConfig.setDataConfig(config);
        return invokeConfig;
    }

    /**
     * 调用分录选中核心单据后返回接口
     * @param entryEntityKey 分录标识
     * @param currentRowIndex 起始分录行号
     * @param size 此次选中的核心单据数量
     * @param model 数据模型
     * @param view 视图
     */
    public static void callSelectCoreBillBackExtPoint(String entryEntityKey, int currentRowIndex, int size, IDataModel model, IFormView view) {
        // Takes the rows just filled for the selected core bills. endIndex is clamped to the entry
        // count, so currentRowIndex 3 with size 5 on 6 rows passes rows 3 to 5. The rows are
        // copied into a new list, so the sub-list view over the entry collection is not handed
        // out.
        DynamicObjectCollection entryEntity = model.getEntryEntity(entryEntityKey);
        int endIndex = Math.min(currentRowIndex + size, entryEntity.size());
        List<DynamicObject> entries = new ArrayList<>(entryEntity.subList(currentRowIndex, endIndex));
        PluginProxy<ICoreBillSelectCallBackService> pluginProxy = PluginProxy.create(ICoreBillSelectCallBackService.class, "kd.sdk.fi.cas.extpoint.corebill.ICoreBillSelectCallBackService");
        // Passes the rows to ICoreBillSelectCallBackService extensions through callReplace; the
        // lambda returns null because no result is used.
        pluginProxy.callReplace(service -> {
            service.selectedCoreBillCallBack(entryEntityKey, entries, model, view);
            return null;
        });
    }

    /**
     * 设置核心单据查询的选择实体
     *
     * @param corebilltype 核心单据类型
     * @param lfp 列表过滤参数
     */
    public static void setCoreBillSelectEntity(String corebilltype, ListFilterParameter lfp) {
        // Points the list at the entry entity whose rows can be selected for each core bill type.
        // Unrecognised types leave lfp unchanged.
        if (ClaimCoreBillTypeEnum.SALCONTRACT.getValue().equals(corebilltype)) {
            lfp.setSelectEntity("payentry");
        } else if (ClaimCoreBillTypeEnum.SALORDER.getValue().equals(corebilltype)) {
            lfp.setSelectEntity("recplanentry");
        } else if (ClaimCoreBillTypeEnum.FINARBILL.getValue().equals(corebilltype)) {
            lfp.setSelectEntity("entry");
        } else if ("ar_finarbill_planlayout".equals(corebilltype)) {
            lfp.setSelectEntity("planentity");
        } else if (ClaimCoreBillTypeEnum.CAS_AGENT_PAY_BILL.getValue().equals(corebilltype)) {
            lfp.setSelectEntity("entry");
        }
    }
}
