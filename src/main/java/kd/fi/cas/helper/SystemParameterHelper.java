/*
 * Reads and writes application parameters per organisation through SystemParamServiceHelper,
 * mostly from its cache. A single-org reader builds an AppParam from an app id constant, a view
 * type, the org id and account book 0. It then hands the raw value to a small converter
 * (getBoolean, getInteger, getComboxs or a cs105 value check), which supplies the default for
 * null. The batch readers return maps keyed by org id as a string, and several of them flatten
 * each org's parameter map down to a single key. Constants name the parameter keys and app ids;
 * nothing is kept between calls.
 */
package kd.fi.cas.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppCustomParam;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 获取系统参数的公共方法
 *
 */
public class SystemParameterHelper {


    /**
     * Parameter keys meant to be passed as the key argument to the readers below. Inside this
     * class only TM018 and CS105 are used by name; cs099, cs1051 and changereate appear as
     * literals.
     */
    public static final String CS001 = "cs001";
    public static final String CS002 = "cs002";
    public static final String TM018 = "tm018";
    // 是否启用CAS首次到款货币兑换服务
    public static final String CS088 = "cs088";
    // 是否启用CAS付款货币兑换服务
    public static final String CS089 = "cs089";
    // 是否启用CAS收款货币兑换服务
    public static final String CS090 = "cs090";
    // 是否启用CAS手工日记账货币兑换服务
    public static final String CS091 = "cs091";
    // cas账簿日记账单据类型设定
    public static final String CS105 = "cs105";
    public static final String CS122 = "cs122";
    public static final String CS123 = "cs123";
    public static final String CS1047 = "cs1047";
    public static final String CS1049 = "cs1049";
    public static final String PSD001 = "psd001";
    public static final String ISPAYCHARGEBACKRETAIN = "ispaychargebackretain";
    public static final String BOOK_DATE_AS_PAY = "bookdateaspay";

    /**
     * Values of the tm018 parameter. TM018_BIZ is also what the tm018 readers return when the
     * value is unset or cannot be read.
     */
    public static final int TM018_BIZ = 0;
    public static final int TM018_BANK = 1;


    /**
     * View type placed in the AppParam of the CAS, AM and CDM readers. getCASParamByOrgIds sets
     * only the app id, and getBaseDataParameter uses its own view type.
     */
    public static final String viewType = "08";
    /**
     * App id used by setParameter and by most readers unless a caller passes another appId.
     */
    public static final String CAS_APP_ID = "d2bb1733000000ac";

    public static final String AM_APP_ID = "/LSWD74E9D/Q";

    public static final String BD_BASE_DATA_APP_ID = "0efa1992000000ac";
    public static final String CDM_APP_ID = "0=GV6L3QZ3D+";
    
    public static final String CLOUD_ID_FIN = "83bfebc8000002ac";//费用云化；
    
    /**
     * 付款单控制是否收款方必须唯一
     */
    public static final String PAYER_NOT_UNIQUE = "payernotcliam";
    public static final String PAYEE_NOT_UNIQUE = "payeenotunique";

    /**
     * 设置CAS系统参数
     *
     * @param orgId
     * @param paramKey
     * @param value
     */
    public static void setParameter(long orgId, String paramKey, Object value) {
        // A one-entry map, so only paramKey is passed to the save, under viewType and account book
        // 0.
        Map<String, Object> params = new HashMap<>(1);
        params.put(paramKey, value);
        SystemParamServiceHelper.saveAppParameter(CAS_APP_ID, viewType, orgId,
                0L, params);
    }


    /**
     * 单值-CAS：功能-布尔值
     *
     * @param orgId
     * @param key
     * @return
     */
    @SdkDeprecated
    public static boolean getParameterBoolean(long orgId, String key) {
        // Converted by getBoolean, so a missing value reads as false.
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(
                new AppParam(CAS_APP_ID, viewType, orgId,
                        0L),
                key);
        return getBoolean(value);
    }

    /**
     * 单值-CAS： 功能-整形
     *
     * @param orgId
     * @param key
     * @return
     */
    public static int getParameterInteger(long orgId, String key) {
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(
                new AppParam(CAS_APP_ID, viewType, orgId,
                        0L),
                key);
        return getInteger(value);
    }

    public static int getInteger(Object value) {
        // Null gives 0. Any other value is parsed from its toString, so "3" gives 3 and a
        // non-numeric value throws NumberFormatException.
        if (value == null) {
            return 0;
        }
        return Integer.parseInt(value.toString());
    }

