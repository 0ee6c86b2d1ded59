package oracle.j2ee.util;

import java.util.logging.Logger;

/**
 * Gives the developer trace logger of a class: a java.util.logging logger named after it.
 */
public class TraceLogger {
    public static Logger getLogger(Class traceClass) {
        // Calls for the same class share the logger of that name.
        return Logger.getLogger(traceClass.getName());
    }
}
