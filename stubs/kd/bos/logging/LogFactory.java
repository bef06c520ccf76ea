/*
 * Stand-in for the host platform's logger factory: hands out a logger for a class.
 */
package kd.bos.logging;

public class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return new Log() {
        };
    }
}
