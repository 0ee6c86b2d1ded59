package oracle.j2ee.deployment;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.CustomerLogger;

/** Log messages of the descriptor reading. */
public class DeploymentMessages {
    private static Logger m_logger = CustomerLogger.getLogger("oracle.j2ee.deployment", DeploymentMessageBundle.class.getName());

    /**
     * A mapping (tagName) in the deployment descriptor names no declared entry.
     */
    public static void warningApplicationConfigHasNoMatchingEntry(String tagName, String name) {
        // Checked first so the argument array is built only when warnings are logged. The key is
        // looked up in DeploymentMessageBundle.
        if (m_logger.isLoggable(Level.WARNING)) {
            m_logger.log(Level.WARNING, DeploymentMessageBundle.KEY_CONFIG_HAS_NO_MATCHING_ENTRY, new Object[] { tagName, name });
        }
    }
}
