/*
 * Stand-in for the host platform's JSON serialisation helper, over fastjson.
 */
package kd.bos.login.actions;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    private SerializationUtils() {
    }

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }

    public static Object fromJsonString(String json, Class<?> type) {
        return JSON.parseObject(json, type);
    }
}
