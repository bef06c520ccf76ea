/*
 * Reads and updates the per-organization cas_cashmgtinit record, which holds an organization's
 * finish-init flag, start and current periods, period type, standard currency and exchange-rate
 * table. Initialization checks come in single-id, id-set and loaded-object forms. The isInitEnable
 * overloads choose between the stored isfinishinit flag and the mere presence of a start period,
 * depending on ExtendConfigHelper.isInitOnlySet(). Single-org lookups either return null when no
 * record exists or, through getDyObjFromSysStatusCtrolByOrgId, throw a KDBizException carrying the
 * not-initialized message. Batch loaders key their results by organization id and usually keep the
 * first record when an organization appears twice. moveToNextPeriod and moveToPrevPeriod load the
 * record, replace currentperiod and save it at once.
 */
package kd.fi.cas.helper;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.cas.util.EmptyUtil;
import kd.sdk.annotation.SdkDeprecated;

public class SystemStatusCtrolHelper {

    /**
     * Used only to log the not-initialized message just before it is thrown as a KDBizException.
     */
    private static final Log logger = LogFactory.getLog(SystemStatusCtrolHelper.class);

    /**
     * Batch init check. When isInitOnlySet() is true, an org counts as initialized once its record
     * has a start period; otherwise the stored isfinishinit flag decides. Orgs without a record
     * are absent from the returned map, and a null or empty set gives an empty map.
     */
    public static Map<Long,Boolean> isInitEnable(Set<Long> orgIds){
        if(ExtendConfigHelper.isInitOnlySet()){
            return isFinishInitSetting(orgIds);
        }else{
            return isFinishInit(orgIds);
        }
    }

    /**
     * Single-org form with the same switch. An org with no cas_cashmgtinit record yields false
     * under either rule.
     */
    public static boolean isInitEnable(long orgId){
        if(ExtendConfigHelper.isInitOnlySet()){
            return isFinishInitSetting(orgId);
        }else{
            return isFinishInit(orgId);
        }
    }

    /**
     * Applies the same switch to an already loaded record. A null record yields false in both
     * branches, and the start-period rule needs startperiod to be among the loaded fields.
     */
    public static boolean isInitEnable(DynamicObject systemStatusCtrol){
        if(ExtendConfigHelper.isInitOnlySet()){
            return isFinishInitSetting(systemStatusCtrol);
        }else{
            return isFinishInit(systemStatusCtrol);
        }
    }

    /**
     * Puts the given organization name in place of %s in the localized not-initialized message.
     */
    public static String getNotInitMsg(String orgName){
        return String.format(ResManager.loadKDString("%s未初始化，请先完成出纳/资金结算初始化。","SystemStatusCtrolHelper_1","fi-cas-common"), orgName);
    }
    public static String getNotInitMsg(long orgId){
        // Loads only the bos_org name through the cache and takes its localized value via
        // CasHelper.getLocalValue before formatting the same message as the String overload.
        DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org", "name");
        return String.format(ResManager.loadKDString("%s未初始化，请先完成出纳/资金结算初始化。","SystemStatusCtrolHelper_1","fi-cas-common"), CasHelper.getLocalValue(org, "name"));
    }

    /**
     * 判断系统组织状态控制是否完成初始化
     *
     * @param orgId 组织id
     * @return Y-是 N-否
     */
    public static boolean isFinishInit(long orgId) {
        // Wraps the id in a one-element set so the batch query does the work.
        Set<Long> orgIds = new HashSet<>(4);
        orgIds.add(orgId);
        Map<Long, Boolean> result = isFinishInit(orgIds);
        // A missing key, meaning the org has no record, maps to false instead of being unboxed
        // from null.
        return result.get(orgId) == null ? false : result.get(orgId);
    }

