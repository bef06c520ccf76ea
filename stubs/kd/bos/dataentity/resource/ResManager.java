/*
 * Stand-in for the host platform's resource manager: returns the given default text, with the
 * arguments filled in when there are any. The resource key and project are not looked up.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return String.format(text, args);
    }
}