    /**
     * 是否启用业务单据提交后锁定（false:不锁定）, 默认为锁定
     *
     * @param paramData 系统参数
     * @return
     */
    public static boolean isBizBillCommitBe(Map<String, Object> paramData) {
        // A null map and a blank tm018 both count as true, matching the TM018_BIZ default of
        // getTm018. A value of "1" compares unequal to TM018_BIZ and yields false.
        if (paramData == null) {
            return true;
        }
        Object tm018Param = paramData.get(TM018);
        if (tm018Param == null || StringUtils.isBlank(tm018Param.toString())) {
            return true;
        }
        return Integer.parseInt(tm018Param.toString()) == TM018_BIZ;
    }

    /**
     * 业务单据提交后锁定（false:不锁定）
     *
     * @param orgId
     * @return
     */
    public static boolean isBizBillCommitBe(long orgId) {
        // Inherits getTm018's fallback, so a missing or unreadable value makes this true.
        return getTm018(orgId) == TM018_BIZ;
    }

    /**
     * Tm018 业务单据提交后锁定（false:不锁定）
     *
     * @param orgId
     * @return
     */
    public static int getTm018(long orgId) {
        // Any exception from the load or the parse falls back to 0 (TM018_BIZ), so callers never
        // see an exception from this method.
        try {
            Object tm018 = SystemParamServiceHelper.loadAppParameterFromCache(
                    new AppParam(CAS_APP_ID, viewType, orgId,
                            0L),
                    TM018);
            if (tm018 == null || StringUtils.isBlank(tm018.toString())) {
                return TM018_BIZ;
            }
            return Integer.parseInt(tm018.toString());
        } catch (Exception e) {
            return TM018_BIZ;
        }
    }
    /**
     * int Tm018 业务单据提交后锁定（false:不锁定）, 默认值为0 : TM018_BIZ
     *
     * @param orgIdList
     * @return
     */
    public static Map<String, Integer> getBatchTm018(List<Long> orgIdList) {
        Map<String, Map<String, Object>> params = getSystemParamsByOrgIds(orgIdList);
        Map<String, Integer> result = new HashMap<>(params.size());
        // Produces one result entry per org key returned by the loader. A null per-org map or a
        // blank tm018 maps to TM018_BIZ, while a non-numeric value throws, because nothing here
        // catches it as getTm018 does.
        for (Map.Entry<String, Map<String, Object>> entry : params.entrySet()) {
            Map<String, Object> paramData = entry.getValue();
            Object tm018 = paramData == null ? null : paramData.get(TM018);
            if (tm018 == null || StringUtils.isBlank(tm018.toString())) {
                result.put(entry.getKey(), TM018_BIZ);
            } else {
                result.put(entry.getKey(), Integer.parseInt(tm018.toString()));
            }
        }
        return result;
    }

    /**
     * 判断当前是否只启用单据账簿日记账
     *
     * @param orgId
     * @return
     */
    public static boolean isBillBookJournal(long orgId) {
        // The cs105 checks below each reload the same key and differ only in the string they
        // compare against.
        Object cs105 = SystemParamServiceHelper.loadAppParameterFromCache(
                new AppParam(CAS_APP_ID, viewType, orgId,
                        0L),
                CS105);
        return isBillBookJournalVal(cs105);
    }

    public static boolean isBillBookJournalVal(Object value) {
        // A plain String comparison: only the string "0" matches, while an Integer 0 or null gives
        // false. The sibling checks apply the same rule to "1", "3", "4" and "2".
        return "0".equals(value);
    }

    /**
     * 判断当前是否启用凭证账簿日记账
     *
     * @param orgId
     * @return
     */
    public static boolean isVoucherBookJournal(long orgId) {
        Object cs105 = SystemParamServiceHelper.loadAppParameterFromCache(
                new AppParam(CAS_APP_ID, viewType, orgId,
                        0L),
                CS105);
        return isVoucherBookJournalVal(cs105);
    }

    public static boolean isVoucherBookJournalVal(Object value) {
        return "1".equals(value);
    }

    /**
     * 判断当前是否启用凭证混合账簿日记账
     *
     * @param orgId
     * @return
     */
    public static boolean isVoucherMixBookJournal(long orgId) {
        Object cs105 = SystemParamServiceHelper.loadAppParameterFromCache(
                new AppParam(CAS_APP_ID, viewType, orgId,
                        0L),
                CS105);
        return isVoucherMixBookJournalVal(cs105);
    }

    public static boolean isVoucherMixBookJournalVal(Object value) {
        return "3".equals(value);
    }