    /**
     *
     * 判断系统状态控制是否已初始化
     *
     * @param orgIds 组织ids
     * @return Y-是 N-否
     */
    public static Map<Long, Boolean> isFinishInit(Set<Long> orgIds) {
        // Null or empty input returns an empty mutable map before any query is built.
        if (orgIds == null || orgIds.size() <= 0) {
            return new HashMap<>();
        }
        Map<Long, Boolean> result = new HashMap<>(orgIds.size());
        QFilter[] filters = new QFilter[]{new QFilter("org", "in", orgIds)};
        // Try-with-resources closes the DataSet even when reading a row throws.
        try(final DataSet ds = QueryServiceHelper.queryDataSet("isFinishInitSetting",
                "cas_cashmgtinit",
                "id,org.id,isfinishinit", filters, null)){
            while (ds.hasNext()) {
                Row row = ds.next();
                Long orgId = row.getLong("org.id");
                // Rows whose org id EmptyUtil.isNoEmpty rejects are skipped. If several records
                // share an org, put overwrites, so the last row read wins.
                if (EmptyUtil.isNoEmpty(orgId)) {
                    result.put(orgId, row.getBoolean("isfinishinit"));
                }
            }
        }
        return result;
    }

    /**
     * 判断系统组织状态控制是否完成初始化设置
     *
     * @param orgId 组织id
     * @return Y-是 N-否
     */
    public static boolean isFinishInitSetting(long orgId) {
        // Same single-id wrapping as isFinishInit(long). A missing entry becomes false.
        Set<Long> orgIds = new HashSet<>(4);
        orgIds.add(orgId);
        Map<Long, Boolean> result = isFinishInitSetting(orgIds);
        return result.get(orgId) == null ? false : result.get(orgId);
    }

    /**
     *
     * 判断系统状态控制是否已完成初始化设置（已设置启用期间）
     *
     * @param orgIds 组织ids
     * @return Y-是 N-否
     */
    public static Map<Long, Boolean> isFinishInitSetting(Set<Long> orgIds) {
        if (orgIds == null || orgIds.size() <= 0) {
            return new HashMap<>();
        }
        Map<Long, Boolean> result = new HashMap<>(orgIds.size());
        QFilter[] filters = new QFilter[]{new QFilter("org", "in", orgIds)};
        try(final DataSet ds = QueryServiceHelper.queryDataSet("isFinishInitSetting",
                "cas_cashmgtinit",
                "id,org.id,startperiod.id", filters, null)){
            while (ds.hasNext()) {
                Row row = ds.next();
                Long orgId = row.getLong("org.id");
                // Only the start period's id is read, so no period object is loaded.
                Long startPeriodId = row.getLong("startperiod.id");
                if (EmptyUtil.isNoEmpty(orgId)) {
                    // The stored value is whether the start period id passes EmptyUtil.isNoEmpty.
                    // A record without a start period therefore still appears in the map, mapped
                    // to false.
                    result.put(orgId, EmptyUtil.isNoEmpty(startPeriodId));
                }
            }
        }
        return result;
    }

    /**
     * 判断对象是否已初始化
     *
     * @return Y-是 N-否
     */
    public static boolean isFinishInit(DynamicObject systemStatusCtrol) {
        // Null stands for "no record found" and is treated as not initialized.
        if(systemStatusCtrol == null){
            return false;
        }
        return systemStatusCtrol.getBoolean("isfinishinit");
    }

    /**
     * 判断对象是否已初始化设置
     *
     * @return Y-是 N-否
     */
    public static boolean isFinishInitSetting(DynamicObject systemStatusCtrol) {
        if(systemStatusCtrol == null){
            return false;
        }
        // Any non-null startperiod reference counts as initialized; nothing inside the period is
        // checked.
        if(systemStatusCtrol.getDynamicObject("startperiod") != null){
            return true;
        }
        return false;
    }

    /**
     * 获取指定组织列表数据, 设置了系统状态控制的组织
     * @param orgIdList 组织id列表
     * @param limit  查询条数
     */
    public static Set<Object> getSystemStatusControlSet(Set<Long> orgIdList, int limit){
        // The limit caps the number of rows the query returns. Collecting into a set merges
        // duplicate orgs, so the result may hold fewer ids than the limit.
        QFilter[] filters = {new QFilter("org", "in", orgIdList)};
        return QueryServiceHelper.query("cas_cashmgtinit","org", filters, null, limit)
                .stream().map(t -> t.getLong("org")).collect(Collectors.toSet());
    }

