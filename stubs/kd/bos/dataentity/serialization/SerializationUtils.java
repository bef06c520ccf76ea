/*
 * Stand-in for the host platform's serialization helper: an object as Base64 text of its Java
 * serialized form, and an object read from JSON (over fastjson).
 */
package kd.bos.dataentity.serialization;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Base64;

public class SerializationUtils {

    private SerializationUtils() {
    }

    public static Object fromJsonString(String json, Class<?> type) {
        return com.alibaba.fastjson.JSON.parseObject(json, type);
    }

    public static String serializeToBase64(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
