package oracle.j2ee.util;

import java.util.logging.Logger;

/**
 * Gives the customer facing logger of an area, whose messages are keys of its LogMessageBundle.
 */
public class CustomerLogger {
    /**
     * Throws IllegalArgumentException if the named logger already uses a different bundle.
     */
    public static Logger getLogger(String name, String bundleClassName) {
        return Logger.getLogger(name, bundleClassName);
    }
}
