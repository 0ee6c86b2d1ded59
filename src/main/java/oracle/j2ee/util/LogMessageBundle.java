package oracle.j2ee.util;

import java.util.ListResourceBundle;

/**
 * Base of the message bundles: rows of {message id, text} used by the customer facing loggers.
 */
public abstract class LogMessageBundle extends ListResourceBundle {
}
