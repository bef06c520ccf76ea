/*
 * Stand-in for the host platform's logger factory: a logger per class that writes through
 * java.util.logging, "{}" placeholders filled in order and a trailing Throwable logged with its trace.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        Logger logger = Logger.getLogger(clazz.getName());
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                log(Level.INFO, message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                log(Level.WARNING, message, args);
            }

            @Override
            public void error(String message, Object... args) {
                log(Level.SEVERE, message, args);
            }

            @Override
            public void error(Throwable error) {
                logger.log(Level.SEVERE, String.valueOf(error), error);
            }

            private void log(Level level, String message, Object... args) {
                if (!logger.isLoggable(level)) {
                    return;
                }
                StringBuilder text = new StringBuilder();
                int from = 0;
                Throwable error = null;
                for (Object arg : args) {
                    int at = message == null ? -1 : message.indexOf("{}", from);
                    if (at < 0) {
                        error = arg instanceof Throwable ? (Throwable) arg : error;
                        continue;
                    }
                    text.append(message, from, at).append(arg);
                    from = at + 2;
                }
                text.append(message == null ? "" : message.substring(from));
                logger.log(level, text.toString(), error);
            }
        };
    }
}
