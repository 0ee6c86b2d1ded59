package oracle.oc4j.corba.iiop.security;

/**
 * An exception thrown to indicate the selected Mechanism is invalid.
 */
public class InvalidMechanismException extends Exception
{
    /**
     * The message is passed unchanged to Exception and becomes this exception's detail message.
     */
    public InvalidMechanismException (String msg)
    {
        super (msg);
    }
}
