/*
 * Fluent builder of a parameter map; keys keep the order they were put in.
 */
package kd.fi.cas.param;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamMap {

    private final Map<String, Object> params = new LinkedHashMap<>();

    public ParamMap put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