    /**
     * 获取当前会计期间
     * @param orgId 组织id
     * @return DynamicObject 会计期间动态对象
     */
    public static DynamicObject getCurrentPeriod(long orgId) {
        QFilter[] filters = {new QFilter("org", "=", orgId)};
        // The start period is loaded together with the current period, so the fallback below needs
        // no second query. No matching record gives null.
        DynamicObject systemStatusCtrol = BusinessDataServiceHelper.loadSingle("cas_cashmgtinit", "id,currentperiod,startperiod", filters);
        if (systemStatusCtrol == null) {
            return null;
        }
        DynamicObject currentperiod = systemStatusCtrol.getDynamicObject("currentperiod");
        // Under the start-period rule an org may be initialized with only a start period, so a
        // missing current period falls back to the start period. Otherwise a null current period
        // is returned as it is.
        if(ExtendConfigHelper.isInitOnlySet() && currentperiod == null){
            currentperiod = systemStatusCtrol.getDynamicObject("startperiod");
        }
        return currentperiod;
    }

    /** 
     * 功能描述: 批量获取组织的系统状态控制（含当前期间、启用期间）
     *
     * @param: [orgIdS 组织]
     * @return: java.util.Map<java.lang.Long,kd.bos.dataentity.entity.DynamicObject>
     */
    public static Map<Long, DynamicObject> getCurrentPeriod(Set<Long> orgIdS) {
        QFilter[] filters = {new QFilter("org", "in", orgIdS)};
        // Only the ids and begin dates of both periods are loaded, along with the org id used as
        // the key.
        DynamicObject[] systemStatusCtrArr = BusinessDataServiceHelper.load("cas_cashmgtinit",
                "id,org.id,currentperiod.id,currentperiod.beginDate,startperiod.id,startperiod.beginDate", filters);
        // On a duplicate org id the merge function keeps the first record. Orgs without a record
        // are simply absent.
        return Arrays.stream(systemStatusCtrArr).collect(Collectors.toMap(item->item.getLong("org.id"), Function.identity(),(k1,k2)->k1));
    }

    /**
     * 获取期间类型
     * @param orgId 组织id
     * @return DynamicObject 期间类型动态对象
     */
    public static DynamicObject getPeriodType(long orgId) {
        QFilter[] filters = {new QFilter("org", "=", orgId)};
        // Returns null instead of throwing when the org has no record, unlike getStartPeriod and
        // getStandardCurrency.
        DynamicObject systemStatusCtrol = BusinessDataServiceHelper.loadSingle("cas_cashmgtinit", "id,periodtype", filters);
        return systemStatusCtrol == null ? null : systemStatusCtrol.getDynamicObject("periodtype");
    }

    /**
     * 获取启用期间
     * @param orgId 组织id
     * @return DynamicObject 期间动态对象
     */
    public static DynamicObject getStartPeriod(long orgId) {
        // Throws KDBizException with the not-initialized message when the org has no record or no
        // start period.
        return getDyObjFromSysStatusCtrolByOrgId(orgId, "startperiod");
    }

    /**
     * 获取本位币
     * @param orgId 组织id
     * @return DynamicObject 本位币动态对象
     */
    public static DynamicObject getStandardCurrency(long orgId) {
        // Same throwing lookup as getStartPeriod, applied to standardcurrency.
        return getDyObjFromSysStatusCtrolByOrgId(orgId, "standardcurrency");
    }

    /**
     * 获取汇率表
     * @param orgId 组织id
     * @return DynamicObject 汇率表动态对象
     */
    @SdkDeprecated
    public static DynamicObject getExrateTable(long orgId) {
        return getDyObjFromSysStatusCtrolByOrgId(orgId, "exratetable");
    }

    /**
     * 根据组织查询动态对象
     * @param orgId 组织id
     * @param objTag 动态对象要属性
     * @return DynamicObject 动态对象
     */
    private static DynamicObject getDyObjFromSysStatusCtrolByOrgId(long orgId, String objTag) {
        QFilter[] filters = {new QFilter("org", "=", orgId)};
        // One field list serves all three tags the callers pass (startperiod, standardcurrency,
        // exratetable), so each caller runs the same query.
        DynamicObject systemStatusCtrol = BusinessDataServiceHelper.loadSingle("cas_cashmgtinit", "id,startperiod,standardcurrency,exratetable", filters);
        // A missing record and an empty property are treated alike. The message is logged at info
        // level and then thrown, so callers never receive null from this method.
        if(systemStatusCtrol == null || systemStatusCtrol.getDynamicObject(objTag) == null){
            String msg = getNotInitMsg(orgId);
            logger.info(msg);
            throw new KDBizException(msg);
        }
        return systemStatusCtrol.getDynamicObject(objTag);
    }

