/*
 * Wraps one shared logger with a static method per warning, each logging a JndiMessageBundle key
 * plus its parameters. Several methods check isLoggable first, so their parameter arrays are built
 * only when WARNING is enabled. The warnings that take a reason also pass their Throwable to
 * logException at FINER.
 */
package oracle.j2ee.jndi;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.CustomerLogger;

public class JndiMessages {
    /**
     * Created once at class load from the logger name and the bundle's class name; getLogger
     * exposes this same instance within the package.
     */
    private static Logger m_logger = CustomerLogger.getLogger("oracle.j2ee.jndi", JndiMessageBundle.class.getName());

    public static void warningInvalidResourceEnvironmentReference(String resourceEnvRefName, Throwable reason) {
        m_logger.log(Level.WARNING, JndiMessageBundle.KEY_INVALID_RESOURCE_ENV_REF, resourceEnvRefName);
        // The warning and its cause go out as two records at different levels, so with only
        // WARNING enabled the cause does not appear.
        logException(reason);
    }

    public static void warningInvalidResourceReference(String resourceRefName, Throwable reason) {
        m_logger.log(Level.WARNING, JndiMessageBundle.KEY_INVALID_RESOURCE_REF, resourceRefName);
        logException(reason);
    }
    
    public static void warningInvalidEJBReference(String ejbRefName, Throwable reason) {
        m_logger.log(Level.WARNING, JndiMessageBundle.KEY_INVALID_EJB_REF, ejbRefName);
        logException(reason);
    }

    public static void warningInvalidResourceReferenceLocation(String resourceRefName) {
        m_logger.log(Level.WARNING, JndiMessageBundle.KEY_INVALID_RESOURCE_REF_LOCATION, resourceRefName);
    }

    public static void warningInvalidReferencePossibleCircularReference(String refName, String location) {
        if(isLoggable(Level.WARNING)) {
            // refName fills {0} and location fills {1} of the circular-reference template.
            m_logger.log( Level.WARNING, JndiMessageBundle.KEY_INVALID_REF_CIRCULAR_REFERENCE, new Object[] {  refName,  location });
        }
    }

    public static void warningNoTypeFoundAtLocation(String type, String location) {
        if(isLoggable(Level.WARNING)) {
            m_logger.log( Level.WARNING, JndiMessageBundle.KEY_NO_TYPE_FOUND_AT_LOCATION, new Object[] {  type,  location });
        }
    }

    public static void warningEmptyStackWithAssociateUserEnabled() {
        if(isLoggable(Level.WARNING)) {
            m_logger.log( Level.WARNING, JndiMessageBundle.KEY_ASSOCIATE_USER_EMPTY_THREAD_STACK );
        }
    }

    public static void warningEmptyStackAfterDisAssociateUser() {
        if(isLoggable(Level.WARNING)) {
            m_logger.log( Level.WARNING, JndiMessageBundle.KEY_REMOVE_USER_EMPTY_THREAD_STACK );
        }
    }

    public static void logException(Throwable reason) {
        // Uses the single-parameter overload, so reason travels as the record's parameter, not as
        // its thrown value.
        m_logger.log( Level.FINER, JndiMessageBundle.KEY_JNDI_EXCEPTION, reason );
    }

    /**
     * Package-private, so only classes in this package can reach the shared logger through it.
     */
    static Logger getLogger() {
        return m_logger;
    }

    private static boolean isLoggable(Level level) {
        return m_logger.isLoggable(level);
    }


}
