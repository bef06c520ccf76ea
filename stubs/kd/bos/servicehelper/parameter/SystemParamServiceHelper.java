/*
 * Stand-in for the host platform's parameter service: app parameters kept per (app, view type,
 * org, account book); saveAppParameter writes what the load calls read, the "FromCache" forms read
 * the same values. Bill parameters (per form) and app custom parameters (per app and key) are kept
 * the same way; the host has no call to put those in, so the stand-in offers saveBillParameter and
 * saveAppCustomParameter.
 */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.param.AppCustomParam;
import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {

    private static final Map<List<Object>, Map<String, Object>> APP_PARAMS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> BILL_PARAMS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> CUSTOM_PARAMS = new ConcurrentHashMap<>();

    private SystemParamServiceHelper() {
    }

    public static void saveAppParameter(String appId, String viewType, Long orgId, Long actBookId, Map<String, Object> params) {
        APP_PARAMS.computeIfAbsent(java.util.Arrays.asList(appId, viewType, orgId, actBookId), k -> new ConcurrentHashMap<>())
                .putAll(withoutNulls(params));
    }

    private static Map<String, Object> withoutNulls(Map<String, Object> params) {
        Map<String, Object> values = new HashMap<>(params);
        values.values().removeIf(Objects::isNull);
        return values;
    }

    /** The values saved for the app, view type, org and book that the AppParam names (null parts match any). */
    private static Map<String, Object> values(String appId, String viewType, Long orgId, Long actBookId) {
        Map<String, Object> values = new LinkedHashMap<>();
        APP_PARAMS.forEach((key, saved) -> {
            if (matches(key.get(0), appId) && matches(key.get(1), viewType) && matches(key.get(2), orgId) && matches(key.get(3), actBookId)) {
                values.putAll(saved);
            }
        });
        return values;
    }

    private static boolean matches(Object saved, Object wanted) {
        return wanted == null || wanted.equals(saved);
    }

    public static Object loadAppParameterFromCache(AppParam param, String key) {
        return values(param.getAppId(), param.getViewType(), param.getOrgId(), param.getActBookId()).get(key);
    }

    public static Object getAppParameter(String appId, String viewType, Long orgId, String key) {
        return values(appId, viewType, orgId, null).get(key);
    }

    public static Map<String, Map<String, Object>> loadBatchAppParameterByOrgFromCache(AppParam param, List<Long> orgIds) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (Long orgId : orgIds) {
            result.put(String.valueOf(orgId), values(param.getAppId(), param.getViewType(), orgId, param.getActBookId()));
        }
        return result;
    }

    public static Map<String, Map<String, Object>> loadBatchAppParameterByOrg(AppParam param, List<Long> orgIds) {
        return loadBatchAppParameterByOrgFromCache(param, orgIds);
    }

    public static void saveBillParameter(String formId, Map<String, Object> params) {
        BILL_PARAMS.computeIfAbsent(formId, k -> new ConcurrentHashMap<>()).putAll(withoutNulls(params));
    }

    public static Map<String, Object> loadBillParameterObjectFromCache(String formId) {
        return new HashMap<>(BILL_PARAMS.getOrDefault(formId, new HashMap<>()));
    }

    public static void saveAppCustomParameter(String appId, Map<String, String> params) {
        CUSTOM_PARAMS.computeIfAbsent(appId, k -> new ConcurrentHashMap<>()).putAll(params);
    }

    public static Map<String, String> loadAppCustomParameterFromCache(AppCustomParam param) {
        Map<String, String> saved = CUSTOM_PARAMS.getOrDefault(param.getAppId(), new HashMap<>());
        Map<String, String> result = new HashMap<>();
        for (String key : param.getKeys()) {
            if (saved.containsKey(key)) {
                result.put(key, saved.get(key));
            }
        }
        return result;
    }
}
