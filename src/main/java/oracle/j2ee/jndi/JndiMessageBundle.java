/*
 * Supplies the message table for JNDI log records: each key constant pairs with a text template
 * whose {0} and {1} slots are filled from the parameters that the logging calls pass. getContents
 * hands the table to the LogMessageBundle base class, and JndiMessages logs only by these keys,
 * never by literal text.
 */
package oracle.j2ee.jndi;

import oracle.j2ee.util.LogMessageBundle;

public class JndiMessageBundle extends LogMessageBundle {
    /**
     * Each key appears once in CONTENTS below; JndiMessages passes these identifiers to the logger
     * as the message.
     */
    public static final String KEY_INVALID_RESOURCE_ENV_REF = "J2EE JNDI0001";
    public static final String KEY_INVALID_RESOURCE_REF = "J2EE JNDI0002";
    public static final String KEY_INVALID_RESOURCE_REF_LOCATION = "J2EE JNDI0003";
    public static final String KEY_NO_TYPE_FOUND_AT_LOCATION = "J2EE JNDI0004";
    public static final String KEY_JNDI_EXCEPTION = "J2EE JNDI0005";
    public static final String KEY_INVALID_REF_CIRCULAR_REFERENCE = "J2EE JNDI0006";
    public static final String KEY_ASSOCIATE_USER_EMPTY_THREAD_STACK = "J2EE JNDI0007";
    public static final String KEY_REMOVE_USER_EMPTY_THREAD_STACK = "J2EE JNDI0008";
    public static final String KEY_INVALID_EJB_REF = "J2EE JNDI0009";
    
    /**
     * Each row is {key, template}, and the placeholders match the arguments JndiMessages supplies;
     * e.g. the JNDI0004 template takes the type as {0} and the location as {1}, while JNDI0005 has
     * no placeholder. The comma after the last row is legal Java.
     */
    private static final Object[][] CONTENTS = {
        { KEY_INVALID_RESOURCE_ENV_REF,
          "Resource Environment reference {0} not found.  " +
          "Allowing J2EEContext creation to continue anyway."
        },
        { KEY_INVALID_RESOURCE_REF,
          "Resource reference {0} not found.  " +
          "Allowing J2EEContext creation to continue anyway." },
        { KEY_INVALID_RESOURCE_REF_LOCATION,
          "No location specified for resource-ref {0}" },
        { KEY_NO_TYPE_FOUND_AT_LOCATION,
        "No {0} found at {1}"
        },
        { KEY_JNDI_EXCEPTION,
        "Exception Encountered"
        },
        {KEY_INVALID_REF_CIRCULAR_REFERENCE,
        "Reference location is a possible circular reference.  " + 
        "Reference name {0}  with location \"{1}\".  " + 
        "OC4J will ignore this reference and allow context creation to continue."
        },
        {KEY_ASSOCIATE_USER_EMPTY_THREAD_STACK,
                "EmptyStackException encountered.  When 'AssociateUserToThread' is enabled, " +
        "this usually happens when a context is created in one thread" + 
                " and is passed to a new thread which does not have a principal associated with it's current thread state.  " +
        "Returning the principal associated with the context instance." },
        {KEY_REMOVE_USER_EMPTY_THREAD_STACK, "EmptyStackException encountered while trying" +
        " to remove user from thread stack."
        },
        {KEY_INVALID_EJB_REF, "EJB Reference \"{0}\" could not be resolved." +
                "  Allowing J2EEContext creation to continue anyway"
        },
    };

    /**
     * Returns the shared static array itself, not a copy.
     */
    protected Object[][] getContents() { return CONTENTS; }
  
}
