package oracle.oc4j.security;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.security.SecurityMessageBundle;
import oracle.j2ee.util.CustomerLogger;

/**
 * Class used to provide international messages
 */

public class KeyExchangeMessages {
    


    /** The customer facing logger */
    private static Logger m_customerFacinglogger =
        CustomerLogger.getLogger("oracle.j2ee.security",
                                 SecurityMessageBundle.class.getName() );

    /** Returns the customer facing logger */
    static Logger getLogger() {
        return m_customerFacinglogger;
    }

    /**
     * Is the indicated level loggable?
     * @param level logging level to test
     * @return boolean indicating whether the logging level is active.
     */
    private static boolean isLoggable(Level level) {

        return m_customerFacinglogger.isLoggable(level);

    }


    public static void bitLengthUsage(int bitLen) {
        // Logged at WARNING to the customer-facing logger. The message key is resolved through
        // SecurityMessageBundle, with the bit length as its only parameter.
        KeyExchangeMessages.getLogger().log(Level.WARNING, "J2EE SECUR0020", String.valueOf(bitLen));
    }

      
}
