/*
 * Stand-in for the host platform's cache key helper: the current account id, taken from the
 * system property "kd.account.id" ("default" when unset).
 */
package kd.bos.dataentity.resource.cache;

public class CacheKeyUtil {

    private CacheKeyUtil() {
    }

    public static String getAcctId() {
        return System.getProperty("kd.account.id", "default");
    }
}