    /**
     * @Description:获取本位币根据组织
     * @Param: orgIds 组织ids
     * @return: 组织id到本位币的映射
     */
    public static Map<Long, DynamicObject> getStandardCurrencyByOrgIds(Set<Long> orgIds){
        QFilter[] filters={
                new QFilter("org", "in",orgIds)
        };
        // The org is loaded as a reference so its id can be read below.
        DynamicObject[] cashInits = BusinessDataServiceHelper.load("cas_cashmgtinit", "id,org.id,standardcurrency", filters);
        Map<Long,DynamicObject> result=new HashMap<>(16);
        // Records whose standardcurrency is empty are left out, so only orgs with a currency
        // appear. A later record for the same org overwrites an earlier one.
        for(DynamicObject cashInit:cashInits){
            DynamicObject org = cashInit.getDynamicObject("org");
            Long orgId = org.getLong("id");
            DynamicObject standardCurrency  = cashInit.getDynamicObject("standardcurrency");
            if(standardCurrency != null){
                result.put(orgId, standardCurrency);
            }
        }

        return result;
    }

    /**
     * 获取汇率表根据组织
     * @param orgIds 组织ids
     * @return Map<Long,DynamicObject> 组织id到汇率表的映射
     */
    @SdkDeprecated
    public static Map<Long, DynamicObject> getExrateTable(Set<Long> orgIds) {
        // Null or empty input returns an empty map without a query.
        if(CasHelper.isEmpty(orgIds)){
            return new HashMap<>(0);
        }
        // The "is not null" filter already drops records without a table at query level. The
        // in-memory checks below repeat this test on the loaded objects.
        QFilter[] qFilters={
                new QFilter("org","in",orgIds),
                new QFilter("exratetable","is not null", null)
        };
        DynamicObject[] list = BusinessDataServiceHelper.load("cas_cashmgtinit", "org,exratetable", qFilters);
        if(EmptyUtil.isNoEmpty(list) && Arrays.stream(list).anyMatch(d -> d.getDynamicObject("exratetable") != null)){
            return Arrays.stream(list).filter(d -> d.getDynamicObject("exratetable") != null)
                    .collect(Collectors.toMap(d -> d.getDynamicObject("org").getLong("id"), d -> d.getDynamicObject("exratetable"), (k1, k2) -> k1));
        }else{
            return new HashMap<>(0);
        }
    }

    /**
     * 根据组织查询【系统组织状态控制表】
     * @param orgId 组织id
     * @return DynamicObject【系统组织状态控制表】
     */
    @SdkDeprecated
    public static DynamicObject getSystemStatusCtrol(long orgId) {
        QFilter[] filters = {new QFilter("org", "=", orgId)};
        // Loads the full record through the cache, since no field list is given.
        return BusinessDataServiceHelper.loadSingleFromCache("cas_cashmgtinit", filters);
    }

    /**
     * 根据组织查询【系统组织状态控制表】
     * @param orgIds 组织 ids
     * @return Map<String,DynamicObject>【系统组织状态控制表】
     */
    @SdkDeprecated
    public static Map<String, DynamicObject> getSystemStatusCtrol(Set<Long> orgIds) {
        QFilter[] filters = {new QFilter("org", "in", orgIds)};
        // Loads all matching records through the cache, keyed internally by record; only the
        // values are used.
        Collection<DynamicObject> values = BusinessDataServiceHelper.loadFromCache("cas_cashmgtinit", filters).values();
        Map<String, DynamicObject> orgMap = new HashMap<>();
        for (DynamicObject data : values) {
            // Unlike the other batch loaders, this map is keyed by the org id as a String.
            String orgId = data.getString("org.id");
            // The first record seen for each org is kept; later duplicates are ignored.
            if (!orgMap.containsKey(orgId)) {
                orgMap.put(orgId, data);
            }
        }
        return orgMap;
    }

    /**
     * 通过组织获取出纳初始化
     * @param orgId 组织id
     */
    public static DynamicObject loadCashMgtInit(long orgId){
        QFilter[] filters = {new QFilter("org", "=", orgId)};
        // Loads the fields that moveToNextPeriod and moveToPrevPeriod read and rewrite, plus the
        // finish-init flag.
        return BusinessDataServiceHelper.loadSingle("cas_cashmgtinit", "id,org.id,isfinishinit,startperiod,currentperiod", filters);
    }

