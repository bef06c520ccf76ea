/*
 * Stand-in for the host platform's service dispatcher: calls a business service of another app
 * by cloud, app, service and method. Those services run outside this library, so the stand-in
 * calls handlers put in with register (stand-in only); with none registered the result is null.
 */
package kd.bos.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class DispatchServiceHelper {

    private static final Map<String, Function<Object[], Object>> HANDLERS = new ConcurrentHashMap<>();

    private DispatchServiceHelper() {
    }

    /** Stand-in only: the handler of a service method; null removes it. */
    public static void register(String cloudId, String appId, String serviceName, String methodName, Function<Object[], Object> handler) {
        String key = String.join("/", cloudId, appId, serviceName, methodName);
        if (handler == null) {
            HANDLERS.remove(key);
        } else {
            HANDLERS.put(key, handler);
        }
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Function<Object[], Object> handler = HANDLERS.get(String.join("/", cloudId, appId, serviceName, methodName));
        return handler == null ? null : handler.apply(params);
    }
}
