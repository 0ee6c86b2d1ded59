package oracle.oc4j.corba.iiop.security;

/**
 * An exception thrown to indicate the identity token is invalid.
 *
 */

public class InvalidIdentityTokenException extends Exception
{
    /**
     * The message is passed unchanged to Exception and becomes this exception's detail message.
     */
    public InvalidIdentityTokenException (String msg)
    {
        super (msg);
    }
}
