/*
 * Tells whether this runs in a development environment, from the system property "cas.devenv".
 */
package kd.fi.cas.helper;

public class DevHelper {

    private DevHelper() {
    }

    public static boolean isDevEnv() {
        return Boolean.parseBoolean(System.getProperty("cas.devenv"));
    }
}
