/*
 * Stand-in for the host platform's extension-plugin proxy: calls the plugins of an extension
 * point that implement the proxy's interface. The host finds plugins through its own
 * configuration; the stand-in has them put in by register (stand-in only).
 */
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class PluginProxy<T> {

    private static final Map<String, List<Object>> PLUGINS = new ConcurrentHashMap<>();

    private final Class<T> type;
    private final String extensionPoint;

    private PluginProxy(Class<T> type, String extensionPoint) {
        this.type = type;
        this.extensionPoint = extensionPoint;
    }

    public static <T> PluginProxy<T> create(Class<T> type, String extensionPoint) {
        return new PluginProxy<>(type, extensionPoint);
    }

    /** Stand-in only: sets the plugins of an extension point, in calling order; none clears it. */
    public static void register(String extensionPoint, Object... plugins) {
        PLUGINS.put(extensionPoint, new ArrayList<>(Arrays.asList(plugins)));
    }

    /** Calls each plugin of the point in order and gives their results; with none, an empty list. */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        for (Object plugin : PLUGINS.getOrDefault(extensionPoint, new ArrayList<>())) {
            if (type.isInstance(plugin)) {
                results.add(call.apply(type.cast(plugin)));
            }
        }
        return results;
    }
}