    /**
     * 判断当前是否启用综合单据生成日记账
     *
     * @param orgId
     * @return
     */
    public static boolean isTradeMixHandJournal(long orgId) {
        Object cs105 = SystemParamServiceHelper.loadAppParameterFromCache(
                new AppParam(CAS_APP_ID, viewType, orgId,
                        0L),
                CS105);
        return isTradeMixHandJournalVal(cs105);
    }

    public static boolean isTradeMixHandJournalVal(Object value) {
        return "4".equals(value);
    }

    /**
     * 判断当前是否启用手工单据生成日记账
     *
     * @param orgId
     * @return
     */
    public static boolean isManualJournal(long orgId) {
        Object cs105 = SystemParamServiceHelper.loadAppParameterFromCache(
                new AppParam(CAS_APP_ID, viewType, orgId,
                        0L),
                CS105);
        return isManualJournalVal(cs105);
    }

    public static boolean isManualJournalVal(Object value) {
        return "2".equals(value);
    }

    public static Object getCASParamByOrgIds(Long orgId, String paramName) {
        AppParam appParam = new AppParam();
        appParam.setAppId(SystemParameterHelper.CAS_APP_ID);
        List<Long> orgIds = new ArrayList<>(1);
        orgIds.add(orgId);
        // The batch result is keyed by org id as a string, hence String.valueOf(orgId) for the
        // lookup. This AppParam carries only the app id.
        Map<String, Map<String, Object>> orgParams = SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(appParam, orgIds);
        Map<String, Object> sysParams = orgParams.get(String.valueOf(orgId));
        return sysParams.get(paramName);
    }

    /**
     * 基础资料参数-组织
     * 单值
     *
     * @param orgId
     * @return
     */
    public static Object getBaseDataParameter(long orgId, String key) {
        // Reads from the base-data app with its own view type rather than viewType.
        return SystemParamServiceHelper.loadAppParameterFromCache(
                new AppParam(BD_BASE_DATA_APP_ID, "15", orgId,
                        0L),
                key);
    }

    /**
     * 单值-获取字符串参数值
     *
     * @param orgId
     * @param key
     * @return
     */
    public static String getBaseDataParameterStringValue(long orgId, String key) {
        Object value = getBaseDataParameter(orgId, key);
        // Null stays null here, whereas getParameterString turns null into an empty string.
        return value != null ? value.toString() : null;
    }


    /**
     * 多值-CAS： 获取参数(combox)
     *
     * @param orgId
     * @param key
     * @return
     */
    public static Set<String> getParameterComboxs(long orgId, String key) {
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(
                new AppParam(CAS_APP_ID, viewType, orgId,
                        0L),
                key);
        // A missing value becomes an empty set, so callers can test membership without a null
        // check.
        return getComboxs(value);
    }


    /**
     * 获取参数(combox)
     *
     * @param orgIds
     * @param key
     * @return
     */
    public static Map<Long, Set<String>> batchGetParameterComboxs(Set<Long> orgIds, String key) {
        Map<String, Object> paramMap = getSystemParamsByOrgIds(new ArrayList<>(orgIds), key);
        // Org keys that are not numeric map to 0L. Each value is split by getComboxs, so an org
        // with no value maps to an empty set.
        return paramMap.entrySet().stream().collect(Collectors.toMap(e -> StringUtils.isNumeric(e.getKey()) ? Long.parseLong(e.getKey()) : 0L, e -> getComboxs(e.getValue())));
    }


    public static Set<String> getComboxs(Object value) {
        if (value == null) {
            return new HashSet<>(0);
        }
        // The value's string form is split on commas, and each piece is kept only if
        // CasHelper.isNotEmpty accepts it. The set drops repeats, so "a,b,a" gives {a, b}.
        return Arrays.stream(String.valueOf(value).split(",")).filter(CasHelper::isNotEmpty).collect(Collectors.toSet());
    }


    /**
     * @param orgIds
     * @return
     */
    public static Map<String, Map<String, Object>> getSystemParamsByOrgIds(List<Long> orgIds) {
        // The org in the AppParam is null because the orgs come from the list. The outer result
        // map is keyed by org id string and holds each org's full parameter map.
        return SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(new AppParam(CAS_APP_ID, viewType, null, 0L), orgIds);
    }


    /**
     * @param orgIds
     * @return
     */
    public static Map<String, Map<String, Object>> getSystemParamsCdmByOrgIds(List<Long> orgIds) {
        // Same batch load as getSystemParamsByOrgIds, but for CDM_APP_ID.
        return SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(new AppParam(CDM_APP_ID, viewType, null, 0L), orgIds);
    }


