/*
 * Logs a throwable's full stack trace as a single message at SEVERE or WARNING, with both public
 * methods going through log.
 */
package oracle.j2ee.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the stack trace of a throwable to a logger at a level.
 */
public class LoggingUtils {
    public static void logSevereStackTrace(Logger logger, Throwable t) {
        log(logger, Level.SEVERE, t);
    }

    public static void logWarningStackTrace(Logger logger, Throwable t) {
        log(logger, Level.WARNING, t);
    }

    private static void log(Logger logger, Level level, Throwable t) {
        // The trace is rendered into a string only when the logger would keep a message at this
        // level.
        if (logger.isLoggable(level)) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            logger.log(level, trace.toString());
        }
    }
}