    /**
     * 批量通过组织获取出纳初始化
     * @param orgIds 组织ids
     */
    public static Map<Long,DynamicObject> loadCashMgtInit(Set<Long> orgIds){
        QFilter[] filters = {new QFilter("org", "in", orgIds)};
        DynamicObject[] cashMgtInit = BusinessDataServiceHelper.load("cas_cashmgtinit", "id,org.id,isfinishinit,startperiod,currentperiod", filters);
        // When two records share an org id, the first is kept.
        return Arrays.stream(cashMgtInit).collect(Collectors.toMap(o -> o.getLong("org.id"), Function.identity(), (k1, k2) -> k1));
    }

    /**
     * 将当前期间移动下一期间
     * @param orgId 组织id
     */
    public static DynamicObject moveToNextPeriod(long orgId){
        // Returns null when the org has no record. Otherwise it asks PeriodHelper for the period
        // after the current one (as getCurrentPeriod gives it) that is not an adjustment period.
        DynamicObject cashMgtInit = loadCashMgtInit(orgId);
        if(cashMgtInit == null){
            return null;
        }
        DynamicObject currentPeriod = getCurrentPeriod(orgId);
        DynamicObject nextPeriod = PeriodHelper.getNextPeriodNotAdjustPeriod(currentPeriod.getLong("id"));
        DynamicObjectHelper.setValue(cashMgtInit, "currentperiod", nextPeriod);
        // Saves the single record right away, so the new current period persists before it is
        // returned to the caller.
        SaveServiceHelper.save(new DynamicObject[]{cashMgtInit});
        return nextPeriod;
    }

    /**
     * 将当前期间移动上一期间
     * @param orgId 组织id
     */
    public static DynamicObject moveToPrevPeriod(long orgId){
        // Mirror of moveToNextPeriod: it looks up the preceding non-adjustment period, then stores
        // and saves it as the current period.
        DynamicObject cashMgtInit = loadCashMgtInit(orgId);
        if(cashMgtInit == null){
            return null;
        }
        DynamicObject currentPeriod = getCurrentPeriod(orgId);
        DynamicObject prevPeriod = PeriodHelper.getPrevPeriodNotAdjustPeriod(currentPeriod.getLong("id"));
        DynamicObjectHelper.setValue(cashMgtInit, "currentperiod", prevPeriod);
        SaveServiceHelper.save(new DynamicObject[]{cashMgtInit});
        return prevPeriod;
    }

    /**
     * Loads only records whose isfinishinit equals "1", keyed by org id with the first record
     * kept. Orgs that are not yet initialized are missing from the map.
     */
    public static Map<Long,DynamicObject> loadFinishInits(Set<Long> orgIds){
        QFilter[] filters = {
                new QFilter("isfinishinit", "=", "1"),
                new QFilter("org", "in", orgIds)
        };
        DynamicObject[] values = BusinessDataServiceHelper.load("cas_cashmgtinit", "id,org.id,currentperiod.id", filters);
        Map<Long, DynamicObject> orgMap = new HashMap<>();
        for (DynamicObject data : values) {
            Long orgId = data.getLong("org.id");
            if (!orgMap.containsKey(orgId)) {
                orgMap.put(orgId, data);
            }
        }
        return orgMap;
    }

    /**
     * 获取在cas_rec_edc中已有记录的组织
     * @param orgIds 组织ids
     */
    public static Set<Long> getExistRecEdcOrgIds(Set<Long> orgIds){
        QFilter[] filters = {
                new QFilter("org", "in", orgIds)
        };
        // orgIds must not be null, since its size sets the initial capacity. The set removes
        // duplicates when an org has several cas_rec_edc records.
        Set<Long> existOrgIds = new HashSet<>(orgIds.size());
        try(final DataSet ds = QueryServiceHelper.queryDataSet("loadRecEdcs", "cas_rec_edc", "id,org.id", filters, null)){
            while (ds.hasNext()) {
                Row row = ds.next();
                existOrgIds.add(row.getLong("org.id"));
            }
        }
        return existOrgIds;
    }
}