    /**
     * 获取系统参数
     *
     * @param orgIds
     * @param key
     * @return
     */
    public static Map<String, Object> getSystemParamsByOrgIds(List<Long> orgIds, String key) {
        return getSystemParamsByOrgIds(CAS_APP_ID, orgIds, key);
    }
    
    /**
     * 获取系统参数
     *
     * @param orgIds
     * @param key
     * @return
     */
    public static Map<String, Object> getSystemParamsByOrgIds(String appId, List<Long> orgIds, String key) {
        // Flattens each org's map to the value stored under key. Orgs whose map is null still
        // appear, with a null value.
        Map<String, Map<String, Object>> params = SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(new AppParam(appId, viewType, null, 0L), orgIds);
        Map<String, Object> result = new HashMap<>(params.size());
        for (Map.Entry<String, Map<String, Object>> entry : params.entrySet()) {
            Map<String, Object> paramData = entry.getValue();
            Object data = paramData == null ? null : paramData.get(key);
            result.put(entry.getKey(), data);
        }
        return result;
    }

    /**
     * 单值-AM：功能-布尔值
     *
     * @param orgId
     * @param key
     * @return
     */
    public static boolean getAmParameterBoolean(long orgId, String key) {
        // Same lookup and conversion as getParameterBoolean, but against AM_APP_ID.
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(
                new AppParam(AM_APP_ID, viewType, orgId,
                        0L),
                key);
        return getBoolean(value);
    }

    /**
     * 是否显示内部账户
     *
     * @param orgId
     * @return
     */
    public static boolean isShowInternalAccount(long orgId) {
        // Inherits getBoolean's rule, so an unset parameter hides internal accounts.
        return getAmParameterBoolean(orgId, "isshowinternalaccount");
    }
    /**
     * 单值-CDM：功能-布尔值
     *
     * @param orgId
     * @param key
     * @return
     */
    public static boolean getCdmParameterBoolean(long orgId, String key) {
        // Same lookup and conversion as getParameterBoolean, but against CDM_APP_ID.
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(
                new AppParam(CDM_APP_ID, viewType, orgId,
                		 0L),
                key);
        return getBoolean(value);
    }

    /**
     * 布尔值
     *
     * @param value
     * @return
     */
    public static boolean getBoolean(Object value) {
        if (value == null) {
            return false;
        }
        // Accepts a Boolean or the exact string "true"; "TRUE", "1" or any other type gives false.
        return value instanceof Boolean ? (boolean) value : "true".equals(value);
    }

    /**
     * 布尔值
     *
     * @param currOrgSysParamMap
     * @param key
     * @return
     */
    public static boolean getBoolean(Map<String, Object> currOrgSysParamMap, String key) {
        // Same rule as getBoolean(Object), with a null map or a missing key also giving false.
        if (currOrgSysParamMap == null) {
            return false;
        }
        Object value = currOrgSysParamMap.get(key);
        if (value == null) {
            return false;
        }
        return value instanceof Boolean ? (boolean) value : "true".equals(value);
    }


    /**
     * 获取调整比率，未设置时默认为5
     *
     * @param orgId
     */
    public static BigDecimal getTuningRate(long orgId) {
        Object tuningrate = SystemParamServiceHelper.loadAppParameterFromCache(
                new AppParam(CAS_APP_ID, viewType, orgId,
                        0L),
                "changereate");
        // Null gives 5. Otherwise the value's string form is parsed, so "2.5" gives 2.5 and a
        // non-numeric value throws NumberFormatException.
        return tuningrate == null ? new BigDecimal("5") : new BigDecimal(String.valueOf(tuningrate));
    }

    /**
     * 获取文本
     *
     * @param orgId
     * @param key
     * @return
     */
    public static String getParameterString(long orgId, String key) {
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(
                new AppParam(CAS_APP_ID, viewType, orgId,
                        0L),
                key);
        // Null becomes an empty string, so this never returns null.
        if (null == value) {
            return "";
        } else {
            return String.valueOf(value);
        }
    }


    /**
     * @param orgIds
     * @param key
     * @return
     */
    public static Map<String, String> getBatchParameterString(List<Long> orgIds, String key) {
        return getBatchParameterString(CAS_APP_ID, orgIds, key);
    }
    
