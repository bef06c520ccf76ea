/*
 * Stand-in for the host platform's ISV service: the current developer's ISV id, the prefix of its
 * own fields, from the setting "kd.isv.id" ("kd" when unset).
 */
package kd.bos.servicehelper;

public class ISVServiceHelper {

    private ISVServiceHelper() {
    }

    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("kd.isv.id", "kd"));
    }

    /** The ISV of the current developer. */
    public static class ISVInfo {
        private final String id;

        ISVInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