    /**
     * 
     * @param appId
     * @param orgIds
     * @param key
     * @return
     */
    public static Map<String, String> getBatchParameterString(String appId, List<Long> orgIds, String key) {
        AppParam appParam = new AppParam();
        appParam.setAppId(appId);
        appParam.setViewType(viewType);
        // The org is not set because the orgs come from the list; only the app, view type and
        // account book are filled in.
        appParam.setActBookId(0L);
        Map<String, Map<String, Object>> paramMap = SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(appParam, orgIds);
        // Each org's value under key is converted with toString, and an absent or null value, or
        // a null parameter map, gives an empty string.
        return paramMap.entrySet().stream().collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue() == null ? "" : Objects.toString(e.getValue().get(key), "")));
    }


    public static Set<Long> loadBatchAppCS099ParameterByOrgIds(List<Long> orgIds){
        Set<Long> result = new HashSet<>(16);
        // Null or empty input returns an empty set without loading anything.
        if (orgIds == null || orgIds.isEmpty()){
            return result;
        }
        Map<String, Object> systemCS099 = getSystemParamsByOrgIds(new ArrayList<>(orgIds), "cs099");
        for (Map.Entry<String, Object> sysParam : systemCS099.entrySet()) {
            String strKey = sysParam.getKey();
            Object object = sysParam.getValue();
            if (object == null){
                continue;
            }
            // The value is cast to boolean, so it must be a Boolean. For example, {"100": true,
            // "200": false, "300": null} returns {200}.
            boolean value = (boolean) object;
            // 勾选时代表跳过业务日期限制，故不需要加入返回List
            if (value){
                continue;
            }
            Long orgId = Long.valueOf(strKey);
            result.add(orgId);
        }
        return result;
    }
    public static Map<Long, List<String>> getSysParamCS1051(List<Long> orgIds){
        Map<Long, List<String>> result = new HashMap<>(16);
        // Orgs whose cs1051 is null or empty are left out of the map, so looking them up gives
        // null.
        Map<String, Object> systemCS1051 = getSystemParamsByOrgIds(new ArrayList<>(orgIds), "cs1051");
        for (Map.Entry<String, Object> sysParam : systemCS1051.entrySet()) {
            String strKey = sysParam.getKey();
            Object object = sysParam.getValue();
            if (object == null){
                continue;
            }
            String strValue = (String) object;
            if (StringUtils.isEmpty(strValue)){
                continue;
            }
            String[] values = strValue.split(",");
            // Copied into an ArrayList so the list can be changed; "a,b" gives [a, b].
            List<String> valueList = new ArrayList<>(Arrays.asList(values));
            Long orgId = Long.valueOf(strKey);
            result.put(orgId,valueList);
        }
        return result;
    }

    public static boolean containBill( List<String> bills,String bill){
        // A null or empty list contains nothing, so an org missing from getSysParamCS1051's map
        // gives false here.
        if (bills == null || bills.isEmpty()){
            return false;
        }
        return bills.contains(bill);
    }
    
    
    public static Map<String,Map<String,Object>> loadBatchAppParameterByOrg(List<Long> selectCompanyIds) {
    	AppParam param = new AppParam();
		param.setViewType(viewType);
		// Resolves the app id from app metadata under "am" instead of using AM_APP_ID, and reads
		// through loadBatchAppParameterByOrg rather than the cache variant used elsewhere.
		param.setAppId(AppMetadataCache.getAppInfo("am").getId());
		return SystemParamServiceHelper.loadBatchAppParameterByOrg(param, selectCompanyIds);
    	
    }
    
    public static Object getBillParam(String formId, String key) {
    	Map<String, Object> billParamMap = loadBillParamMapFromCache(formId);
    	// Null or empty bill parameters give null for any key.
    	if(billParamMap == null || billParamMap.isEmpty()) {
    		return null;
    	}
    	return billParamMap.get(key);
    }
    
    public static Map<String,Object> loadBillParamMapFromCache(String formId) {
    	// Bill parameters are keyed by form id only, with no org or app id.
    	return SystemParamServiceHelper.loadBillParameterObjectFromCache(formId);
    }

    /**
     * 加载业务参数
     * @param paramKeys 参数key
     * @return 参数key和值的映射
     */
    public static Map<String, String> getAppCustomParameters(Set<String> paramKeys){
        // Reads the CAS app's custom parameters for all requested keys in one call.
        AppCustomParam appCustomParam = new AppCustomParam(SystemParameterHelper.CAS_APP_ID, paramKeys);
        return SystemParamServiceHelper.loadAppCustomParameterFromCache(appCustomParam);
    }

    /**
     * 获取单个业务参数
     * @param paramKey  参数key
     * @return  value
     */
    public static String getAppCustomParameter(String paramKey){
        // Wraps the key in a one-element set; a key absent from the result gives an empty string.
        Set<String> paramKeys = Stream.of(paramKey).collect(Collectors.toSet());
        return getAppCustomParameters(paramKeys).getOrDefault(paramKey, "");
    }

}
